/*
 * Delete plugin that sets the ignorerefentityids option to bd_materialinvlotlog before the
 * standard validators are added.
 */
package kd.bd.sbd.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

public class MaterialInvInfoDeleteOp extends AbstractOperationServicePlugIn {
	
	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		//删除不校验批号批次日志关系表
        getOption().setVariableValue("ignorerefentityids", "bd_materialinvlotlog");  
		super.onAddValidators(e);
	}

}
