/*
 * Shows every tag grouped under one node per TagType, with types sorted by descending ranking, the
 * root hidden and all rows expanded. The constructor registers the tree as a tag listener on
 * FurnDBManager and then asks it for a full reload. The tree changes only when tagsUpdated arrives
 * with a null type. That callback, running on the event thread, replaces allTags, builds a fresh
 * node tree and installs it as the new root. Selected tag nodes can be dragged out as copies
 * through the top-level TagTransferHandler. getSelectedTags and getAllTags give the editing panel
 * the current state.
 */
package ixrarex.swing.admin.tags;

import ixrarex.entities.Tag;
import ixrarex.entities.TagType;
import ixrarex.furndb.FurnDBManager;
import ixrarex.furndb.TagUpdateListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class TagTree extends JTree implements TagUpdateListener {

	private static final Logger LOGGER = Logger.getLogger(TagTree.class.getName());
	private final TagTreeModel model = new TagTreeModel();
	/**
	 * Replaced wholesale on each full update; it stays empty until the first one arrives.
	 */
	private List<Tag> allTags = new ArrayList<Tag>();

	public TagTree() {
		super();
		this.setModel(model);
		this.setRootVisible(false);
		DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
		renderer.setOpenIcon(null);
		renderer.setClosedIcon(null);
		renderer.setLeafIcon(null);
		this.setCellRenderer(renderer);
		this.setTransferHandler(new TagTransferHandler(this));
		this.setDragEnabled(true);
		// Registering before update() lets the reload request's reply reach this tree.
		FurnDBManager.getInstance().addTagUpdateListener(this);
		update();
	}

	/**
	 * Type nodes in the selection are skipped; the result is empty when nothing is selected.
	 */
	public List<Tag> getSelectedTags() {
		List<Tag> tags = new ArrayList<Tag>();
		if (this.getSelectionPaths() != null) {
			for (TreePath tp : this.getSelectionPaths()) {
				Object o = tp.getLastPathComponent();
				if (o instanceof TagNode) {
					tags.add(((TagNode) o).getTag());
				}
			}
		}
		return tags;
	}

	public List<Tag> getAllTags() {
		return allTags;
	}

	/**
	 * A null type asks the manager for every tag type at once, which is the only case tagsUpdated
	 * acts on.
	 */
	public void update() {
		FurnDBManager.getInstance().updateTags(null);
	}

	@Override
	public void tagsUpdated(final TagType type, final List<Tag> tags) {
		// Only the full set of tags (type == null) is handled; updates for a single type are ignored
		if (type == null) {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					allTags = tags;
					// The received list is sorted in place, so the caller's list is reordered as
					// well.
					Collections.sort(allTags);
					DefaultMutableTreeNode root = new DefaultMutableTreeNode("Tags");
					// Ensure a consistent order
					TagType[] tagTypes = TagType.values();
					Arrays.sort(tagTypes, new Comparator<TagType>() {
						@Override
						public int compare(TagType o1, TagType o2) {
							return o2.getRanking() - o1.getRanking();
						}
					});
					// For each type, add the tags of that type
					for (TagType type : tagTypes) {
						TagTypeNode n = new TagTypeNode(type);
						root.add(n);
						for (Tag tag : tags) {
							// A tag lands under the node equal to its type; a tag with a null type
							// matches no node and is left out of the tree.
							if (type.equals(tag.getType())) {
								n.add(new TagNode(tag));
							}
						}
					}
					model.setRoot(root);
					model.fireTreeStructureChanged(root);
					// getRowCount grows as rows expand, so the loop also reaches rows shown by
					// earlier expansions.
					for (int i = 0; i < getRowCount(); i++) {
						expandRow(i);
					}
				}
			});
		}
	}

	public static class TagTreeModel extends DefaultTreeModel {

		public TagTreeModel() {
			super(new DefaultMutableTreeNode("Tags"));
		}

		@Override
		public DefaultMutableTreeNode getRoot() {
			return (DefaultMutableTreeNode) super.getRoot();
		}

		public void refreshAllNodes() {
			refreshNode(getRoot());
		}

		/**
		 * Fires a change for this node, then recurses depth-first into each child.
		 */
		private void refreshNode(TreeNode tn) {
			fireTreeNodesChanged(tn);
			for (int i = 0; i < tn.getChildCount(); i++) {
				refreshNode(tn.getChildAt(i));
			}
		}

		public void fireTreeStructureChanged(TreeNode node) {
			try {
				// A NullPointerException from building the path or from a listener is logged as a
				// warning and stops notice to the remaining listeners.
				TreeModelEvent event = new TreeModelEvent(this, this.getPathToRoot(node));
				for (TreeModelListener l : this.getTreeModelListeners()) {
					l.treeStructureChanged(event);
				}
			} catch (NullPointerException e) {
				LOGGER.log(Level.WARNING, "An error occured", e);
			}
		}

		public void fireTreeNodesChanged(TreeNode node) {
			try {
				TreeModelEvent event = new TreeModelEvent(this, this.getPathToRoot(node));
				for (TreeModelListener l : this.getTreeModelListeners()) {
					l.treeNodesChanged(event);
				}
			} catch (NullPointerException e) {
				LOGGER.log(Level.WARNING, "An error occured", e);
			}
		}
	}

	public static class TagTypeNode extends DefaultMutableTreeNode {

		private final TagType type;

		public TagTypeNode(TagType type) {
			this.type = type;
		}

		@Override
		public String toString() {
			// Shows the enum constant's name.
			return type.name();
		}

		public TagType getType() {
			return type;
		}
	}

	public static class TagNode extends DefaultMutableTreeNode {

		private final Tag tag;

		public TagNode(Tag tag) {
			this.tag = tag;
		}

		@Override
		public String toString() {
			// Shows only the tag's name, since the parent node already shows its type.
			return tag.getName();
		}

		public Tag getTag() {
			return tag;
		}
	}
}
