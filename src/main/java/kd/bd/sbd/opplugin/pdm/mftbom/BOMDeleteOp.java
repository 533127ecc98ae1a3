/*
 * BOM delete operation plugin that asks the framework to load the listed header fields; after the
 * transaction it adds nothing to the base behavior.
 */
package kd.bd.sbd.opplugin.pdm.mftbom;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;

/**
 * @Description BOM删除
 */
public class BOMDeleteOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Each key added here is loaded onto the data entities for this operation.
        e.getFieldKeys().add("id");
        e.getFieldKeys().add("org");
        e.getFieldKeys().add("createorg");
        e.getFieldKeys().add("number");
        e.getFieldKeys().add("status");
        e.getFieldKeys().add("enable");
        e.getFieldKeys().add("type");
        e.getFieldKeys().add("material");
        e.getFieldKeys().add("version");
    }

    /**
     *
     * 方法说明：执行操作事务后
     */
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
    }
}
