/*
 * Stops save, submit or audit of a BOM when another record of the same entity already has the same
 * key fields. validate checks required fields in order (create org, product, BOM type, and version
 * when needed). If all are present, it builds one filter list from the org scope, product, type,
 * the configured code for purpose C, version, replaceno, wbs and auxproperty, then queries for
 * matches and reports them. pdm_ecobom records are checked only when isEcoInitVersion finds a
 * matching entry. Control-strategy and org-filter lookups cached in BomUtils are cleared in a
 * finally block.
 */
package kd.bd.sbd.opplugin.pdm.mftbom;

import java.util.ArrayList;
import java.util.List;

import kd.bd.sbd.business.pdm.helper.MaterialHelper;
import kd.bd.sbd.utils.pdm.mftbom.BomUtils;
import kd.bd.sbd.utils.pdm.mftbom.DynamicObjDataUtil;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * BOM保存、提交、审核校验器
 * 
 */
public class BOMSaveValidator extends AbstractValidator {

	/**
	 * Route used by the raw SQL in isEcoInitVersion.
	 */
	public  static final DBRoute scmDBRoute = new DBRoute("scm");
	/**
	 * 方法说明：初始化实现校验
	 * 
	 * @see kd.bos.entity.validate.AbstractValidator#validate()
	 */
	@Override
	public void validate() {
		// Any other operation key, or a null or empty entity array, skips every check.
		String operate = this.getOperateKey();
		ExtendedDataEntity[] objs = this.getDataEntities();
		if ((objs != null) && (objs.length > 0)) {
			if ("save".equalsIgnoreCase(operate) || "submit".equalsIgnoreCase(operate)
					|| "audit".equalsIgnoreCase(operate)) { // 保存、提交、审核
				List<QFilter> qFilterList = new ArrayList<QFilter>();
				// Each flag is set on first use and never reset in the loop, so the finally block
				// clears each cache at most once, after all records.
				boolean isUseBomCtrlStrategyCache = false;
				boolean isUseBomOrgFilterCache = false;

				try {
					for (ExtendedDataEntity obj : objs) {
						DynamicObject bom = obj.getDataEntity();
						if (bom == null) {
							continue;
						}
						// 获取当前实体名称
						IDataEntityType mainEntityType = bom.getDataEntityType();
						if (mainEntityType == null) {
							continue;
						}
						String entityKey = mainEntityType.getName();
						// 清空
						qFilterList.clear();
						// ①编码重复
						Long id = (Long) bom.getPkValue();
						// A saved BOM (nonzero id) leaves itself out of the match so it cannot
						// report itself; a new BOM has id 0 and needs no exclusion.
						if (!"0".equalsIgnoreCase(id.toString())) {
							QFilter qFilter = new QFilter("id", "!=", id);
							qFilterList.add(qFilter);
						}
						// 控制策略
						String ctrlStrategy = DynamicObjDataUtil.getDynamicObjectStringData(bom, "ctrlstrategy");
						// A blank control strategy is filled from the cache and written back onto
						// the BOM, so the record carries it from here on.
						if (StringUtils.isBlank(ctrlStrategy)) {
							ctrlStrategy = BomUtils.getBomCtrlStrategyCache(entityKey);
							isUseBomCtrlStrategyCache = true;
							bom.set("ctrlstrategy", ctrlStrategy);
						}
						// 创建组织
						DynamicObject createOrg = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(bom, "createorg");
						// Each missing required field adds an error and skips the remaining checks
						// for that record, so only the first gap in the order create org, product,
						// type, version is reported.
						if (createOrg == null) {
							this.addErrorMessage(obj,
									String.format(ResManager.loadKDString("请填写“创建组织”。", "BOMSaveValidator_6", "bd-mpdm-opplugin")));
						} else {
							// 组织
							QFilter qFilter = BomUtils.getBomOrgFilterCache(createOrg, entityKey, ctrlStrategy);
							isUseBomOrgFilterCache = true;
							if (qFilter != null) {
								qFilterList.add(qFilter);
							}
							// 创建组织
							qFilter = new QFilter("createorg", "=", createOrg.getLong("id"));

							// 物料
							String fieldName = "material";
							// 产品编码
							DynamicObject material = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(bom,
									"material");
							// Entities that have a materialid property take the product from it,
							// and the filter then uses that field name.
							if(bom.getDataEntityType().getProperties().containsKey("materialid")){
								material = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(bom,
										"materialid");
								fieldName = "materialid";
							}
							if (material == null) {
								this.addErrorMessage(obj, String
										.format(ResManager.loadKDString("请填写“产品编码”。", "BOMSaveValidator_7", "bd-mpdm-opplugin")));
							} else {
								String entityName = material.getDynamicObjectType().getName();
								if ("bd_materialmftinfo".equals(entityName)) {//如果产品不是基础物料
									//传入物料主数据
									DynamicObject matObj = material.getDynamicObject("masterid");
									QFilter qFilter1 = new QFilter("materialid", "=", matObj.getLong("id"));
									qFilterList.add(qFilter1);
								}else {
									Long matId = (Long) material.getPkValue();
									 qFilterList.add(new QFilter(fieldName, "=", matId));
								}

								// 类型
								DynamicObject type = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(bom, "type");
								if (type == null) {
									this.addErrorMessage(obj,
											String.format(ResManager.loadKDString("请填写“BOM类型”。", "BOMSaveValidator_8", "bd-mpdm-opplugin")));
								} else {
									QFilter qFilter1 = new QFilter("type", "=", type.getPkValue());
									qFilterList.add(qFilter1);
									String purpose = type.getString("purpose");

									DynamicObject configuredcode = bom.getDynamicObject("configuredcode");
									// With purpose C and no configured code, the whole duplicate
									// check is skipped; the configured code joins the key only for
									// purpose C.
									if(!"C".equals(purpose)||null!=configuredcode) {
										if("C".equals(purpose)&&null!=configuredcode) {
											QFilter qFilter2 = new QFilter("configuredcode", "=",
													configuredcode.getPkValue());
											qFilterList.add(qFilter2);
										}

										// 是否启用物料多版本
										Boolean isEnableMaterVersion = MaterialHelper.isEnableMaterialVersion(material);
										// 启用版本号
										Boolean isVersion = DynamicObjDataUtil.getDynamicObjectBooleanData(type, "isversion");
										// 版本号
										DynamicObject version = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(bom,
												"version");
										// A version is required only when the material has
										// multiple versions enabled or the type sets isversion.
										if (version == null && (isEnableMaterVersion || isVersion)) {
											this.addErrorMessage(obj, String
													.format(ResManager.loadKDString("请填写“版本号”。", "BOMSaveValidator_9", "bd-mpdm-opplugin")));
										} else {
											// Missing version, replaceno, wbs and auxproperty
											// values are filtered as 0 rather than left out. Each
											// field therefore always takes part in the key, and an
											// empty value matches only stored 0 values.
											Long versionPK = 0L;
											if (version != null) {
												versionPK = Long.parseLong(version.getPkValue().toString());
											}
											QFilter qFilter2 = new QFilter("version", "=", versionPK);
											qFilterList.add(qFilter2);

											// 是否启用辅助属性
											MaterialHelper.isUseAuxpty(material);
											DynamicObject replace = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(bom,
													"replaceno");
											Long replacepk = 0L;
											if (replace != null) {
												replacepk = Long.parseLong(replace.getPkValue().toString());
											}
											QFilter reqFilter = new QFilter("replaceno", "=", replacepk);
											qFilterList.add(reqFilter);

											DynamicObject wbs = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(bom,
													"wbs");
											Long wbsPk = 0L;
											if (wbs != null) {
												wbsPk = Long.parseLong(wbs.getPkValue().toString());
											}
											QFilter wbsFilter = new QFilter("wbs", "=", wbsPk);
											qFilterList.add(wbsFilter);

											DynamicObject auxpty = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(bom,
													"auxproperty");
											long auxptyId = auxpty==null?0	:auxpty.getLong("id");
											QFilter auxpFilter = new QFilter("auxproperty", "=", auxptyId);
											qFilterList.add(auxpFilter);


											// The query returns each match's number and create-org
											// name, aliased orgName for the message.
											if (StringUtils.isNotBlank(entityKey) && !qFilterList.isEmpty()) {


												DynamicObjectCollection exists = null;
												// 工程变更BOM仅在初始版本时校验重复
												if ("pdm_ecobom".equals(entityKey)){
													// For a pdm_ecobom without an initial-version entry
													// the collection stays empty, so no error is raised.
													exists = new DynamicObjectCollection();
													if (this.isEcoInitVersion(bom)){
														exists = QueryServiceHelper.query(entityKey, "id,number,createorg.name orgName",
																qFilterList.toArray(new QFilter[qFilterList.size()]));
													}
												}else {
													exists = QueryServiceHelper.query(entityKey, "id,number,createorg.name orgName",
															qFilterList.toArray(new QFilter[qFilterList.size()]));
												}


												StringBuilder error = new StringBuilder();
												StringBuilder msg = new StringBuilder();
												// The message is a template with %1$s for the create
												// org name and %2$s for the matches. For purpose C,
												// the configured-code fragment is formatted at once
												// with quote marks, so its placeholders are used
												// before the final format.
												if("pdm_ecobom".equals(entityKey)){
													msg.append(ResManager.loadKDString("失败：工程变更单为初始版本时,", "BOMSubmitValidator_61", "bd-sbd-opplugin"));
												}else {
													msg.append(ResManager.loadKDString("失败：", "BOMSubmitValidator_62", "bd-sbd-opplugin"));
												}
												msg.append(ResManager.loadKDString("在使用组织“%1$s”下存在“产品编码”、“BOM类型”、“版本号”、“WBS”、“替代号”、“辅助属性”",
														"BOMSaveValidator_17", "bd-mpdm-opplugin"));
												if ("C".equals(purpose)) {
													msg.append(String.format(ResManager.loadKDString("%1$s配置号%2$s",
															"BOMSaveValidator_19", "bd-mpdm-opplugin"), "、“", "”"));
												}
												msg.append(ResManager.loadKDString("相同的BOM数据“%2$s”，请至少修改一项。",
														"BOMSaveValidator_18", "bd-mpdm-opplugin"));
												// Matches are joined as number(orgName) with 、
												// between them; for example, two matches give
												// N1(O1)、N2(O2).
												for (DynamicObject o : exists) {
													if (error.length() > 0) {
														error.append("、");
													}
													error.append(
															String.format("%1$s(%2$s)", o.getString("number"), o.getString("orgName")));
												}
												if (error.length() > 0) {
													this.addErrorMessage(obj,
															String.format(msg.toString(), DynamicObjDataUtil.getDynamicObjectStringData(createOrg, "name"),
																	error.toString()));
												}
											}
										}
									}
								}
							}
						}
					}
				} finally {
					// Clearing in finally means the cached lookups are removed even when a check
					// throws.
					if (isUseBomOrgFilterCache) {
						BomUtils.removeBomOrgFilterCeche();
					}
					if (isUseBomCtrlStrategyCache) {
						BomUtils.removeBomCtrlStrategyCeche();
					}
				}

			}
		}
	}
	// 判断工程变更单是否存在版本控制为D（初始版本）的分录
	private boolean isEcoInitVersion(DynamicObject bom){
		boolean isExists = false;
		StringBuilder querySql = new StringBuilder();
		querySql.append("select fentryid from t_pdm_bomecopentry where fecobomid  = ? and fentryversioncontrol  = 'D' ");
		// The only bound parameter is the BOM primary key, matched against fecobomid.
		DataSet ds = DB.queryDataSet(BOMSaveValidator.class.getName() + "_isEcoInitVersion", scmDBRoute,
				querySql.toString(), new Object[] { bom.getPkValue() });
		try {
			// Any row at all makes the result true; the data set is closed in finally even if
			// iteration fails.
			for (Row row : ds) {
				isExists = true;
			}
		} finally {
			if (ds != null) {
				ds.close();
			}
		}
		return isExists;
	}
}
