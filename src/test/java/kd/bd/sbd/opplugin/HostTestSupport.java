package kd.bd.sbd.opplugin;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Test data for the jobs run through the example's host: each test starts with an empty store. */
public abstract class HostTestSupport {

	@BeforeEach
	void clearStore() {
		DataStore.tables().clear();
	}

	/** A new record of the entity, with field values given in pairs. */
	protected static DynamicObject row(String entity, Object... fieldValues) {
		DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
		for (int i = 0; i < fieldValues.length; i += 2) {
			row.set((String) fieldValues[i], fieldValues[i + 1]);
		}
		return row;
	}

	protected static DynamicObject stored(String entity, Object... fieldValues) {
		return SaveServiceHelper.save(new DynamicObject[] { row(entity, fieldValues) })[0];
	}

	protected static DynamicObject load(DynamicObject row) {
		return BusinessDataServiceHelper.loadSingleFromCache(row.getPkValue(), row.getDataEntityType().getName());
	}

	protected static List<String> errors(OperationResult result) {
		return result.getAllErrorOrValidateInfo().stream().map(IOperateInfo::getMessage).collect(Collectors.toList());
	}
}
