/*
 * Tests BOM submit, save and delete through runOperation, and BOMSaveValidator directly. Submit
 * creates versions for types that need them and rejects a BOM whose key fields match another BOM
 * in the org filter. It adds the configured code to that key for purpose C, and it checks an ECO
 * BOM against others only once an ECO entry refers to it. Audit needs org, material, type and
 * version.
 */
package kd.bd.sbd.opplugin.pdm.mftbom;

import static kd.bd.sbd.example.OperationHost.runOperation;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bd.sbd.opplugin.HostTestSupport;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.DataStore;

class BOMOpTest extends HostTestSupport {

	/**
	 * The arguments are the org name, any extra key field, and the clashing BOM as number(org
	 * name).
	 */
	private static final String DUPLICATE = "在使用组织“%s”下存在“产品编码”、“BOM类型”、“版本号”、“WBS”、“替代号”、“辅助属性”%s相同的BOM数据“%s”，请至少修改一项。";

	private final DynamicObject org = stored("bos_org", "number", "O1", "name", new LocaleString("组织一"));
	private final DynamicObject material = stored("bd_material", "number", "M1");

	private DynamicObject bom(String entity, String number, DynamicObject type, Object... fieldValues) {
		DynamicObject bom = row(entity, fieldValues);
		bom.set("number", number);
		// A create org given in fieldValues is kept, and otherwise O1 is used.
		bom.set("createorg", bom.get("createorg") == null ? org : bom.get("createorg"));
		bom.set("material", material);
		bom.set("type", type);
		return bom;
	}

	private static DynamicObject type(String purpose, boolean isVersion) {
		// isversion marks a type whose BOMs need a version.
		return stored("pdm_bomtype", "purpose", purpose, "isversion", isVersion);
	}

	private static List<String> submit(DynamicObject... boms) {
		return errors(runOperation(new BOMSubmitOp(), "submit", boms));
	}

	@Test
	void submitCreatesVersionsWhereNeeded() {
		DynamicObject type = type("A", true);
		DynamicObject version = stored("pdm_bomversion", "number", "V", "material", material);
		DynamicObject first = bom("pdm_mftbom", "B1", type);
		DynamicObject second = bom("pdm_mftbom", "B2", type);
		DynamicObject versioned = bom("pdm_mftbom", "B3", type, "version", version);

		// first and second get new versions numbered from M1's one stored version, M1_V2 and then
		// M1_V3. versioned keeps V, so three versions exist.
		assertEquals(List.of(), submit(first, second, versioned));

		assertEquals("M1_V2", load(first).getDynamicObject("version").getString("number"));
		assertEquals("M1_V3", load(second).getDynamicObject("version").getString("number"));
		assertEquals("V", load(versioned).getDynamicObject("version").getString("number"));
		assertEquals(3, DataStore.table("pdm_bomversion").size());
	}

	@Test
	void duplicateBomsAreRejected() {
		DynamicObject type = type("A", false);
		DynamicObject otherOrg = stored("bos_org", "number", "O2", "name", new LocaleString("组织二"));
		DynamicObject existing = bom("pdm_mftbom", "B1", type);
		submit(existing);
		DynamicObject same = bom("pdm_mftbom", "B2", type);
		DynamicObject otherWbs = bom("pdm_mftbom", "B3", type, "wbs", stored("bd_wbs", "number", "W1"));
		DynamicObject inOtherOrg = bom("pdm_mftbom", "B4", type, "createorg", otherOrg);
		DynamicObject sharedInOtherOrg = bom("pdm_mftbom", "B5", type, "createorg", otherOrg, "ctrlstrategy", "5");

		// existing passes against itself. same clashes in O1. otherWbs differs by WBS. inOtherOrg
		// is filtered to O2. sharedInOtherOrg has strategy 5, so it is checked without an org
		// filter and clashes with B1.
		List<String> errors = submit(existing, same, otherWbs, inOtherOrg, sharedInOtherOrg);

		assertEquals(List.of("失败：" + String.format(DUPLICATE, "组织一", "", "B1(组织一)"),
				"失败：" + String.format(DUPLICATE, "组织二", "", "B1(组织一)")), errors);
		assertNull(load(same));
		// inOtherOrg gave no strategy and is stored with "1".
		assertEquals("1", load(inOtherOrg).getString("ctrlstrategy"));
		assertEquals(List.of("B1", "B3", "B4"), DataStore.table("pdm_mftbom").values().stream().map(b -> b.getString("number")).toList());
	}

	@Test
	void requiredFieldsOnAudit() {
		DynamicObject versionedMaterial = stored("bd_material", "number", "M2", "isenablematerialversion", true);
		DynamicObject noOrg = bom("pdm_mftbom", "B1", type("A", false));
		noOrg.set("createorg", null);
		DynamicObject noMaterial = bom("pdm_mftbom", "B2", type("A", false));
		noMaterial.set("material", null);
		DynamicObject noType = bom("pdm_mftbom", "B3", null);
		DynamicObject noVersion = bom("pdm_mftbom", "B4", type("A", false));
		noVersion.set("material", versionedMaterial);
		OperationResult result = new OperationResult();
		ExtendedDataEntity[] rows = List.of(noOrg, noMaterial, noType, noVersion).stream().map(ExtendedDataEntity::new)
				.toArray(ExtendedDataEntity[]::new);

		// Validating with the audit key rejects all four rows, and the messages come in row order.
		// noVersion fails because its material has material versions enabled.
		assertEquals(4, new BOMSaveValidator().validate("audit", rows, result).size());
		assertEquals(List.of("请填写“创建组织”。", "请填写“产品编码”。", "请填写“BOM类型”。", "请填写“版本号”。"), errors(result));
	}

	@Test
	void configuredCodeJoinsTheKeyOfConfiguredBoms() {
		DynamicObject type = type("C", false);
		DynamicObject code = stored("bd_configuredcode", "number", "CC1");
		submit(bom("pdm_mftbom", "B1", type), bom("pdm_mftbom", "B2", type, "configuredcode", code));
		DynamicObject noCode = bom("pdm_mftbom", "B3", type);
		DynamicObject sameCode = bom("pdm_mftbom", "B4", type, "configuredcode", code);
		DynamicObject otherCode = bom("pdm_mftbom", "B5", type, "configuredcode", stored("bd_configuredcode", "number", "CC2"));

		// Only sameCode is rejected, clashing with B2 on the configured code. Four BOMs end up
		// stored.
		assertEquals(List.of("失败：" + String.format(DUPLICATE, "组织一", "、“配置号”", "B2(组织一)")), submit(noCode, sameCode, otherCode));
		assertEquals(4, DataStore.table("pdm_mftbom").size());
	}

	@Test
	void ecoBomIsCheckedOnlyAtItsInitialVersion() throws Exception {
		DynamicObject type = type("A", false);
		DynamicObject first = bom("pdm_ecobom", "E1", type);
		DynamicObject second = bom("pdm_ecobom", "E2", type);
		// Two ECO BOMs with equal keys both pass while no ECO entry refers to them.
		assertEquals(List.of(), submit(first));
		assertEquals(List.of(), submit(second));
		// DB_CLOSE_DELAY=-1 keeps the in-memory H2 database after the connection closes, and INIT
		// runs the schema script each time a connection opens.
		try (Connection connection = DriverManager.getConnection(
				"jdbc:h2:mem:scm;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:db/scm.sql'")) {
			connection.createStatement().execute("insert into t_pdm_bomecopentry values (1, " + second.getPkValue() + ", 'D')");
		}

		// Once an entry refers to E2, resubmitting it reports the clash with E1 under an ECO
		// prefix.
		assertEquals(List.of("失败：工程变更单为初始版本时," + String.format(DUPLICATE, "组织一", "", "E1(组织一)")), submit(second));
	}

	@Test
	void saveAndDeleteRunThroughTheirPlugIns() {
		DynamicObject code = stored("bd_configuredcode");
		DynamicObject bom = bom("pdm_mftbom", "B1", type("A", false), "configuredcode", code);

		assertEquals(List.of(), errors(runOperation(new BOMSaveOp(), "save", bom)));
		// Save keeps the configured code reference, and delete then removes the BOM.
		assertEquals(code.getPkValue(), load(bom).getDynamicObject("configuredcode").getPkValue());
		assertEquals(List.of(), errors(runOperation(new BOMDeleteOp(), "delete", bom)));
		assertNull(load(bom));
	}
}
