// Stand-in for the host platform: a record, its values kept under the field names of its type.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject {
	private final DynamicObjectType type;
	private final Map<String, Object> values = new HashMap<>();

	public DynamicObject(DynamicObjectType type) {
		this.type = type;
		if (containsProperty("id")) {
			values.put("id", 0L);
		}
	}

	public DynamicObjectType getDataEntityType() {
		return type;
	}

	public DynamicObjectType getDynamicObjectType() {
		return type;
	}

	public boolean containsProperty(String name) {
		return type.getProperty(name) != null;
	}

	private IDataEntityProperty property(String name) {
		IDataEntityProperty property = type.getProperty(name);
		if (property == null) {
			throw new IllegalArgumentException(type.getName() + " has no field " + name);
		}
		return property;
	}

	public Object get(String name) {
		IDataEntityProperty property = property(name);
		Object value = values.get(name);
		if (value == null && property instanceof DynamicCollectionProperty) {
			value = new DynamicObjectCollection(((DynamicCollectionProperty) property).getItemType());
			values.put(name, value);
		} else if (value == null && property instanceof DynamicLocaleProperty) {
			value = new LocaleString(null);
			values.put(name, value);
		}
		return value;
	}

	public void set(String name, Object value) {
		property(name);
		values.put(name, value);
	}

	public Object getPkValue() {
		return get("id");
	}

	public String getString(String name) {
		Object value = get(name);
		if (value instanceof ILocaleString) {
			return ((ILocaleString) value).getLocaleValue();
		}
		return value == null ? null : value.toString();
	}

	public long getLong(String name) {
		Object value = get(name);
		return value == null ? 0L : ((Number) value).longValue();
	}

	public int getInt(String name) {
		return (int) getLong(name);
	}

	public boolean getBoolean(String name) {
		Object value = get(name);
		return value instanceof Boolean ? (Boolean) value : value != null && !"0".equals(value.toString()) && !"false".equals(value.toString());
	}

	public DynamicObject getDynamicObject(String name) {
		Object value = get(name);
		return value instanceof DynamicObject ? (DynamicObject) value : null;
	}

	public ILocaleString getLocaleString(String name) {
		return (ILocaleString) get(name);
	}

	public DynamicObjectCollection getDynamicObjectCollection(String name) {
		return (DynamicObjectCollection) get(name);
	}
}
