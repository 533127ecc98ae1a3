/*
 * Reads material flags from the master material: a bd_materialmftinfo row is replaced by the
 * material in its masterid field, and a row of any other entity is read as it is. Both public
 * checks go through getMasterMaterial.
 */
package kd.bd.sbd.business.pdm.helper;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 物料帮助类：物料生产信息取其主物料的标识
 */
public class MaterialHelper {

	/**
	 * 是否启用物料多版本
	 */
	public static boolean isEnableMaterialVersion(DynamicObject material) {
		return getMasterMaterial(material).getBoolean("isenablematerialversion");
	}

	/**
	 * 是否启用辅助属性
	 */
	public static boolean isUseAuxpty(DynamicObject material) {
		return getMasterMaterial(material).getBoolean("isuseauxpty");
	}

	private static DynamicObject getMasterMaterial(DynamicObject material) {
		if ("bd_materialmftinfo".equals(material.getDataEntityType().getName())) {
			return material.getDynamicObject("masterid");
		}
		return material;
	}
}
