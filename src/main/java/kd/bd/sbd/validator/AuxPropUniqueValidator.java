/*
 * Checks a batch with one query: it trims every row's number, loads the id and number of each
 * stored row that has one of those numbers, then walks the rows in order. For each row it checks
 * the numbers seen earlier in the batch and the query result.
 */
package kd.bd.sbd.validator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 辅助属性编码唯一性校验：编码去掉首尾空格后，不能与已保存的其他辅助属性或同批次的其他行重复
 */
public class AuxPropUniqueValidator extends AbstractValidator {

	@Override
	public void validate() {
		ExtendedDataEntity[] objs = this.getDataEntities();
		if (objs == null || objs.length == 0) {
			return;
		}
		List<String> numbers = new ArrayList<>(objs.length);
		for (ExtendedDataEntity obj : objs) {
			numbers.add(getTrimNumber(obj.getDataEntity()));
		}
		// The entity name is taken from the first row, so all rows are queried as one entity.
		String entityKey = objs[0].getDataEntity().getDataEntityType().getName();
		QFilter[] filters = { new QFilter("number", "in", numbers) };
		List<DynamicObject> exists = QueryServiceHelper.query(entityKey, "id,number", filters);
		Set<String> batchNumbers = new HashSet<>(objs.length);
		for (ExtendedDataEntity obj : objs) {
			DynamicObject auxproperty = obj.getDataEntity();
			String number = getTrimNumber(auxproperty);
			// The first row with a given number passes, and each later row with the same number in
			// the batch is flagged. For example, "size" passes and then "size " is flagged.
			boolean isRepeat = !batchNumbers.add(number);
			for (DynamicObject exist : exists) {
				// A stored row with the same id is not counted, so re-saving a stored row does not
				// clash with itself.
				isRepeat |= number.equals(exist.getString("number")) && exist.getLong("id") != auxproperty.getLong("id");
			}
			if (isRepeat) {
				this.addErrorMessage(obj, String.format(
						ResManager.loadKDString("编码“%s”已存在，请修改。", "AuxPropUniqueValidator_0", "bd-sbd-opplugin"), number));
			}
		}
	}

	private String getTrimNumber(DynamicObject auxproperty) {
		String number = auxproperty.getString("number");
		// A null number is handled here instead of failing in trim or equals.
		return number == null ? "" : number.trim();
	}
}
