// Stand-in for the host platform: records, per row index, the messages of an import and whether the row failed.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class ImportLogger {
	private final Map<Integer, List<String>> messages = new TreeMap<>();
	private final Set<Integer> failed = new TreeSet<>();
	private int rowIndex;

	public ImportLogger log(Integer rowIndex, String message) {
		this.rowIndex = rowIndex;
		messages.computeIfAbsent(rowIndex, key -> new ArrayList<>()).add(message);
		return this;
	}

	public ImportLogger fail() {
		failed.add(rowIndex);
		return this;
	}

	public Map<Integer, List<String>> getMessages() {
		return messages;
	}

	public Set<Integer> getFailed() {
		return failed;
	}
}
