// Stand-in for the host platform: the type of a main entity, with the control strategy configured for it.
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {
	private final String ctrlStrategy;

	public MainEntityType(String name, String ctrlStrategy) {
		super(name);
		this.ctrlStrategy = ctrlStrategy;
	}

	public String getAlias() {
		return "t_" + getName();
	}

	public IDataEntityProperty findProperty(String name) {
		return getProperty(name);
	}

	public String getCtrlStrategy() {
		return ctrlStrategy;
	}
}
