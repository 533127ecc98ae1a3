// Stand-in for the host platform: the rows of an operation at one of its steps.
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

public class AfterOperationArgs extends BeforeOperationArgs {
	public AfterOperationArgs(String operationKey, DynamicObject[] dataEntities) {
		super(operationKey, dataEntities);
	}
}
