/*
 * Batch import plugin that checks imported rows against existing material master data before the
 * standard save. save opens a trace span, returns null for an empty batch, and otherwise runs
 * beforeImportBill. beforeImportBill removes rejected rows from the same list that super.save then
 * receives. A row fails if its material number matches no loaded material, if the material is
 * disabled, if the row has no create organization, or if its organization differs from the
 * material's and the control-strategy or status test also fails. Only masterid and createorg are
 * offered as override fields.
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
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;

public class InspectCfgImportOp extends BatchImportPlugin {

    @Override
    public List<ComboItem> getOverrideFieldsConfig() {
        List<ComboItem> list = super.getOverrideFieldsConfig();
        ArrayList<ComboItem> newList = new ArrayList<>(list.size());

        for (ComboItem c : list) {
            if (!"masterid".equals(c.getValue()) && !"createorg".equals(c.getValue()))
                continue;
            newList.add(c);
        }
        return newList;
    }

    @Override
    protected ApiResult save(List<ImportBillData> rowdatas, ImportLogger logger) {
        try (TraceSpan span = Tracer.create("InspectCfgImportOp", "beforeImportBill")) {
            // An empty batch returns null without calling beforeImportBill or super.save.
            if (rowdatas.isEmpty())
                return null;
            beforeImportBill(rowdatas, logger);
        }
        return super.save(rowdatas, logger);
    }

    private void beforeImportBill(List<ImportBillData> rowDatas, ImportLogger logger) {
        List<String> materialNumberList = new ArrayList<>(rowDatas.size());
        JSONObject jsonData = null;
        for (ImportBillData rowData : rowDatas) {// 收集导入的物料编码
            // A null row, or a row without masterid, contributes an empty number that matches no
            // material, so one bulk query serves the whole batch.
            jsonData = rowData == null ? new JSONObject() : rowData.getData();
            JSONObject material = jsonData.getJSONObject("masterid");
            String materialNumber = material == null ? "" : material.getString("number");
            materialNumberList.add(materialNumber);
        }
        QFilter[] filter = {new QFilter("number", "in", materialNumberList)};
        Map<Object, DynamicObject> materialMap =
            BusinessDataServiceHelper.loadFromCache("bd_material", "status,enable,createorg,ctrlstrategy", filter);
        // Re-keys the loaded materials by number so each row can be matched with one map lookup;
        // if two materials share a number, the later one wins.
        Map<Object, DynamicObject> materialNumberMap = new HashMap<>(materialMap.size());
        for (DynamicObject material : materialMap.values()) {
            String materialNumber = material.getString("number");
            materialNumberMap.put(materialNumber, material);
        }
        // 错误log
        Map<Integer, String> errMsgLog = new HashMap<>(rowDatas.size());
        // Removing through the iterator edits the caller's list in place, which is how rejected
        // rows are kept out of super.save; null rows are left in the list.
        Iterator<ImportBillData> rowDataIterator = rowDatas.iterator();
        while (rowDataIterator.hasNext()) {
            ImportBillData billData = rowDataIterator.next();
            if (billData == null) { // 空行
                continue;
            }
            jsonData = billData.getData();
            JSONObject importMaterial = jsonData.getJSONObject("masterid");
            String materialNumber = importMaterial == null ? "" : importMaterial.getString("number");
            DynamicObject material = materialNumberMap.get(materialNumber);
            int errMsgRowIndex = billData.getStartIndex();
            // The checks run in a fixed order, and each failure removes the row before the next
            // check, so a row gets at most one failure message: the first that applies.
            if (material == null) {
                errMsgLog.put(errMsgRowIndex, materialNumber);
                logger
                    .log(errMsgRowIndex,
                        ResManager.loadKDString("导入的物料数据不存在，引入失败。", "InspectCfgImportOp_0", "bd-sbd-opplugin"))
                    .fail();
                rowDataIterator.remove();
                continue;
            }

            // 根据创建组织校验，导入的数据必须是从导入的组织新建的数据
            JSONObject createorgObj = jsonData.getJSONObject("createorg");
            DynamicObject createorg = material.getDynamicObject("createorg");
            if (material.getInt("enable") == 0) {// 0-禁用，1-启用
                errMsgLog.put(errMsgRowIndex, materialNumber);
                logger
                    .log(errMsgRowIndex,
                        ResManager.loadKDString("导入的物料数据，不允许使用状态为禁用，当前数据不符合要求，引入失败。",
                            "InspectCfgImportOp_2", "bd-sbd-opplugin"))
                    .fail();
                rowDataIterator.remove();
                continue;
            }
            if (createorgObj == null) {
                errMsgLog.put(errMsgRowIndex, materialNumber);
                logger
                    .log(errMsgRowIndex,
                        ResManager.loadKDString("导入的数据未传入创建组织引入失败。", "InspectCfgImportOp_1",
                            "bd-sbd-opplugin"))
                    .fail();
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
                    logger
                        .log(errMsgRowIndex,
                            ResManager.loadKDString("导入的物料数据，数据状态必须是已审核，当前数据不符合要求，引入失败。",
                                "InspectCfgImportOp_3", "bd-sbd-opplugin"))
                        .fail();
                    rowDataIterator.remove();
                }
            }
        }
    }
}
