/*
 * Builds a new version record for a BOM's material and numbers it from how many versions that
 * material already has, counting both stored versions and versions created earlier in the same
 * batch; the record is saved only on request.
 */
package kd.bd.sbd.utils;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * BOM版本工具
 */
public class BOMVersionUtil {

	/**
	 * 为BOM的主物料新建版本，版本号为该物料已有版本数（已保存的及本批次已新建的）加一
	 */
	public static DynamicObject createAndGetBomVersion(DynamicObject bom, boolean save, Set<Long> createdIds) {
		DynamicObject material = bom.getDynamicObject("material");
		// When the material row carries a masterid object, the version is attached to that master
		// material instead.
		if (material.get("masterid") instanceof DynamicObject) {
			material = material.getDynamicObject("masterid");
		}
		// The version entity comes from the base entity of the BOM's own version field, so each
		// BOM entity uses its own version entity.
		String versionEntity = ((BasedataProp) bom.getDataEntityType().getProperty("version")).getBaseEntityId();
		Map<Object, DynamicObject> versions = BusinessDataServiceHelper.loadFromCache(versionEntity, "id",
				new QFilter[] { new QFilter("material", "=", material.getPkValue()) });
		Map<Object, DynamicObject> storedCreated = BusinessDataServiceHelper.loadFromCache(versionEntity, "id",
				new QFilter[] { new QFilter("id", "in", createdIds) });
		// Ids in createdIds that are already stored are skipped, so only unsaved ones are added to
		// the stored count. For M1 with one stored version, the first new version is M1_V2.
		long count = versions.size() + createdIds.stream().filter(id -> !storedCreated.containsKey(id)).count();

		DynamicObject version = BusinessDataServiceHelper.newDynamicObject(versionEntity);
		version.set("number", material.getString("number") + "_V" + (count + 1));
		version.set("material", material);
		// createdIds is only read here, so the caller has to add the new id for later calls to
		// count it.
		if (save) {
			SaveServiceHelper.save(new DynamicObject[] { version });
		}
		return version;
	}
}
