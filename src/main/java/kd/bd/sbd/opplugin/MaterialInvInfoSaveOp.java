/*
 * Saves material inventory-organization records. It registers two validators and names the fields
 * this operation needs loaded. Inside the save transaction, it first normalizes each submitted
 * record. Once every record is normalized, it compares the whole batch against the stored copies
 * and records flag changes. Normalizing copies the base unit from the linked master record, fills
 * a default serial-number generation point, and derives the start-date calculation type. A log row
 * is written whenever the lot or shelf-life flag differs from the stored copy.
 */
package kd.bd.sbd.opplugin;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bd.sbd.enums.CalDirectionEnum;
import kd.bd.sbd.enums.EndDateCalTypeEnum;
import kd.bd.sbd.enums.StartDateCalTypeEnum;
import kd.bd.sbd.validator.MaterialBizInfoSaveValidator;
import kd.bd.sbd.validator.MaterialInvInfoSaveValidator;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.StringUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;
import kd.bos.util.CollectionUtils;

/**
 * 物料库存组织信息保存op设置计划部分的起算日默认值
 *
 */
public class MaterialInvInfoSaveOp extends AbstractOperationServicePlugIn {

	private static final Log log = LogFactory.getLog(MaterialInvInfoSaveOp.class);

	@Override
	public void onAddValidators(final AddValidatorsEventArgs e) {
		try(TraceSpan tracespan = Tracer.create("MaterialInvInfoSaveOp", "onAddValidators")) {
			e.addValidator(new MaterialInvInfoSaveValidator());
			e.addValidator(new MaterialBizInfoSaveValidator());
		}
	}

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		try (TraceSpan span = Tracer.create("MaterialInvInfoSaveOp", "onPreparePropertys")) {
			// The keys added here name the fields loaded onto the data entities for this
			// operation; the transaction step and the change log read several of them, such as
			// caldirection, calculationforenddate and enablelot.
			super.onPreparePropertys(e);
			e.getFieldKeys().add(PROP_BASEUNIT);
			e.getFieldKeys().add(PROP_INVENTORYUNIT);
			e.getFieldKeys().add(ENABLESHELFLIFEMGR);
			e.getFieldKeys().add(SHELFLIFE);
			// 库存预警
			e.getFieldKeys().add("ismininvalert");
			e.getFieldKeys().add("ismaxinvalert");
			e.getFieldKeys().add("isreorderpointalert");
			e.getFieldKeys().add("issaftyinvalert");
			// 计划部分
			e.getFieldKeys().add("calculationforenddate");
			e.getFieldKeys().add("leadtimeunit");
			e.getFieldKeys().add("shelflifeunit");// 有效期单位
			e.getFieldKeys().add("sngentimepoint");
			e.getFieldKeys().add("caldirection");
			e.getFieldKeys().add("startdatecaltype");
			e.getFieldKeys().add("enablelot");
			// 来料质检/现有量检验
			e.getFieldKeys().add("ispurchaseinspect");
			e.getFieldKeys().add("isinvinspect");
		}
	}

	@Override
	public void beginOperationTransaction(final BeginOperationTransactionArgs e) {
		log.info("MaterialInvInfoSaveOp.beginOperationTransaction, record num:"
				+ (e.getDataEntities() == null ? "null" : e.getDataEntities().length));
		try (TraceSpan span = Tracer.create("MaterialInvInfoSaveOp", "beginOperationTransaction")) {
			for (DynamicObject obj : e.getDataEntities()) {
				// 物料库存组织信息的"基本单位"与物料基本信息保持一致
				final DynamicObject material = obj.getDynamicObject("masterid");
				obj.set("baseunit", material.get("baseunit"));// 复制基本单位
				String sngentimepoint = obj.getString("sngentimepoint");
				// Only an empty or missing value is replaced with "4"; a value already chosen by
				// the user is kept.
				if (StringUtils.isEmpty(sngentimepoint)) {
					obj.set("sngentimepoint", "4");
				}
				// Runs per record after the defaults above, so each record's own direction and
				// end-date rule decide its start-date type.
				setCalStartDateVal(obj);
			}
			// Runs once for the whole batch after the loop, comparing the submitted flags with the
			// stored ones inside the same transaction.
			checkLotAndShelflifeUpdate(e.getDataEntities());
		}
	}

	/**
	 * Branches are tested in order and the first match wins. If none matches, startdatecaltype is
	 * left as submitted, for example with direction CALSTARTDATE and a non-empty end-date rule.
	 */
	private void setCalStartDateVal(DynamicObject data) {
		String calDirection = data.getString("caldirection");
		String calCulForEndDate = data.getString("calculationforenddate");
		// For example, direction CALBOTH with end rule STARTDATEADDSHELFLIFE or
		// STARTDATEADDLASTDAY yields ENDDATEMINUSSHELFLIFE.
		if ((CalDirectionEnum.CALBOTH.getValue().equals(calDirection))
				&& ((EndDateCalTypeEnum.STARTDATEADDSHELFLIFE.getValue().equals(calCulForEndDate))
						|| (EndDateCalTypeEnum.STARTDATEADDLASTDAY.getValue().equals(calCulForEndDate)))) {
			data.set("startdatecaltype", StartDateCalTypeEnum.ENDDATEMINUSSHELFLIFE.getValue());
		} else if ((CalDirectionEnum.CALBOTH.getValue().equals(calDirection))
				&& (EndDateCalTypeEnum.STARTDATEADDSHELFLIFEMINUSONE.getValue().equals(calCulForEndDate))) {
			data.set("startdatecaltype", StartDateCalTypeEnum.ENDDATEMINUSSHELFLIFEADDONE.getValue());
		} else if ((CalDirectionEnum.CALSTARTDATE.getValue().equals(calDirection))
				&& (StringUtils.isEmpty(calCulForEndDate))) {
			data.set("startdatecaltype", StartDateCalTypeEnum.ENDDATEMINUSSHELFLIFE.getValue());
		} else if ((CalDirectionEnum.CALNONE.getValue().equals(calDirection))
				|| (CalDirectionEnum.CALENDDATE.getValue().equals(calDirection))) {
			// With direction CALNONE or CALENDDATE the start-date type is cleared, whatever it
			// held before.
			data.set("startdatecaltype", null);
		}
	}

	// 检查物料批号管理/保质期管理 启用禁用操作，进行日志记录
	private void checkLotAndShelflifeUpdate(DynamicObject[] dataEntities) {
		List<Object> pkList = new ArrayList<>(dataEntities.length);
		for (DynamicObject data : dataEntities) {
			pkList.add(data.getPkValue());
		}
		QFilter qFilter = new QFilter("id", "in", pkList);
		// The result is keyed by primary key; submitted records with no stored copy get no entry
		// and are skipped below, so they produce no log rows.
		final Map<Object, DynamicObject> matInvMap = BusinessDataServiceHelper.loadFromCache("bd_materialinventoryinfo",
				"id,enablelot, enableshelflifemgr", new QFilter[] { qFilter });
		// Nothing stored means nothing to compare, so no log rows are saved.
		if (matInvMap.isEmpty()) {
			return;
		}
		List<DynamicObject> logList = new ArrayList<>();
		String logEntity = "bd_materialinvlotlog";
		for (DynamicObject data : dataEntities) {
			DynamicObject oldData = matInvMap.get(data.getPkValue());
			if (oldData != null) {
				// Example: stored enablelot false, submitted true gives one row with updatetype
				// "A" and operation "A"; true to false gives operation "B".
				if (oldData.getBoolean("enablelot") != data.getBoolean("enablelot")) {
					DynamicObject log = BusinessDataServiceHelper.newDynamicObject(logEntity);
					log.set("materielinvinfoid", data.getPkValue());
					log.set("updatetype", "A");// A批次
					log.set("operation", data.getBoolean("enablelot") ? "A" : "B");// A启用
					// Each row takes its own timestamp and the current user's id.
					log.set("operationtime", new Date());
					log.set("updateuser", UserServiceHelper.getCurrentUserId());
					logList.add(log);
				}
				// Checked independently of the lot flag, so a record whose two flags both changed
				// yields two rows.
				if (oldData.getBoolean("enableshelflifemgr") != data.getBoolean("enableshelflifemgr")) {
					DynamicObject log = BusinessDataServiceHelper.newDynamicObject(logEntity);
					log.set("materielinvinfoid", data.getPkValue());
					log.set("updatetype", "B");// B保质期
					log.set("operation", data.getBoolean("enableshelflifemgr") ? "A" : "B");// A启用
					log.set("operationtime", new Date());
					log.set("updateuser", UserServiceHelper.getCurrentUserId());
					logList.add(log);
				}
			}
		}
		if (CollectionUtils.isNotEmpty(logList)) {
			// All rows are saved in one call, and the call is skipped when no flag changed.
			SaveServiceHelper.save(logList.toArray(new DynamicObject[logList.size()]));
		}
	}

	/**
	 * Field-key constants; several of them are added to the loaded fields in onPreparePropertys.
	 */
	public static final String PROP_INVENTORYUNIT = "inventoryunit";
	public static final String PROP_BASEUNIT = "baseunit";
	public static final String PROP_MASTERID = "masterid";
	public static final String ENABLESHELFLIFEMGR = "enableshelflifemgr";
	public static final String SHELFLIFE = "shelflife";
}
