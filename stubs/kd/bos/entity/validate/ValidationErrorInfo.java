// Stand-in for the host platform: an error that a validator reports of one record.
package kd.bos.entity.validate;

import kd.bos.entity.operate.result.OperateErrorInfo;

public class ValidationErrorInfo extends OperateErrorInfo {
	public ValidationErrorInfo(String errorCode, Object pkValue, int dataEntityIndex, int rowIndex, String validationRuleId,
			String title, String message, ErrorLevel level) {
		super(pkValue, title, message);
	}
}
