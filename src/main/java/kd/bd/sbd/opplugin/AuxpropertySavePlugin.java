/*
 * Save plugin for auxiliary property records. It first registers a uniqueness validator. Then,
 * before the save transaction, it trims each record's number and its name in the current, zh_CN,
 * zh_TW and en locales. For records with manuallyvaltype "1" and no length, it also fills in a
 * default length and the matching serialized data type.
 */
package kd.bd.sbd.opplugin;

import java.util.HashMap;
import java.util.Map;

import kd.bd.sbd.validator.AuxPropUniqueValidator;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;

public class AuxpropertySavePlugin extends AbstractOperationServicePlugIn {

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		
		e.addValidator(new AuxPropUniqueValidator());
	}
	
	@Override
	public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
		super.beforeExecuteOperationTransaction(e);
		
		for (DynamicObject auxproperty : e.getDataEntities()) {
			// Trimming happens before the transaction, so the saved number has no surrounding
			// spaces; for example " A01 " is stored as "A01".
			auxproperty.set("number", auxproperty.getString("number").trim());
			ILocaleString localeString = auxproperty.getLocaleString("name");
			// Each locale value is trimmed only when present, because calling trim on a missing
			// translation would throw; a null value stays null.
			if (null != localeString.getLocaleValue()) {
				localeString.setLocaleValue(localeString.getLocaleValue().trim());
			}
			
			if (null != localeString.getLocaleValue_zh_CN()) {
				localeString.setLocaleValue_zh_CN(localeString.getLocaleValue_zh_CN().trim());
			}
			if (null != localeString.getLocaleValue_zh_TW()) {
				localeString.setLocaleValue_zh_TW(localeString.getLocaleValue_zh_TW().trim());
			}
			if (null != localeString.getLocaleValue_en()) {
				localeString.setLocaleValue_en(localeString.getLocaleValue_en().trim());
			}
			auxproperty.set("name", localeString);	
			
			/**
			 * 如果数据类型为文本并且没有设置长度则默认长度为255
			 */
			final String manuallyValType = auxproperty.getString("manuallyvaltype");
			final Long dataMaxLen = auxproperty.getLong("datamaxlen");			
			if("1".equals(manuallyValType) && dataMaxLen == 0) {
				auxproperty.set("datamaxlen", 255L);
				// The serialized type copies the length just set, giving for example {type:
				// varchar, length: 255}, so manuallydatatype and datamaxlen agree.
				final Map<String, Object> dataTypeVal = new HashMap<>(4);
				dataTypeVal.put("type","varchar");
				dataTypeVal.put("length",auxproperty.get("datamaxlen"));
				auxproperty.set("manuallydatatype",SerializationUtils.toJsonString(dataTypeVal));
			}
		}
	}
}
