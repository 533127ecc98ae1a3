// Stand-in for the host platform: the base of an import plug-in. Its save turns each row's JSON into a record of the
// imported entity, a base data field given as {"number": "..."} resolved to the stored record with
// that number, and stores them; a row whose reference matches nothing is logged as failed.
package kd.bos.form.plugin.impt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public abstract class BatchImportPlugin {
	private String entity;

	/** Host side: the entity being imported. */
	public void setEntity(String entity) {
		this.entity = entity;
	}

	public List<ComboItem> getOverrideFieldsConfig() {
		List<ComboItem> items = new ArrayList<>();
		for (IDataEntityProperty property : EntityMetadataCache.getDataEntityType(entity).getProperties()) {
			items.add(new ComboItem(property.getName()));
		}
		return items;
	}

	protected boolean isForceBatch() {
		return false;
	}

	protected int getBatchImportSize() {
		return 1000;
	}

	protected ApiResult save(List<ImportBillData> rows, ImportLogger logger) {
		List<DynamicObject> records = new ArrayList<>();
		for (ImportBillData row : rows) {
			DynamicObject record = row == null ? null : toRecord(row, logger);
			if (record != null) {
				records.add(record);
			}
		}
		SaveServiceHelper.save(records.toArray(new DynamicObject[0]));
		List<Object> ids = new ArrayList<>();
		records.forEach(record -> ids.add(record.getPkValue()));
		return new ApiResult(ids);
	}

	private DynamicObject toRecord(ImportBillData row, ImportLogger logger) {
		DynamicObject record = BusinessDataServiceHelper.newDynamicObject(entity);
		for (Map.Entry<String, Object> field : row.getData().entrySet()) {
			IDataEntityProperty property = record.getDataEntityType().getProperty(field.getKey());
			Object value = field.getValue();
			if (property instanceof BasedataProp) {
				String number = ((JSONObject) value).getString("number");
				List<DynamicObject> refs = DataStore.find(((BasedataProp) property).getBaseEntityId(),
						new QFilter[] { new QFilter("number", "=", number) });
				if (refs.isEmpty()) {
					logger.log(row.getStartIndex(), String.format(ResManager.loadKDString("“%1$s”的编码“%2$s”不存在。",
							"BatchImportPlugin_0", "bos-import"), field.getKey(), number)).fail();
					return null;
				}
				value = refs.get(0);
			}
			record.set(field.getKey(), value);
		}
		return record;
	}

	/** Host side: runs save on the rows in batches of getBatchImportSize(). */
	public List<ApiResult> importData(List<ImportBillData> rows, ImportLogger logger) {
		List<ApiResult> results = new ArrayList<>();
		int size = getBatchImportSize();
		for (int from = 0; from < rows.size(); from += size) {
			results.add(save(new ArrayList<>(rows.subList(from, Math.min(from + size, rows.size()))), logger));
		}
		return results;
	}
}
