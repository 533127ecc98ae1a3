// Stand-in for the host platform: the base of an operation plug-in. Its onAddValidators adds the host's reference
// check, which on delete rejects a row that a stored record of another entity references through
// a base data field, except references from the entities named in the option variable
// "ignorerefentityids".
package kd.bos.entity.plugin;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public abstract class AbstractOperationServicePlugIn {
	protected OperationResult operationResult;
	private final OperateOption option = new OperateOption();

	public OperateOption getOption() {
		return option;
	}

	/** Host side: the result that the operation reports. */
	public void setOperationResult(OperationResult operationResult) {
		this.operationResult = operationResult;
	}

	public void onPreparePropertys(PreparePropertysEventArgs e) {
	}

	public void onAddValidators(AddValidatorsEventArgs e) {
		e.addValidator(new AbstractValidator() {
			@Override
			public void validate() {
				if (!"delete".equals(getOperateKey())) {
					return;
				}
				for (ExtendedDataEntity row : getDataEntities()) {
					String refEntity = findReference(row.getDataEntity());
					if (refEntity != null) {
						addErrorMessage(row, String.format(ResManager.loadKDString("数据已被“%s”引用，不能删除。",
								"AbstractOperationServicePlugIn_0", "bos-entity"), refEntity));
					}
				}
			}
		});
	}

	private String findReference(DynamicObject row) {
		String entity = row.getDataEntityType().getName();
		List<String> ignored = Arrays.asList(String.valueOf(option.getVariableValue("ignorerefentityids")).split(","));
		for (Map.Entry<String, Map<Object, DynamicObject>> table : DataStore.tables().entrySet()) {
			if (table.getKey().equals(entity) || ignored.contains(table.getKey())) {
				continue;
			}
			for (DynamicObject record : table.getValue().values()) {
				for (IDataEntityProperty property : record.getDataEntityType().getProperties()) {
					if (property instanceof BasedataProp && entity.equals(((BasedataProp) property).getBaseEntityId())
							&& new QFilter(property.getName(), "=", row.getPkValue()).test(record)) {
						return table.getKey();
					}
				}
			}
		}
		return null;
	}

	public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
	}

	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
	}

	public void afterExecuteOperationTransaction(AfterOperationArgs e) {
	}
}
