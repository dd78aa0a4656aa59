package ixrarex.swing.admin.tags;

import ixrarex.entities.Tag;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;
import java.util.List;

/**
 * Carries a list of tags, in a TagFlavor, within this JVM.
 */
public class TagTransferable implements Transferable {

	private final List<Tag> tags;

	public TagTransferable(List<Tag> tags) {
		// a copy, because the list the tags come from may change once the drag has started
		this.tags = new ArrayList<Tag>(tags);
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		// A fresh TagFlavor on each call; support is tested by type, not equality, so any
		// TagFlavor instance matches.
		return new DataFlavor[] { new TagFlavor() };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return flavor instanceof TagFlavor;
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (!isDataFlavorSupported(flavor)) {
			throw new UnsupportedFlavorException(flavor);
		}
		// The copy itself is returned, so a receiver that changes it changes what later calls
		// return.
		return tags;
	}
}
