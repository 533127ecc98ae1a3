/*
 * Plays the host for plug-in tests and the demo below: runOperation drives an operation plug-in
 * through its events in platform order, and runImport wraps JSON rows for a batch import plug-in.
 * In runOperation, the plug-in and every validator share one OperationResult. The rows pass
 * through a narrowing list: validators drop the rows they reject, the transaction hooks see only
 * the rows that remain, and the operation key then decides whether those rows are saved, removed
 * or left alone. main shows this flow on three auxiliary property rows.
 */
package kd.bd.sbd.example;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bd.sbd.opplugin.AuxpropertySavePlugin;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * The example: it plays the host platform's part, running an operation or an import plug-in.
 */
public class OperationHost {

	/**
	 * Runs an operation plug-in on the rows as the host does: the fields that it prepares, its
	 * validators in order on the remaining rows, its transaction steps, then the rows stored for
	 * save and submit or removed for delete.
	 */
	public static OperationResult runOperation(AbstractOperationServicePlugIn plugIn, String operationKey,
			DynamicObject... rows) {
		OperationResult result = new OperationResult();
		// The result is handed over before any event, so messages the plug-in writes and messages
		// from validators collect in the one object returned at the end.
		plugIn.setOperationResult(result);
		PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
		plugIn.onPreparePropertys(prepare);
		// Only the first row's type is checked, so all rows are taken to be of one entity. With no
		// rows the check is skipped, and a prepared key missing from the type fails the whole run
		// before any validator starts.
		for (String fieldKey : prepare.getFieldKeys()) {
			if (rows.length > 0 && !hasField(rows[0].getDataEntityType(), fieldKey)) {
				throw new IllegalArgumentException(rows[0].getDataEntityType().getName() + " has no field " + fieldKey);
			}
		}
		AddValidatorsEventArgs addValidators = new AddValidatorsEventArgs();
		plugIn.onAddValidators(addValidators);
		List<ExtendedDataEntity> remaining = new ArrayList<>();
		for (DynamicObject row : rows) {
			// Each row is wrapped exactly once, so removeAll can match the very wrappers a
			// validator hands back.
			remaining.add(new ExtendedDataEntity(row));
		}
		// Validators run in the order they were added, and each sees only the rows no earlier
		// validator rejected. For four rows, if the first validator returns rows 2 and 3, the
		// second gets rows 1 and 4.
		for (AbstractValidator validator : addValidators.getValidators()) {
			remaining.removeAll(validator.validate(operationKey, remaining.toArray(new ExtendedDataEntity[0]), result));
		}
		DynamicObject[] dataEntities = remaining.stream().map(ExtendedDataEntity::getDataEntity).toArray(DynamicObject[]::new);
		plugIn.beforeExecuteOperationTransaction(new BeforeOperationArgs(operationKey, dataEntities));
		BeginOperationTransactionArgs begin = new BeginOperationTransactionArgs(operationKey, dataEntities);
		plugIn.beginOperationTransaction(begin);
		// The rows are read back from the args after the begin hook, so the store step uses
		// whatever rows the args hold at that point.
		dataEntities = begin.getDataEntities();
		// save and submit both store the rows, and delete removes them by primary key. Any other
		// key stores nothing, so only the hooks run.
		if ("save".equals(operationKey) || "submit".equals(operationKey)) {
			SaveServiceHelper.save(dataEntities);
		} else if ("delete".equals(operationKey)) {
			for (DynamicObject row : dataEntities) {
				// Each row is removed from the table named by its own entity.
				DataStore.table(row.getDataEntityType().getName()).remove(row.getPkValue());
			}
		}
		plugIn.afterExecuteOperationTransaction(new AfterOperationArgs(operationKey, dataEntities));
		return result;
	}

	/**
	 * Matches a property name on this type or, through each collection property, on its item type,
	 * so a field of an entry row counts as present.
	 */
	private static boolean hasField(DynamicObjectType type, String fieldKey) {
		for (IDataEntityProperty property : type.getProperties()) {
			if (property.getName().equals(fieldKey) || property instanceof DynamicCollectionProperty
					&& hasField(((DynamicCollectionProperty) property).getItemType(), fieldKey)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs an import plug-in on the entity's rows, each starting at its 1-based index, in batches
	 * of the plug-in's batch size.
	 */
	public static List<ApiResult> runImport(BatchImportPlugin plugIn, String entity, List<JSONObject> rows,
			ImportLogger logger) {
		plugIn.setEntity(entity);
		List<ImportBillData> billDatas = new ArrayList<>(rows.size());
		for (int i = 0; i < rows.size(); i++) {
			// The index is i + 1, so the first row is 1. The logger keys 2 to 5 checked in
			// ImportOpTest are the second to fifth rows.
			billDatas.add(new ImportBillData(rows.get(i), i + 1));
		}
		return plugIn.importData(billDatas, logger);
	}

	/** Saves three auxiliary properties, two of them with the same number, and prints the result. */
	public static void main(String[] args) {
		// Each sample is a number, a Chinese name and a value type. The first and third numbers
		// differ only by spaces.
		String[][] samples = { { " color ", " 颜色 ", "1" }, { "size", "尺码", "2" }, { "color", "颜色", "1" } };
		List<DynamicObject> rows = new ArrayList<>();
		for (String[] sample : samples) {
			DynamicObject row = BusinessDataServiceHelper.newDynamicObject("bd_auxproperty");
			row.set("number", sample[0]);
			row.getLocaleString("name").setLocaleValue_zh_CN(sample[1]);
			row.set("manuallyvaltype", sample[2]);
			rows.add(row);
		}
		OperationResult result = runOperation(new AuxpropertySavePlugin(), "save", rows.toArray(new DynamicObject[0]));
		// Lists every row the save put into the table, so rows that were rejected don't appear
		// here.
		for (DynamicObject stored : DataStore.table("bd_auxproperty").values()) {
			System.out.printf("stored: number=[%s] name=[%s] datamaxlen=%d manuallydatatype=%s%n", stored.getString("number"),
					stored.getString("name"), stored.getLong("datamaxlen"), stored.getString("manuallydatatype"));
		}
		// Rows dropped by a validator show up only through these messages.
		for (IOperateInfo error : result.getAllErrorOrValidateInfo()) {
			System.out.println("rejected: " + error.getMessage());
		}
	}
}
