// Stand-in for the host platform: an error that an operation reports of one record.
package kd.bos.entity.operate.result;

public class OperateErrorInfo implements IOperateInfo {
	private final Object pkValue;
	private final String title;
	private final String message;

	public OperateErrorInfo(Object pkValue, String title, String message) {
		this.pkValue = pkValue;
		this.title = title;
		this.message = message;
	}

	@Override
	public Object getPkValue() {
		return pkValue;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getMessage() {
		return message;
	}
}
