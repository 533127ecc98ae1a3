// Stand-in for the host platform: loads copies of stored records.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

	public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
		return Stream.of(pks).map(DataStore.table(type.getName())::get).filter(Objects::nonNull).map(DataStore::copy)
				.toArray(DynamicObject[]::new);
	}

	/**
	 * Here and in loadSingleFromCache, selectFields is ignored, so every field is loaded; the
	 * platform loads only the listed fields.
	 */
	public static Map<Object, DynamicObject> loadFromCache(String entity, String selectFields, QFilter[] filters) {
		Map<Object, DynamicObject> rows = new LinkedHashMap<>();
		for (DynamicObject row : DataStore.find(entity, filters)) {
			rows.put(row.getPkValue(), DataStore.copy(row));
		}
		return rows;
	}

	public static DynamicObject loadSingleFromCache(Object pk, String entity) {
		DynamicObject row = DataStore.table(entity).get(pk);
		return row == null ? null : DataStore.copy(row);
	}

	public static DynamicObject loadSingleFromCache(Object pk, String entity, String selectFields) {
		return loadSingleFromCache(pk, entity);
	}

	public static DynamicObject newDynamicObject(String entity) {
		return new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
	}
}
