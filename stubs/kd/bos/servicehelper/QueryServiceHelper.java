// Stand-in for the host platform: flat rows of stored records for a select list such as "id,createorg.name orgName".
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

	public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
		String[] fields = selectFields.split(",");
		DynamicObjectType type = new DynamicObjectType(entity);
		for (int i = 0; i < fields.length; i++) {
			fields[i] = fields[i].trim();
			String[] pathAndAlias = fields[i].split("\\s+");
			type.getProperties().add(new DynamicProperty(pathAndAlias[pathAndAlias.length - 1]));
		}
		DynamicObjectCollection rows = new DynamicObjectCollection(type);
		for (DynamicObject record : DataStore.find(entity, filters)) {
			DynamicObject row = rows.addNew();
			for (int i = 0; i < fields.length; i++) {
				row.set(type.getProperties().get(i).getName(), DataStore.value(record, fields[i].split("\\s+")[0]));
			}
		}
		return rows;
	}
}
