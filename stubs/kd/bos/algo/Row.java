// Stand-in for the host platform: one row of a query's result.
package kd.bos.algo;

public class Row {
	private final Object[] values;

	public Row(Object[] values) {
		this.values = values;
	}
}
