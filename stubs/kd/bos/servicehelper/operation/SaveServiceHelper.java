// Stand-in for the host platform: stores a copy of each record, giving a new one its id first.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.DataStore;

public class SaveServiceHelper {

	public static DynamicObject[] save(DynamicObject[] rows) {
		for (DynamicObject row : rows) {
			if (row.getLong("id") == 0L) {
				row.set("id", DB.genLongIds(row.getDataEntityType().getName(), 1)[0]);
			}
			DataStore.table(row.getDataEntityType().getName()).put(row.getPkValue(), DataStore.copy(row));
		}
		return rows;
	}
}
