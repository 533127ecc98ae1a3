// Stand-in for the material plan service of another application, which can't be had here:
// it stores material plans and applies operations to them by id.
package kd.bd.mpdm.service;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class IMaterialPlanService {
	private static final Map<String, String> STATUS = Map.of("submit", "B", "audit", "C", "unaudit", "A");

	public OperationResult saveOperation(String operationKey, String entity, DynamicObject[] rows) {
		OperationResult result = new OperationResult();
		for (DynamicObject row : rows) {
			if ("submit".equals(operationKey)) {
				row.set("status", STATUS.get(operationKey));
			}
		}
		for (DynamicObject row : SaveServiceHelper.save(rows)) {
			result.getSuccessPkIds().add(row.getPkValue());
		}
		return result;
	}

	public OperationResult bizOperation(String operationKey, String entity, Object[] ids) {
		OperationResult result = new OperationResult();
		for (Object id : ids) {
			DynamicObject row = DataStore.table(entity).get(id);
			if (row == null) {
				result.addErrorInfo(new OperateErrorInfo(id, "物料计划", String.format("物料计划“%s”不存在。", id)));
				continue;
			}
			if ("delete".equals(operationKey)) {
				DataStore.table(entity).remove(id);
			} else if (STATUS.containsKey(operationKey)) {
				row.set("status", STATUS.get(operationKey));
			}
			result.getSuccessPkIds().add(id);
		}
		return result;
	}
}
