package ixrarex.swing.admin.tags;

import ixrarex.entities.Tag;

import java.awt.datatransfer.Transferable;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * TagTransferHandler is a simple drag handler that will enable the tags selected in a tree to be used elsewhere
 */
public class TagTransferHandler extends TransferHandler {

	private final TagTree tree;

	public TagTransferHandler(final TagTree tree) {
		super();
		this.tree = tree;
	}

	@Override
	protected Transferable createTransferable(JComponent component) {
		// Each drag carries the Tag leaves selected in the tree; type headers are left out.
		List<Tag> selection = tree.getSelectedTags();
		if (!selection.isEmpty()) {
			return new TagTransferable(selection);
		}
		return null;
	}

	@Override
	public int getSourceActions(JComponent c) {
		// Copy only: dragging tags out of the tree never removes them from it.
		return COPY;
	}
}
