/*
 * Tests the inventory info save and delete plug-ins through runOperation. Covered are defaults for
 * base unit and time point, the start-date rule derived from direction and end-date rule, logging
 * of lot and shelf-life changes, the save validators, and delete while a lot log still refers to
 * the record.
 */
package kd.bd.sbd.opplugin;

import static kd.bd.sbd.example.OperationHost.runOperation;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bd.sbd.enums.CalDirectionEnum;
import kd.bd.sbd.enums.EndDateCalTypeEnum;
import kd.bd.sbd.enums.StartDateCalTypeEnum;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.user.UserServiceHelper;

class MaterialInvInfoOpTest extends HostTestSupport {

	/**
	 * Each call stores a fresh unit and material, so every row has its own material, whose base
	 * unit is also its inventory unit.
	 */
	private DynamicObject invInfo(Object... fieldValues) {
		DynamicObject unit = stored("bd_measureunits", "number", "pcs");
		DynamicObject material = stored("bd_material", "number", "M1", "baseunit", unit);
		DynamicObject row = row("bd_materialinventoryinfo", fieldValues);
		row.set("masterid", material);
		row.set("inventoryunit", unit);
		return row;
	}

	@Test
	void saveSetsDefaults() {
		DynamicObject other = stored("bd_measureunits", "number", "box");
		// The base unit entered for first is box, yet the stored row ends with pcs taken from the
		// material.
		DynamicObject first = invInfo("baseunit", other);
		DynamicObject second = invInfo("sngentimepoint", "2");

		assertEquals(List.of(), errors(runOperation(new MaterialInvInfoSaveOp(), "save", first, second)));

		assertEquals("pcs", load(first).getDynamicObject("baseunit").getString("number"));
		// An unset sngentimepoint defaults to "4", while an entered "2" is kept.
		assertEquals("4", load(first).getString("sngentimepoint"));
		assertEquals("2", load(second).getString("sngentimepoint"));
	}

	@Test
	void startDateRuleFollowsDirectionAndEndDateRule() {
		String both = CalDirectionEnum.CALBOTH.getValue();
		String start = CalDirectionEnum.CALSTARTDATE.getValue();
		String minus = StartDateCalTypeEnum.ENDDATEMINUSSHELFLIFE.getValue();
		String entered = StartDateCalTypeEnum.ENDDATEMINUSSHELFLIFEADDONE.getValue();
		// Each case holds a direction, an end-date rule and the expected start rule, and every row
		// enters "x" as its start rule. Direction 4 gives "1" for end rules 1 and 3 and "2" for
		// rule 2. Direction 2 gives "1" with no end rule but keeps "x" with rule 1. Directions 1
		// and 3 clear the start rule, and no direction keeps "x".
		String[][] cases = { { both, EndDateCalTypeEnum.STARTDATEADDSHELFLIFE.getValue(), minus },
				{ both, EndDateCalTypeEnum.STARTDATEADDLASTDAY.getValue(), minus },
				{ both, EndDateCalTypeEnum.STARTDATEADDSHELFLIFEMINUSONE.getValue(), entered },
				{ start, null, minus }, { CalDirectionEnum.CALNONE.getValue(), null, null },
				{ CalDirectionEnum.CALENDDATE.getValue(), null, null }, { start, EndDateCalTypeEnum.STARTDATEADDSHELFLIFE.getValue(), "x" },
				{ null, null, "x" } };
		List<DynamicObject> rows = new ArrayList<>();
		for (String[] c : cases) {
			rows.add(invInfo("caldirection", c[0], "calculationforenddate", c[1], "startdatecaltype", "x"));
		}
		runOperation(new MaterialInvInfoSaveOp(), "save", rows.toArray(new DynamicObject[0]));
		for (int i = 0; i < cases.length; i++) {
			assertEquals(cases[i][2], load(rows.get(i)).getString("startdatecaltype"), "case " + i);
		}
	}

	@Test
	void lotAndShelfLifeChangesAreLogged() {
		// The user id set here is what each log row records as updateuser.
		UserServiceHelper.setCurrentUserId(7L);
		DynamicObject changed = invInfo("shelflife", 30);
		DynamicObject unchanged = invInfo("enablelot", true);
		runOperation(new MaterialInvInfoSaveOp(), "save", changed, unchanged);
		changed.set("enablelot", true);
		changed.set("enableshelflifemgr", true);

		// In the second save only changed has new lot and shelf-life flags. unchanged and a fresh
		// row write no log.
		runOperation(new MaterialInvInfoSaveOp(), "save", changed, unchanged, invInfo());

		List<String> logs = new ArrayList<>();
		for (DynamicObject log : DataStore.table("bd_materialinvlotlog").values()) {
			assertEquals(changed.getPkValue(), log.get("materielinvinfoid"));
			assertEquals(7L, log.get("updateuser"));
			assertNotNull(log.get("operationtime"));
			logs.add(log.getString("updatetype") + log.getString("operation"));
		}
		// Two log rows are written, both for changed: one with updatetype A and one with
		// updatetype B, each with operation A.
		assertEquals(List.of("AA", "BA"), logs);
	}

	@Test
	void rowsWithoutMaterialOrUnitOrShelfLifeAreRejected() {
		DynamicObject noMaterial = invInfo();
		noMaterial.set("masterid", null);
		DynamicObject noUnit = invInfo();
		noUnit.set("inventoryunit", null);
		DynamicObject noShelfLife = invInfo("enableshelflifemgr", true, "shelflife", 0);
		DynamicObject good = invInfo("enableshelflifemgr", true, "shelflife", 1);

		List<String> errors = errors(runOperation(new MaterialInvInfoSaveOp(), "save", noMaterial, noUnit, noShelfLife, good));

		// The order shows the inventory checks ran before the material check. noMaterial still has
		// a unit, so only the material validator rejects it.
		assertEquals(List.of("请填写“库存单位”。", "启用保质期管理时，“保质期”必须大于0。", "请填写“物料”。"), errors);
		// Only good is stored. Every rejected row stays out of the table.
		assertEquals(List.of(good.getPkValue()), new ArrayList<>(DataStore.table("bd_materialinventoryinfo").keySet()));
	}

	@Test
	void deleteIgnoresLotLogReferences() {
		DynamicObject info = invInfo();
		runOperation(new MaterialInvInfoSaveOp(), "save", info);
		stored("bd_materialinvlotlog", "materielinvinfoid", info.getPkValue());

		// A lot log row pointing at the info does not block the delete.
		assertEquals(List.of(), errors(runOperation(new MaterialInvInfoDeleteOp(), "delete", info)));
		assertNull(load(info));
	}
}
