// Stand-in for the host platform: the fields that an operation plug-in asks the host to load.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

public class PreparePropertysEventArgs {
	private final List<String> fieldKeys = new ArrayList<>();

	public List<String> getFieldKeys() {
		return fieldKeys;
	}
}
