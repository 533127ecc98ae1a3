// Stand-in for the host platform: JSON through fastjson.
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {
	public static String toJsonString(Object value) {
		return JSON.toJSONString(value);
	}
}
