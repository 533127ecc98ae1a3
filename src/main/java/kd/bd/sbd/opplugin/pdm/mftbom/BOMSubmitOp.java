/*
 * Operation plug-in for submitting a bill of materials. onPreparePropertys lists the header and
 * entry fields to load with each BOM so validators can read them. onAddValidators registers the
 * version-filling validator first, then the inherited validators, then BOMSaveValidator, so later
 * checks see the version it sets.
 */
package kd.bd.sbd.opplugin.pdm.mftbom;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

/**
 * 物料清单 提交
 */
public class BOMSubmitOp extends AbstractOperationServicePlugIn {

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		// Only fields named here are loaded; the version validator reads material, type and
		// version, so removing them breaks it or forces reloads.
		e.getFieldKeys().add("id");
		e.getFieldKeys().add("org");
		e.getFieldKeys().add("createorg");
		e.getFieldKeys().add("number");
		e.getFieldKeys().add("status");
		e.getFieldKeys().add("enable");
		e.getFieldKeys().add("type");
		e.getFieldKeys().add("group");
		e.getFieldKeys().add("ctrlstrategy");
		e.getFieldKeys().add("iscoproduct");
		e.getFieldKeys().add("yieldrate");
		e.getFieldKeys().add("material");
		e.getFieldKeys().add("version");
		e.getFieldKeys().add("wbs");
		e.getFieldKeys().add("replaceno");
		e.getFieldKeys().add("auxproperty");
		e.getFieldKeys().add("configuredcode");
		e.getFieldKeys().add("entryconfiguredcode");

		// Entry fields are listed by their full prefixed keys, one per column read during submit.
		e.getFieldKeys().add("copentrytype");
		e.getFieldKeys().add("copentrymaterial");
		e.getFieldKeys().add("copentryunit");
		e.getFieldKeys().add("copentryqty");
		e.getFieldKeys().add("copentryoperation");
		e.getFieldKeys().add("copentryvaliddate");
		e.getFieldKeys().add("copentryinvaliddate");
		e.getFieldKeys().add("copentryversion");
		e.getFieldKeys().add("copentryauxproperty");

		e.getFieldKeys().add("entrytype");
		e.getFieldKeys().add("entrymaterial");
		e.getFieldKeys().add("entryunit");
		e.getFieldKeys().add("entryversion");
		e.getFieldKeys().add("entryqtytype");
		e.getFieldKeys().add("entryqtynumerator");
		e.getFieldKeys().add("entryqtydenominator");
		e.getFieldKeys().add("entryfixscrap");
		e.getFieldKeys().add("entryscraprate");
		e.getFieldKeys().add("entryvaliddate");
		e.getFieldKeys().add("entryinvaliddate");
		e.getFieldKeys().add("entryauxproperty");
		e.getFieldKeys().add("entryqty");

		e.getFieldKeys().add("qtyentrybatchstartqty");
		e.getFieldKeys().add("qtyentrybatchendqty");
		e.getFieldKeys().add("qtyentryqtynumerator");
		e.getFieldKeys().add("qtyentryqtydenominator");
		e.getFieldKeys().add("qtyentryfixscrap");
		e.getFieldKeys().add("qtyentryscraprate");
		e.getFieldKeys().add("qtyentryisstepfix");

		e.getFieldKeys().add("setupentrysetuplocation");
		e.getFieldKeys().add("setupentryqty");
	}

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		// ECO生成bom时，不对bom做生成版本处理。
		e.addValidator(new BOMSetVersionValueValidator());

		// The version validator is registered ahead of the inherited validators and
		// BOMSaveValidator. Keep this order if those rely on the version it fills in.
		super.onAddValidators(e);
		// Added after the inherited validators, so it runs against data the version validator has
		// already updated.
		e.addValidator(new BOMSaveValidator());
	}

	/**
	 * 是否ECO的bom
	 */
	public boolean isEcoBom(DynamicObject bom){
		// Identifies a change-order BOM by its entity type name alone, the same test the validator
		// applies.
		return "pdm_ecobom".equals(bom.getDataEntityType().getName());
	}
}
