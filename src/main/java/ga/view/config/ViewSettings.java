/*
 * Loads a list of settings entries from an XML document, building one GASettings per "setting"
 * child of the root element, in document order. The three buildFromXml overloads all funnel into
 * the stream version. It parses without validation and with external entities turned off, always
 * closes the stream, and logs and returns null when reading or parsing fails. get(name) searches
 * the entries one by one by their "name" value.
 */
package ga.view.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class ViewSettings extends ArrayList<GASettings> {

	/** The LOGGER to use. */
	private static final Logger LOGGER = Logger.getLogger(ViewSettings.class.getName());

	public ViewSettings() {
		super();
	}

	public ViewSettings(Element e) {
		this();
		parse(e);
	}

	/**
	 * The name is looked up on the classpath through the class loader, not on the file system.
	 */
	public static ViewSettings buildFromXml(String filename) {
		return buildFromXml(ViewSettings.class.getClassLoader().getResourceAsStream(filename));
	}

	/**
	 * A missing file prints its stack trace and gives null instead of throwing.
	 */
	public static ViewSettings buildFromXml(File file) {
		try {
			return buildFromXml(new FileInputStream(file));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static ViewSettings buildFromXml(InputStream is) {
		SAXBuilder builder = new SAXBuilder(false);
		// do not resolve external entities
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		try {
			Element e = builder.build(is).getRootElement();
			if (e != null) {
				return new ViewSettings(e);
			}

			// This only runs when there is no root element. Neither catch clause below handles a
			// RuntimeException, so it reaches the caller, but the finally block still closes the
			// stream first.
			throw new RuntimeException("Error parsing settings, application will not work");
		} catch (JDOMException e1) {
			LOGGER.log(Level.SEVERE, "Failed to parse file", e1);
		} catch (IOException e1) {
			LOGGER.log(Level.SEVERE, "Failed to load file", e1);
		} finally {
			// Errors on close are swallowed, so they cannot replace the result or an exception
			// already on its way out.
			try {
				is.close();
			} catch (Exception e1) {
			}
		}
		return null;
	}

	private void parse(Element e) {
		Iterator<?> it = e.getChildren("setting", e.getNamespace()).iterator();
		while (it.hasNext()) {
			Element setting = (Element) it.next();
			add(new GASettings(setting));
		}
	}

	public GASettings get(String name) {
		for (GASettings setting : this) {
			// The first match wins, so with duplicate names the later entries can never be found
			// by name.
			if (setting.get("name").equals(name)) {
				return setting;
			}
		}
		return null;
	}

	public static void main(String[] args) {
		ViewSettings vs = ViewSettings.buildFromXml("example/SimpleObjectGA.xml");
		LOGGER.info(vs.toString());
	}
}
