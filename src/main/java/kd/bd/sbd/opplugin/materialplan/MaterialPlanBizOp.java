/*
 * Forwards material plan operations to the mpdm IMaterialPlanService and merges its results back
 * into this operation. beginOperationTransaction loads the stored mpdm_materialplan records. For
 * save or submit it copies each incoming record onto an object of that entity through setData,
 * which uses getDataId and getDynamicObjectData for basedata fields; other operations send only
 * ids. Each error the service reports becomes a validation error through buildErrMessage, and that
 * record is dropped from both the success ids and the entities passed on.
 */
package kd.bd.sbd.opplugin.materialplan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bd.sbd.business.pdm.helper.MaterialBizInfoHelper;
import kd.bd.sbd.validator.materialplan.MaterialPlanBizValidator;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * @Description 物料计划操作插件
 */
public class MaterialPlanBizOp extends AbstractOperationServicePlugIn {
    /**
     * Adds MaterialPlanBizValidator after the base class validators, so its checks run before the
     * transaction begins.
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.getValidators().add(new MaterialPlanBizValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dataArray = e.getDataEntities();
        String opetateKey = e.getOperationKey();
        // If isExtistEntity reports mpdm_materialplan as absent, the method returns at once: the
        // entities go on unchanged and the service is never called.
        boolean isExtis = MaterialBizInfoHelper.isExtistEntity("mpdm_materialplan");
        if (!isExtis) {
            return;
        }
        List<DynamicObject> successObjs = new ArrayList<>(dataArray.length);
        // Keyed by record id. Unsaved records (id 0) are left out here and only enter in the save
        // or submit branch once they get an id, so in other operations they never count as
        // successes.
        Map<Object, DynamicObject> successObjMaps = new HashMap<>(dataArray.length);
        List<Object> ids = new ArrayList<>(dataArray.length);
        for (DynamicObject data : dataArray) {
            ids.add(data.getLong("id"));
            if (data.getLong("id") != 0) {
                successObjMaps.put(data.getLong("id"), data);
            }
        }
        // 根据新的元数据，加载旧单据数据
        MainEntityType newDataType = EntityMetadataCache.getDataEntityType("mpdm_materialplan");
        // Loads stored records with the mpdm_materialplan type. An update then starts from the
        // stored record, and fields missing from the incoming type keep their stored values.
        DynamicObject[] oldDatas = BusinessDataServiceHelper.load(ids.toArray(new Object[0]), newDataType);
        Map<Object, DynamicObject> oldDataMaps = new HashMap<>(oldDatas.length);
        for (DynamicObject data : oldDatas) {
            oldDataMaps.put(data.getLong("id"), data);
        }

        if ("save".equals(opetateKey) || "submit".equals(opetateKey)) {
            List<DynamicObject> newDatas = new ArrayList<>(dataArray.length);
            int length = dataArray.length;
            // One id is reserved per incoming record, and n moves in step with dataArray, so
            // record k takes longIds[k] only when it is new.
            long[] longIds = DB.genLongIds(newDataType.getAlias(), length);
            int n = 0;
            for (DynamicObject data : dataArray) {
                DynamicObject newData = new DynamicObject(newDataType);
                Long id = longIds[n];
                Long dataId = data.getLong("id");
                if (dataId == null || dataId.equals(0L)) {
                    // 新增，则直接使用新的id
                    data.set("id", id);
                } else {
                    // 更新，根据old数据更新
                    id = dataId;
                    // If the stored record is not in the load result, a fresh object is used, so
                    // the update is built only from the incoming values.
                    newData = oldDataMaps.getOrDefault(id, new DynamicObject(newDataType));
                }
                setData(newData, data, newDataType);
                newDatas.add(newData);
                n++;
                // Re-keying by the final id adds new records to the success map. For example, a
                // new record given 1001 is stored under 1001, so a service error for 1001 can
                // remove it.
                successObjMaps.put(id, data);
            }
            OperationResult result = (OperationResult) DispatchServiceHelper.invokeBizService("bd", "mpdm",
                    "IMaterialPlanService", "saveOperation",
                    new Object[] {opetateKey, "mpdm_materialplan", newDatas.toArray(new DynamicObject[0])});
            List<IOperateInfo> allErrorOrValidateInfos = result.getAllErrorOrValidateInfo();
            for (IOperateInfo validateInfo : allErrorOrValidateInfos) {
                // Each message removes its record by primary key. A record with several messages
                // is removed once but reported once per message.
                successObjMaps.remove(validateInfo.getPkValue());
                this.operationResult.addErrorInfo(buildErrMessage(validateInfo));
            }
            this.operationResult.setSuccessPkIds(new ArrayList<>(successObjMaps.keySet()));
            successObjs.addAll(successObjMaps.values());
        } else {
            // Only ids are sent here, so field values on the incoming records are not passed to
            // the service.
            OperationResult result = (OperationResult) DispatchServiceHelper.invokeBizService("bd", "mpdm",
                    "IMaterialPlanService", "bizOperation",
                    new Object[] {opetateKey, "mpdm_materialplan", ids.toArray(new Object[0])});
            List<IOperateInfo> allErrorOrValidateInfos = result.getAllErrorOrValidateInfo();
            for (IOperateInfo validateInfo : allErrorOrValidateInfos) {
                successObjMaps.remove(validateInfo.getPkValue());
                this.operationResult.addErrorInfo(buildErrMessage(validateInfo));
            }
            successObjs.addAll(successObjMaps.values());
            this.operationResult.setSuccessPkIds(new ArrayList<>(successObjMaps.keySet()));
        }
        // Later stages see only the successful entities; if every record failed, they get an empty
        // array.
        e.setDataEntities(successObjs.toArray(new DynamicObject[successObjs.size()]));
    }

    /**
     * Builds an Error-level ValidationErrorInfo with this class name as source, the record's
     * primary key, and the service's title and message.
     */
    private OperateErrorInfo buildErrMessage(IOperateInfo validateInfo) {
        return new ValidationErrorInfo("", validateInfo.getPkValue(), 0, 0, this.getClass().getName(),
            validateInfo.getTitle(), validateInfo.getMessage(), ErrorLevel.Error);
    }

    /**
     * Copies only the properties that exist on both newDataType and the incoming record's type;
     * the others keep whatever newData already holds.
     */
    private void setData(DynamicObject newData, DynamicObject data, MainEntityType newDataType) {
        DataEntityPropertyCollection properties = newDataType.getProperties();
        MainEntityType dataEntityType = EntityMetadataCache
                .getDataEntityType(data.getDataEntityType().getName());
        for (IDataEntityProperty property : properties) {
            String name = property.getName();
            if (dataEntityType.findProperty(name) == null) {
                continue;
            }
            // 字段相同，直接赋值即可
            if (property instanceof BasedataProp) {
                // Basedata is copied only when getDataId finds an id above 0, so an empty or zero
                // reference never overwrites newData. A Long id is resolved to an object by
                // getDynamicObjectData.
                if (data.get(name) != null && getDataId(data.get(name)) > 0) {
                    BasedataProp basedataProperty = (BasedataProp)property;
                    newData.set(name, getDynamicObjectData(data.get(name), basedataProperty));
                }
            } else if (property instanceof DynamicLocaleProperty) {
                newData.set(name, data.get(name));
            } else if (property instanceof DynamicCollectionProperty) {
                // 分录则走分录赋值的逻辑
                DynamicObjectCollection entrys = data.getDynamicObjectCollection(name);
                if (entrys == null) {
                    continue;
                }
                DynamicObjectCollection newEntrys = newData.getDynamicObjectCollection(name);
                DynamicObjectType entryType = newEntrys.getDynamicObjectType();
                DataEntityPropertyCollection entryProperties = entryType.getProperties();
                DynamicObjectType oldentryType = entrys.getDynamicObjectType();
                for (DynamicObject entry : entrys) {
                    DynamicObject newEntry = newEntrys.addNew();
                    for (IDataEntityProperty entryProperty : entryProperties) {
                        String entryName = entryProperty.getName();
                        if (oldentryType.getProperty(entryName) == null) {
                            continue;
                        }
                        // Entry basedata follows the header rule (copied only with an id above 0);
                        // every other entry field is copied as is.
                        if (entryProperty instanceof BasedataProp) {
                            if (entry.get(entryName) != null && getDataId(entry.get(entryName)) > 0) {
                                BasedataProp basedataProperty = (BasedataProp)entryProperty;
                                newEntry.set(entryName, getDynamicObjectData(entry.get(entryName), basedataProperty));
                            }
                        } else {
                            newEntry.set(entryName, entry.get(entryName));
                        }
                    }
                }
            } else {
                // Any other property kind takes the incoming value as is, null included, unlike
                // basedata, which is skipped when empty.
                newData.set(name, data.get(name));
            }
        }
    }
    /**方法说明：获取动态对象数据
     */
    private DynamicObject getDynamicObjectData(Object object,BasedataProp basedataProperty) {
        // Returns a DynamicObject unchanged, loads a Long id from the cache of the property's base
        // entity, and returns null for any other type, such as a String.
        DynamicObject dodata= null;
        if(object instanceof DynamicObject){
            dodata=(DynamicObject)object;
        }else if(object instanceof Long){
            Long dataid=(Long)object;
            dodata = BusinessDataServiceHelper.loadSingleFromCache(dataid,basedataProperty.getBaseEntityId());
        }
        return dodata;
    }

    /**方法说明：根据对象获取id
     */
    public static Long getDataId(Object object) {
        // Gives 0 for null and for anything that is neither a DynamicObject nor a Long. For
        // example, Long 42 gives 42, a DynamicObject with id 42 gives 42, and Integer 42 gives 0.
        Long dataid=0L;
        if(object instanceof DynamicObject){
            DynamicObject data=(DynamicObject)object;
            dataid=data.getLong("id");
        }else if(object instanceof Long){
            dataid=(Long)object;
        }
        return dataid;
    }
}
