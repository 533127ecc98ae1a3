// Stand-in for the host platform: a filter on stored records, with "=", "!=" and "in".
package kd.bos.orm.query;

import java.util.Collection;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

public class QFilter {
	private final String property;
	private final String cp;
	private final Object value;

	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.cp = cp;
		this.value = value;
	}

	public boolean test(DynamicObject row) {
		Object actual = DataStore.value(row, property);
		switch (cp) {
		case "=":
			return same(actual, value);
		case "!=":
			return !same(actual, value);
		case "in":
			return ((Collection<?>) value).stream().anyMatch(v -> same(actual, v));
		// Any other operator throws here, while the platform's QFilter also accepts others, such
		// as ">" and "like".
		default:
			throw new UnsupportedOperationException(cp);
		}
	}

	private static boolean same(Object actual, Object expected) {
		if (expected instanceof DynamicObject) {
			expected = ((DynamicObject) expected).getPkValue();
		}
		if (actual instanceof Number && expected instanceof Number) {
			return ((Number) actual).longValue() == ((Number) expected).longValue();
		}
		return Objects.equals(actual, expected);
	}
}
