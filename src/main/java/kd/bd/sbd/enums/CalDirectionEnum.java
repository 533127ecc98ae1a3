/*
 * Date calculation directions, each mapped to the string code "1" to "4" that getValue returns.
 */
package kd.bd.sbd.enums;

/**
 * 计算方向
 */
public enum CalDirectionEnum {
	// 不计算
	CALNONE("1"),
	// 计算生产日期
	CALSTARTDATE("2"),
	// 计算到期日
	CALENDDATE("3"),
	// 双向计算
	CALBOTH("4");

	private final String value;

	CalDirectionEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
