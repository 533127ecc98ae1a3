/*
 * Reports whether metadata for an entity key can be loaded, treating any lookup exception as
 * absent.
 */
package kd.bd.sbd.business.pdm.helper;

import kd.bos.entity.EntityMetadataCache;

/**
 * 物料业务信息帮助类
 */
public class MaterialBizInfoHelper {

	/**
	 * 是否存在实体的元数据
	 */
	public static boolean isExtistEntity(String entityKey) {
		try {
			return EntityMetadataCache.getDataEntityType(entityKey) != null;
		} catch (Exception e) {
			return false;
		}
	}
}
