// Stand-in for the host platform: a validator; the host hands it the operation key and the rows, and it rejects rows
// by adding an error message for them.
package kd.bos.entity.validate;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;

public abstract class AbstractValidator {
	private String operateKey;
	private ExtendedDataEntity[] dataEntities;
	private OperationResult result;
	private final Set<ExtendedDataEntity> rejected = new LinkedHashSet<>();

	public abstract void validate();

	public String getOperateKey() {
		return operateKey;
	}

	public ExtendedDataEntity[] getDataEntities() {
		return dataEntities;
	}

	public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
		result.addErrorInfo(new ValidationErrorInfo("", dataEntity.getDataEntity().getPkValue(), 0, 0,
				getClass().getName(), "", message, ErrorLevel.Error));
		rejected.add(dataEntity);
	}

	/** Host side: runs validate() on the rows and returns those that it rejected. */
	public Set<ExtendedDataEntity> validate(String operateKey, ExtendedDataEntity[] dataEntities, OperationResult result) {
		this.operateKey = operateKey;
		this.dataEntities = dataEntities;
		this.result = result;
		rejected.clear();
		validate();
		return rejected;
	}
}
