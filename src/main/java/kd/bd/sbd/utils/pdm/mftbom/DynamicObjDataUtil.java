/*
 * Reads a field only when the object is non-null and declares that property, returning null or
 * false otherwise instead of failing on an absent field.
 */
package kd.bd.sbd.utils.pdm.mftbom;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 动态对象取值工具：对象为空或没有该字段时返回空值
 */
public class DynamicObjDataUtil {

	public static String getDynamicObjectStringData(DynamicObject object, String key) {
		return hasProperty(object, key) ? object.getString(key) : null;
	}

	public static DynamicObject getDynamicObjectDynamicObjectData(DynamicObject object, String key) {
		return hasProperty(object, key) ? object.getDynamicObject(key) : null;
	}

	public static boolean getDynamicObjectBooleanData(DynamicObject object, String key) {
		// false comes back both for an absent field and for a present field that is false.
		return hasProperty(object, key) && object.getBoolean(key);
	}

	private static boolean hasProperty(DynamicObject object, String key) {
		return object != null && object.containsProperty(key);
	}
}
