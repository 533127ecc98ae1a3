// Stand-in for the host platform: the in-memory store of records, by entity and id.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;

public class DataStore {
	private static final Map<String, Map<Object, DynamicObject>> TABLES = new ConcurrentHashMap<>();

	public static Map<String, Map<Object, DynamicObject>> tables() {
		return TABLES;
	}

	public static Map<Object, DynamicObject> table(String entity) {
		return TABLES.computeIfAbsent(entity, key -> new LinkedHashMap<>());
	}

	/** The stored records of the entity that match every filter. */
	public static List<DynamicObject> find(String entity, QFilter[] filters) {
		List<DynamicObject> rows = new ArrayList<>();
		for (DynamicObject row : table(entity).values()) {
			boolean match = true;
			for (QFilter filter : filters == null ? new QFilter[0] : filters) {
				match &= filter == null || filter.test(row);
			}
			if (match) {
				rows.add(row);
			}
		}
		return rows;
	}

	/**
	 * The flat value of a dotted path: a base data field gives the id that it references, an
	 * empty one 0, and a locale text its value in the current language.
	 */
	public static Object value(DynamicObject row, String path) {
		String[] names = path.split("\\.");
		for (int i = 0; i < names.length - 1 && row != null; i++) {
			row = row.getDynamicObject(names[i]);
		}
		if (row == null) {
			return null;
		}
		String name = names[names.length - 1];
		Object value = row.get(name);
		if (value instanceof DynamicObject) {
			return ((DynamicObject) value).getPkValue();
		} else if (value instanceof ILocaleString) {
			return ((ILocaleString) value).getLocaleValue();
		} else if (value == null && row.getDataEntityType().getProperty(name) instanceof BasedataProp) {
			return 0L;
		}
		return value;
	}

	public static DynamicObject copy(DynamicObject row) {
		DynamicObject copy = new DynamicObject(row.getDataEntityType());
		for (IDataEntityProperty property : row.getDataEntityType().getProperties()) {
			String name = property.getName();
			Object value = row.get(name);
			if (value instanceof DynamicObjectCollection) {
				for (DynamicObject entry : (DynamicObjectCollection) value) {
					copy.getDynamicObjectCollection(name).add(copy(entry));
				}
			} else {
				copy.set(name, value instanceof LocaleString ? ((LocaleString) value).clone() : value);
			}
		}
		return copy;
	}
}
