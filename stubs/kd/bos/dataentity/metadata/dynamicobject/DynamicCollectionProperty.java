// Stand-in for the host platform: an entry, a collection of rows of its own type.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicCollectionProperty extends DynamicProperty {
	private final DynamicObjectType itemType;

	public DynamicCollectionProperty(String name, DynamicObjectType itemType) {
		super(name);
		this.itemType = itemType;
	}

	public DynamicObjectType getItemType() {
		return itemType;
	}
}
