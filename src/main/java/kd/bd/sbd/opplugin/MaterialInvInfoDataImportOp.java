/*
 * Batch import plugin that checks rows against material master data before the standard save. save
 * wraps beforeImportBill in a trace span and skips an empty batch. beforeImportBill loads every
 * referenced material in one cached query. It then drops rows whose material is missing or
 * disabled, rows that lack a create organization, and rows whose differing organization fails the
 * control-strategy and status test. Removal happens on the list later passed to super.save, and
 * the failed rows are written to the info log at the end.
 */
package kd.bd.sbd.opplugin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;

public class MaterialInvInfoDataImportOp extends BatchImportPlugin {

	private static final Log log = LogFactory.getLog(MaterialInvInfoDataImportOp.class);

	@Override
	protected boolean isForceBatch() {
		return super.isForceBatch();
	}

	protected int getBatchImportSize() {
		return 10000;
	}

	@Override
	protected ApiResult save(List<ImportBillData> rowdatas, ImportLogger logger) {
		try (TraceSpan span = Tracer.create("MaterialInvInfoDataImportOp", "beforeImportBill")) {
			// Returning null here means super.save is not called for an empty batch.
			if (rowdatas.isEmpty())
				return null;
			beforeImportBill(rowdatas, logger);
		}
		return super.save(rowdatas, logger);
	}

	// 导入前校验逻辑
	private void beforeImportBill(List<ImportBillData> rowDatas, ImportLogger logger) {
		List<String> materialNumberList = new ArrayList<>(rowDatas.size());
		JSONObject jsonData = null;
		for (ImportBillData rowData : rowDatas) {// 收集导入的物料编码
			// Rows that are null or lack masterid contribute an empty number, which matches no
			// material, so a single IN query covers the batch.
			jsonData = rowData == null ? new JSONObject() : rowData.getData();
			JSONObject material = jsonData.getJSONObject("masterid");
			String materialNumber = material == null ? "" : material.getString("number");
			materialNumberList.add(materialNumber);
		}
		QFilter[] filter = { new QFilter("number", "in", materialNumberList) };
		Map<Object, DynamicObject> materialMap = BusinessDataServiceHelper.loadFromCache("bd_material",
				"status,enable,createorg,ctrlstrategy", filter);
		// Indexes the loaded materials by number for per-row lookup; with duplicate numbers, the
		// last one loaded is kept.
		Map<Object, DynamicObject> materialNumberMap = new HashMap<>(materialMap.size());
		for (DynamicObject material : materialMap.values()) {
			String materialNumber = material.getString("number");
			materialNumberMap.put(materialNumber, material);
		}
		// 错误log
		Map<Integer, String> errMsgLog = new HashMap<>(rowDatas.size());
		Iterator<ImportBillData> rowDataIterator = rowDatas.iterator();
		while (rowDataIterator.hasNext()) {
			ImportBillData billData = rowDataIterator.next();
			// Null rows are skipped but stay in the list, so they still reach super.save.
			if (billData == null) { // 空行
				continue;
			}
			jsonData = billData.getData();
			JSONObject importMaterial = jsonData.getJSONObject("masterid");
			String materialNumber = importMaterial == null ? "" : importMaterial.getString("number");
			DynamicObject material = materialNumberMap.get(materialNumber);
			// 根据创建组织校验，导入的数据必须是从导入的组织新建的数据
			JSONObject createorgObj = jsonData.getJSONObject("createorg");
			int errMsgRowIndex = billData.getStartIndex();
			if (material == null) {
				errMsgLog.put(errMsgRowIndex, materialNumber);
				logger.log(errMsgRowIndex, ResManager.loadKDString("导入的物料数据不存在，导入失败。",
						"MaterialInvInfoDataImportOp_0", "bd-sbd-opplugin")).fail();
				rowDataIterator.remove();
				continue;
			}
			DynamicObject createorg = material.getDynamicObject("createorg");
			if (material.getInt("enable") == 0) {// 0-禁用，1-启用
				errMsgLog.put(errMsgRowIndex, materialNumber);
				logger.log(errMsgRowIndex,
						ResManager.loadKDString("导入的物料数据，不允许使用状态为禁用，当前数据不符合要求，导入失败。",
								"MaterialInvInfoDataImportOp_2", "bd-sbd-opplugin"))
						.fail();
				rowDataIterator.remove();
				continue;
			}
			if (createorgObj == null) {
				errMsgLog.put(errMsgRowIndex, materialNumber);
				logger.log(errMsgRowIndex, ResManager.loadKDString("导入的数据未传入创建组织导入失败。",
						"MaterialInvInfoDataImportOp_1", "bd-sbd-opplugin")).fail();
				rowDataIterator.remove();
				continue;
			}
			String createorgNumber = createorgObj.getString("number");

			String materialCreatrOrgNum = createorg.getString("number");
			// 当前所属的创建组织，不是传入的创建组织
			if (!createorgNumber.equals(materialCreatrOrgNum)) {
				if (!"5".equals(material.getString("ctrlstrategy")) && !"7".equals(material.getString("ctrlstrategy"))
						&& !"C".equals(material.getString("status"))) {
					errMsgLog.put(errMsgRowIndex, materialNumber);
					logger.log(errMsgRowIndex,
							ResManager.loadKDString("导入的物料数据，数据状态必须是已审核，当前数据不符合要求，导入失败。",
									"MaterialInvInfoDataImportOp_3", "bd-sbd-opplugin"))
							.fail();
					rowDataIterator.remove();
				}
			}
		}
		// The map prints as index to number; for example {3=M001, 7=} records a rejected row 3 and
		// a row 7 with a blank number.
		log.info("Failed to import row info: " + errMsgLog);
	}

}
