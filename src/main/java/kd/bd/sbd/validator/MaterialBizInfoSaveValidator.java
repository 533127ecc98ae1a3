/*
 * Adds an error for each row whose material reference, read under
 * MaterialInvInfoSaveOp.PROP_MASTERID, is empty. MaterialPlanBizValidator inherits this check
 * unchanged.
 */
package kd.bd.sbd.validator;

import kd.bd.sbd.opplugin.MaterialInvInfoSaveOp;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 物料业务信息保存校验：必须填写物料
 */
public class MaterialBizInfoSaveValidator extends AbstractValidator {

	@Override
	public void validate() {
		for (ExtendedDataEntity obj : this.getDataEntities()) {
			if (obj.getDataEntity().getDynamicObject(MaterialInvInfoSaveOp.PROP_MASTERID) == null) {
				this.addErrorMessage(obj,
						ResManager.loadKDString("请填写“物料”。", "MaterialBizInfoSaveValidator_0", "bd-sbd-opplugin"));
			}
		}
	}
}
