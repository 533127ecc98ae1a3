// Stand-in for the host platform: a plain field.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {
	private final String name;

	public DynamicProperty(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}
}
