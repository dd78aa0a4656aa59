package ga.view.config;

import java.util.HashMap;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * The attributes of one "setting" element, and the text of its child elements, by name.
 */
public class GASettings extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;

	public GASettings(Element settingElement) {
		for (Object o : settingElement.getAttributes()) {
			put(((Attribute) o).getName(), ((Attribute) o).getValue());
		}
		// Children are put after attributes, so child text replaces an attribute of the same name.
		for (Object o : settingElement.getChildren()) {
			put(((Element) o).getName(), ((Element) o).getTextTrim());
		}
	}
}
