/*
 * Start-date calculation methods, mapped to the string codes "1" and "2" through getValue.
 */
package kd.bd.sbd.enums;

/**
 * 生产日期计算方式
 */
public enum StartDateCalTypeEnum {
	// 到期日-保质期
	ENDDATEMINUSSHELFLIFE("1"),
	// 到期日-保质期+1
	ENDDATEMINUSSHELFLIFEADDONE("2");

	private final String value;

	StartDateCalTypeEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
