package ixrarex.swing.admin.tags;

import ixrarex.entities.Tag;

import java.awt.datatransfer.DataFlavor;

/**
 * TagFlavor allows tags to be used when dragging and dropping between components
 */
public class TagFlavor extends DataFlavor {

	public TagFlavor() {
		// Local object reference MIME type; the data is only passed within this JVM.
		super(Tag.class, "application/x-java-jvm-local-objectref;class=IdList");
	}

	@Override
	public boolean equals(Object o) {
		// Requires the TagFlavor subtype, so a plain DataFlavor with the same MIME type does not
		// match.
		return super.equals(o) && o instanceof TagFlavor;
	}

	@Override
	public boolean equals(DataFlavor that) {
		return super.equals(that) && that instanceof TagFlavor;
	}

	@Override
	public int hashCode() {
		// Hashes on the presentable name, which is the same for every TagFlavor, so all TagFlavor
		// instances hash alike.
		return getHumanPresentableName().hashCode();
	}
}
