/*
 * Fills in a missing version on each BOM during the submit operation and does nothing for any
 * other operation. For each entity, createBomVersion skips change-order BOMs (entity type
 * pdm_ecobom) and BOMs without a material. It also skips BOMs that already have a version.
 * Otherwise it creates a version through BOMVersionUtil when the material enables material
 * versions or the BOM type is versioned. One set of new version ids is shared across the whole
 * batch. A failure is logged and reported against that entity only, and the loop goes on to the
 * next one.
 */
package kd.bd.sbd.opplugin.pdm.mftbom;

import java.util.HashSet;
import java.util.Set;

import kd.bd.sbd.utils.BOMVersionUtil;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BOMSetVersionValueValidator extends AbstractValidator {
	private final static Log log = LogFactory.getLog(BOMSetVersionValueValidator.class);

	@Override
	public void validate() {

		String operate = this.getOperateKey();
		ExtendedDataEntity[] objs = this.getDataEntities();
		if(objs == null || objs.length <= 0){
			return;
		}

		// The operate key is compared case-insensitively, so "SUBMIT" also triggers version
		// creation.
		if("submit".equalsIgnoreCase(operate)){
			// Shared by every entity in this call; each version created is added before the next
			// entity is handled.
			Set<Long> unVersionIdSet = new HashSet<>(16);
			for(ExtendedDataEntity obj : objs){
				try{
					this.createBomVersion(obj.getDataEntity(), unVersionIdSet);
				}catch(Exception e){
					log.error(e);
					this.addErrorMessage(obj, e.getMessage());
				}
			}
		}
	}

	/**
	 * 是否变更单
	 */
	public boolean isEcoBom(DynamicObject bom){
		return "pdm_ecobom".equals(bom.getDataEntityType().getName());
	}

	private boolean isVersionType(DynamicObject type) {
		String isVersionField = "isversion";
		if(!type.containsProperty(isVersionField)){
			// If the loaded type lacks "isversion", it is reloaded from cache with only that
			// field, so the check works whatever fields were prepared.
			type = BusinessDataServiceHelper.loadSingleFromCache(type.getPkValue(), type.getDataEntityType().getName(), isVersionField);
		}
		return type.getBoolean(isVersionField);
	}

	/**
	 * 获取料品
	 */
	private DynamicObject getMateria(DynamicObject bom) {
		DynamicObject material = bom.getDynamicObject("material");
		if(material != null){
			Object masterId = material.get("masterid");
			// When masterid is loaded as an object, the master material is used; otherwise the
			// BOM's own material is returned.
			if(masterId instanceof DynamicObject){
				return (DynamicObject) masterId;
			}
		}
		return material;
	}


	/**
	 * 变更单 不参与版本生成
	 * 版本为空时，物料启用物料版本为true,
	 * 或者 bom类型启用版本，则生成版本
	 */
	public void createBomVersion(DynamicObject dataEntity, Set<Long> unVersionIdSet) {
		if(isEcoBom(dataEntity)){
			return;
		}

		DynamicObject material = this.getMateria(dataEntity);
		if(material == null){
			return;
		}

		DynamicObject type = dataEntity.getDynamicObject("type");
		DynamicObject version = dataEntity.getDynamicObject("version");

		if(version == null){
			if(material != null && (material.getBoolean("isenablematerialversion") || isVersionType(type))){
				DynamicObject newVersion = BOMVersionUtil.createAndGetBomVersion(dataEntity, true, unVersionIdSet);
				// The result is stored even when it is null, leaving the version empty.
				dataEntity.set("version", newVersion);

				if(newVersion != null){
					unVersionIdSet.add((Long)newVersion.getPkValue());
				}
			}
		} 
		
		
	}
}
