// Stand-in for the host platform: the errors and the success ids of an operation.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
	private final List<IOperateInfo> errors = new ArrayList<>();
	private List<Object> successPkIds = new ArrayList<>();

	public List<IOperateInfo> getAllErrorOrValidateInfo() {
		return errors;
	}

	public void addErrorInfo(OperateErrorInfo info) {
		errors.add(info);
	}

	public List<Object> getSuccessPkIds() {
		return successPkIds;
	}

	public void setSuccessPkIds(List<Object> successPkIds) {
		this.successPkIds = successPkIds;
	}
}
