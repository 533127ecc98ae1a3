// Stand-in for the host platform.
package kd.bos.dataentity.utils;

public class StringUtils {
	public static boolean isBlank(String text) {
		return text == null || text.isBlank();
	}

	public static boolean isNotBlank(String text) {
		return !isBlank(text);
	}
}
