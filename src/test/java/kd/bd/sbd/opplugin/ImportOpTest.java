/*
 * Runs the inspection config and inventory info import plug-ins through runImport on the same
 * seven rows and checks the message logged for each failing row index, the failed set and which
 * materials got stored. It also covers an empty batch, the override field choices and the batch
 * size.
 */
package kd.bd.sbd.opplugin;

import static kd.bd.sbd.example.OperationHost.runImport;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.orm.DataStore;

class ImportOpTest extends HostTestSupport {

	private static JSONObject number(String number) {
		return new JSONObject().fluentPut("number", number);
	}

	/**
	 * A create org of null leaves the createorg key out of the row entirely.
	 */
	private static JSONObject importRow(String material, String createOrg) {
		JSONObject row = new JSONObject().fluentPut("masterid", number(material));
		return createOrg == null ? row : row.fluentPut("createorg", number(createOrg));
	}

	/**
	 * Imports a good row, a missing material, a disabled one, a row without create org, one of
	 * another org that is not audited, and two of another org that are shared or audited.
	 */
	private void checkImport(BatchImportPlugin plugIn, String entity, String failed) {
		// M1 is enabled in O1. M2 is disabled. M3, M4 and M5 belong to O2: M3 has status A and
		// strategy 1, M4 has strategy 5, and M5 has status C.
		DynamicObject org = stored("bos_org", "number", "O1");
		DynamicObject otherOrg = stored("bos_org", "number", "O2");
		stored("bd_material", "number", "M1", "enable", 1, "createorg", org, "status", "A", "ctrlstrategy", "1");
		stored("bd_material", "number", "M2", "enable", 0, "createorg", org, "status", "C");
		stored("bd_material", "number", "M3", "enable", 1, "createorg", otherOrg, "status", "A", "ctrlstrategy", "1");
		stored("bd_material", "number", "M4", "enable", 1, "createorg", otherOrg, "status", "A", "ctrlstrategy", "5");
		stored("bd_material", "number", "M5", "enable", 1, "createorg", otherOrg, "status", "C", "ctrlstrategy", "1");
		List<JSONObject> rows = List.of(importRow("M1", "O1"), importRow("MX", "O1"), importRow("M2", "O1"),
				importRow("M1", null), importRow("M3", "O1"), importRow("M4", "O1"), importRow("M5", "O1"));
		ImportLogger logger = new ImportLogger();

		runImport(plugIn, entity, rows, logger);

		// Keys are 1-based row indices: row 2 names an unknown material, row 3 the disabled M2,
		// row 4 has no create org, and row 5 is M3. The failure word passed in ends every message,
		// so both plug-ins share this check.
		assertEquals(Map.of(2, List.of("导入的物料数据不存在，" + failed + "。"),
				3, List.of("导入的物料数据，不允许使用状态为禁用，当前数据不符合要求，" + failed + "。"),
				4, List.of("导入的数据未传入创建组织" + failed + "。"),
				5, List.of("导入的物料数据，数据状态必须是已审核，当前数据不符合要求，" + failed + "。")), logger.getMessages());
		assertEquals(Set.of(2, 3, 4, 5), logger.getFailed());
		List<String> materials = DataStore.table(entity).values().stream()
				.map(row -> row.getDynamicObject("masterid").getString("number")).collect(Collectors.toList());
		// Rows 1, 6 and 7 are stored, in import order.
		assertEquals(List.of("M1", "M4", "M5"), materials);
	}

	@Test
	void importInspectCfg() {
		checkImport(new InspectCfgImportOp(), "bd_inspectcfg", "引入失败");
	}

	@Test
	void importMaterialInvInfo() {
		checkImport(new MaterialInvInfoDataImportOp(), "bd_materialinventoryinfo", "导入失败");
	}

	@Test
	void emptyBatchStoresNothing() {
		assertNull(new InspectCfgImportOp().save(new ArrayList<>(), new ImportLogger()));
		assertNull(new MaterialInvInfoDataImportOp().save(new ArrayList<>(), new ImportLogger()));
		// Saving an empty list returns null and creates no table at all.
		assertEquals(List.of(), new ArrayList<>(DataStore.tables().keySet()));
	}

	@Test
	void inspectCfgOverridesMaterialAndCreateOrgOnly() {
		InspectCfgImportOp plugIn = new InspectCfgImportOp();
		plugIn.setEntity("bd_inspectcfg");
		List<String> choices = plugIn.getOverrideFieldsConfig().stream().map(ComboItem::getValue).collect(Collectors.toList());
		// Only masterid and createorg are offered for override, in that order.
		assertEquals(List.of("masterid", "createorg"), choices);
	}

	@Test
	void materialInvInfoImportsInBatchesOf10000() {
		ImportLogger logger = new ImportLogger();
		// 10001 empty rows give two results, one batch of 10000 and one of 1. Every row fails.
		List<JSONObject> rows = Collections.nCopies(10001, new JSONObject());
		assertEquals(2, runImport(new MaterialInvInfoDataImportOp(), "bd_materialinventoryinfo", rows, logger).size());
		assertEquals(10001, logger.getFailed().size());
	}
}
