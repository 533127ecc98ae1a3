/*
 * End-date calculation methods, each mapped to the string code "1", "2" or "3" that getValue
 * returns.
 */
package kd.bd.sbd.enums;

/**
 * 到期日计算方式
 */
public enum EndDateCalTypeEnum {
	// 生产日期+保质期
	STARTDATEADDSHELFLIFE("1"),
	// 生产日期+保质期-1
	STARTDATEADDSHELFLIFEMINUSONE("2"),
	// 生产日期+保质期取当期最后一天
	STARTDATEADDLASTDAY("3");

	private final String value;

	EndDateCalTypeEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
