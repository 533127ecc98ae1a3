// Stand-in for the host platform: ids, and SQL on an in-memory H2 database per route whose tables come from the
// project's resource db/<route>.sql.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;

public class DB {
	private static final AtomicLong LAST_ID = new AtomicLong(100000L);

	/**
	 * The table is ignored: one counter serves all tables and restarts at 100001 with each JVM,
	 * unlike the platform, whose ids stay unique across restarts.
	 */
	public static long[] genLongIds(String table, int count) {
		long[] ids = new long[count];
		for (int i = 0; i < count; i++) {
			ids[i] = LAST_ID.incrementAndGet();
		}
		return ids;
	}

	public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
		String url = "jdbc:h2:mem:" + route.getRouteKey() + ";DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:db/"
				+ route.getRouteKey() + ".sql'";
		try (Connection connection = DriverManager.getConnection(url);
				PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				statement.setObject(i + 1, params[i]);
			}
			List<Row> rows = new ArrayList<>();
			try (ResultSet result = statement.executeQuery()) {
				while (result.next()) {
					Object[] values = new Object[result.getMetaData().getColumnCount()];
					for (int i = 0; i < values.length; i++) {
						values[i] = result.getObject(i + 1);
					}
					rows.add(new Row(values));
				}
			}
			return new DataSet(rows);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
