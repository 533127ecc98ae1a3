/*
 * Tests MaterialPlanBizOp, which mirrors plan info rows into mpdm_materialplan records that share
 * their primary key. Save copies header fields and entry rows. Audit and delete act on the copy by
 * id and report rows whose copy is gone. A row without material is stopped by validation before
 * any copy is made.
 */
package kd.bd.sbd.opplugin.materialplan;

import static kd.bd.sbd.example.OperationHost.runOperation;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bd.sbd.opplugin.HostTestSupport;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class MaterialPlanBizOpTest extends HostTestSupport {

	private static final String PLAN = "mpdm_materialplan";

	/**
	 * Each call stores a new material M1 and gives the row one entry with quantity 10.
	 */
	private static DynamicObject planInfo(String name, DynamicObject planner) {
		DynamicObject material = stored("bd_material", "number", "M1");
		DynamicObject info = row("bd_materialplaninfo", "masterid", material, "name", new LocaleString(name),
				"planner", planner, "leadtime", 3);
		info.getDynamicObjectCollection("entryentity").addNew().set("entryqty", BigDecimal.TEN);
		return info;
	}

	private static DynamicObject plan(DynamicObject info) {
		// The copy is loaded with the info row's own primary key.
		return BusinessDataServiceHelper.loadSingleFromCache(info.getPkValue(), PLAN);
	}

	@Test
	void saveCopiesRowsIntoMaterialPlans() {
		DynamicObject planner = stored("bos_user", "number", "U1");
		DynamicObject storedInfo = SaveServiceHelper.save(new DynamicObject[] { planInfo("计划一", planner) })[0];
		// The planner here is an unsaved user row, and the copy ends with no planner.
		DynamicObject newInfo = planInfo("计划二", row("bos_user"));

		OperationResult result = runOperation(new MaterialPlanBizOp(), "save", storedInfo, newInfo);

		// Both the stored row and the new row count as successes.
		assertEquals(Set.of(storedInfo.getPkValue(), newInfo.getPkValue()), Set.copyOf(result.getSuccessPkIds()));
		assertEquals("计划一", plan(storedInfo).getString("name"));
		assertEquals(planner.getPkValue(), plan(storedInfo).getDynamicObject("planner").getPkValue());
		assertNull(plan(newInfo).get("planner"));
		assertEquals(3, plan(newInfo).getInt("leadtime"));
		assertEquals("M1", plan(newInfo).getDynamicObject("masterid").getString("number"));
		assertEquals(1, plan(newInfo).getDynamicObjectCollection("entryentity").size());
		assertEquals(BigDecimal.TEN, plan(newInfo).getDynamicObjectCollection("entryentity").get(0).get("entryqty"));
	}

	@Test
	void otherOperationsGoByIdAndReportMissingPlans() {
		DynamicObject kept = planInfo("计划一", null);
		DynamicObject missing = planInfo("计划二", null);
		runOperation(new MaterialPlanBizOp(), "save", kept, missing);
		// Removing missing's copy directly leaves audit and delete nothing to find for that row.
		DataStore.table(PLAN).remove(missing.getPkValue());

		OperationResult audit = runOperation(new MaterialPlanBizOp(), "audit", kept, missing);
		// Audit leaves the copy with status C.
		assertEquals("C", plan(kept).getString("status"));
		OperationResult delete = runOperation(new MaterialPlanBizOp(), "delete", kept, missing);

		for (OperationResult result : List.of(audit, delete)) {
			// In both results, kept succeeds and exactly one error points at missing's primary
			// key.
			assertEquals(List.of(kept.getPkValue()), result.getSuccessPkIds());
			assertEquals(missing.getPkValue(), result.getAllErrorOrValidateInfo().get(0).getPkValue());
			assertEquals(1, result.getAllErrorOrValidateInfo().size());
		}
		// Delete removed both kept's copy and kept itself. missing stays because its delete
		// failed.
		assertNull(plan(kept));
		assertNull(load(kept));
		assertEquals("计划二", load(missing).getString("name"));
	}

	@Test
	void rowWithoutMaterialIsRejectedBeforeTheService() {
		DynamicObject info = planInfo("计划一", null);
		info.set("masterid", null);

		assertEquals(List.of("请填写“物料”。"), errors(runOperation(new MaterialPlanBizOp(), "submit", info)));
		// The rejected submit made no copy.
		assertEquals(0, DataStore.table(PLAN).size());
	}
}
