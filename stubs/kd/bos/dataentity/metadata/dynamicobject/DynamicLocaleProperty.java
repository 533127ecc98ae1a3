// Stand-in for the host platform: a text field with a value per language.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicLocaleProperty extends DynamicProperty {
	public DynamicLocaleProperty(String name) {
		super(name);
	}
}
