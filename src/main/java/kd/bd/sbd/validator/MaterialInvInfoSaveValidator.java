/*
 * Checks each inventory info row for an inventory unit and, when shelf-life management is on, for
 * a shelf life above zero. Field keys come from MaterialInvInfoSaveOp.
 */
package kd.bd.sbd.validator;

import kd.bd.sbd.opplugin.MaterialInvInfoSaveOp;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 物料库存信息保存校验：必须填写库存单位，启用保质期管理时保质期必须大于0
 */
public class MaterialInvInfoSaveValidator extends AbstractValidator {

	@Override
	public void validate() {
		for (ExtendedDataEntity obj : this.getDataEntities()) {
			DynamicObject data = obj.getDataEntity();
			if (data.getDynamicObject(MaterialInvInfoSaveOp.PROP_INVENTORYUNIT) == null) {
				this.addErrorMessage(obj,
						ResManager.loadKDString("请填写“库存单位”。", "MaterialInvInfoSaveValidator_0", "bd-sbd-opplugin"));
			}
			// This check runs apart from the unit check, so one row can get both messages. A shelf
			// life of 0 or less fails only while the flag is true.
			if (data.getBoolean(MaterialInvInfoSaveOp.ENABLESHELFLIFEMGR) && data.getInt(MaterialInvInfoSaveOp.SHELFLIFE) <= 0) {
				this.addErrorMessage(obj, ResManager.loadKDString("启用保质期管理时，“保质期”必须大于0。",
						"MaterialInvInfoSaveValidator_1", "bd-sbd-opplugin"));
			}
		}
	}
}
