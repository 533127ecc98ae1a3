/*
 * BOM save operation plugin that loads the header and entry configured-code fields and registers
 * no validators.
 */
package kd.bd.sbd.opplugin.pdm.mftbom;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

/**
 * @Description BOM保存
 */
public class BOMSaveOp extends AbstractOperationServicePlugIn {

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		e.getFieldKeys().add("configuredcode");
		e.getFieldKeys().add("entryconfiguredcode");
	}

	/**
	 * Adds no validators and does not call super.
	 */
	@Override
	public void onAddValidators(AddValidatorsEventArgs args) {
	}
}
