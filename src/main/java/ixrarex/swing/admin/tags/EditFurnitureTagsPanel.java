/*
 * Lets a user build a sorted, duplicate-free list of tags. Tags are picked from a TagTree on the
 * left and shown in a JXList on the right, with move buttons between the two and a tag-creation
 * button below. Every inner action, listener and list model reads or edits the one shared
 * tagsToAdd list, and after each edit it calls fireListChanged so the JXList redraws. Tags come in
 * through >>, a double-click in the tree, or a TagFlavor drop on the list. They go out through <<,
 * a double-click in the list, or a drag from the list. New tags are checked against the tree's
 * cached tags, saved through FurnDBManager, and then the tree is asked to reload.
 */
package ixrarex.swing.admin.tags;

import ixrarex.entities.Tag;
import ixrarex.entities.TagType;
import ixrarex.furndb.FurnDBManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXList;
import org.jdesktop.swingx.renderer.DefaultListRenderer;

public class EditFurnitureTagsPanel extends JPanel {

	private static final Logger LOGGER = Logger.getLogger(EditFurnitureTagsPanel.class.getName());
	/**
	 * The one source of the chosen tags; TagListModel reads it directly, so any change here needs
	 * a fireListChanged call to reach the screen.
	 */
	private final List<Tag> tagsToAdd = new ArrayList<Tag>();
	private final JXList tagList;
	private final TagTree tagTree;

	/**
	 * Lays out a grid: the tree in column 0 and the list in column 2 each span rows 0-1, the two
	 * move buttons share column 1, and the create button sits in row 2.
	 */
	public EditFurnitureTagsPanel() {
		this.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(10, 10, 10, 5);
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 1;
		constraints.weighty = 1;
		// Spanning two rows lets the two buttons in column 1 stack beside the tree.
		constraints.gridheight = 2;
		constraints.fill = GridBagConstraints.BOTH;
		tagTree = new TagTree();
		tagTree.addMouseListener(new AddTagMouseListener());
		JScrollPane scrollPane = new JScrollPane(tagTree);
		scrollPane.setPreferredSize(new Dimension(150, 500));
		this.add(scrollPane, constraints);
		constraints.insets = new Insets(10, 5, 10, 5);
		constraints.gridx++;
		constraints.weightx = 0;
		constraints.weighty = 1;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.NONE;
		// Anchoring >> to the bottom of row 0 and << to the top of row 1 keeps the pair together
		// at the vertical middle.
		constraints.anchor = GridBagConstraints.SOUTH;
		this.add(new JButton(new ActionAddTag()), constraints);
		constraints.gridy++;
		constraints.anchor = GridBagConstraints.NORTH;
		this.add(new JButton(new ActionRemoveTag()), constraints);
		constraints.insets = new Insets(10, 5, 10, 10);
		constraints.gridy = 0;
		constraints.gridx++;
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.gridheight = 2;
		constraints.fill = GridBagConstraints.BOTH;
		tagList = new JXList(new TagListModel());
		// The list uses the inner move-style handler declared below, not the copy-only handler the
		// tree installs on itself.
		tagList.setTransferHandler(new TagTransferHandler());
		tagList.setCellRenderer(new TagListRenderer());
		tagList.setDragEnabled(true);
		tagList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		tagList.addMouseListener(new RemoveTagMouseListener());
		scrollPane = new JScrollPane(tagList);
		scrollPane.setPreferredSize(new Dimension(150, 500));
		this.add(scrollPane, constraints);
		constraints.insets = new Insets(10, 5, 10, 10);
		constraints.gridx = 0;
		// Row 2 lies below both scroll panes, which cover rows 0 and 1.
		constraints.gridy += 2;
		constraints.weightx = 0;
		constraints.weighty = 0;
		constraints.gridheight = 2;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		this.add(new JButton(new ActionCreateTag()), constraints);
	}

	/**
	 * Returns the live list, not a copy, so edits by the caller change the panel's contents.
	 */
	public List<Tag> getSelectedTags() {
		return tagsToAdd;
	}

	/**
	 * Skips tags already present (by equals), then sorts by Tag's natural order; e.g. [A, C] plus
	 * [C, B] becomes [A, C, B], then [A, B, C]. It does not refresh the view; callers must call
	 * fireListChanged.
	 */
	public void addTags(List<Tag> tags) {
		for (Tag t : tags) {
			if (!tagsToAdd.contains(t)) {
				tagsToAdd.add(t);
			}
		}
		Collections.sort(tagsToAdd);
	}

	/**
	 * Removes one match per given tag and ignores tags not in the list; like addTags, it leaves
	 * the refresh to the caller.
	 */
	public void removeTags(List<Tag> tags) {
		for (Tag t : tags) {
			tagsToAdd.remove(t);
		}
	}

	private class ActionRemoveTag extends AbstractAction {

		public ActionRemoveTag() {
			super("<<");
			this.putValue(SHORT_DESCRIPTION, "Remove the selected tags from the list");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// removeAll matches the selected values by equals, so each copy of a selected tag
			// goes.
			tagsToAdd.removeAll(Arrays.asList(tagList.getSelectedValues()));
			tagList.clearSelection();
			// The model refresh is queued to run after this event handler returns.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					((TagListModel) tagList.getModel()).fireListChanged();
				}
			});
		}
	}

	private class AddTagMouseListener extends MouseAdapter {

		@Override
		public void mouseClicked(MouseEvent e) {
			// Only a left-button double-click adds; a single click just changes the tree
			// selection.
			if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
				addTags(tagTree.getSelectedTags());
				Collections.sort(tagsToAdd);
				((TagListModel) tagList.getModel()).fireListChanged();
			}
		}
	}

	private class RemoveTagMouseListener extends MouseAdapter {

		@Override
		public void mouseClicked(MouseEvent e) {
			if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
				tagsToAdd.removeAll(Arrays.asList(tagList.getSelectedValues()));
				tagList.clearSelection();
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						((TagListModel) tagList.getModel()).fireListChanged();
					}
				});
			}
		}
	}

	private class ActionAddTag extends AbstractAction {

		public ActionAddTag() {
			super(">>");
			this.putValue(SHORT_DESCRIPTION, "Add the selected tags to the list");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			addTags(tagTree.getSelectedTags());
			Collections.sort(tagsToAdd);
			((TagListModel) tagList.getModel()).fireListChanged();
		}
	}

	private class ActionCreateTag extends AbstractAction {

		public ActionCreateTag() {
			super("Create Tag...");
			this.putValue(SHORT_DESCRIPTION, "Create a new tag");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Get the tree selection, then attempt to determine the TagType
			// based on this
			TreePath tp = tagTree.getSelectionModel().getSelectionPath();
			Object o = null;
			if (tp != null) {
				o = tp.getLastPathComponent();
			}
			TagType type = null;
			// A tag node gives its tag's type and a type node gives its own type; no selection or
			// any other node leaves type null, so the pane keeps the combo box's default.
			if (o instanceof TagTree.TagNode) {
				type = ((TagTree.TagNode) o).getTag().getType();
			} else if (o instanceof TagTree.TagTypeNode) {
				type = ((TagTree.TagTypeNode) o).getType();
			}
			// Present tag creation popup
			TagCreationPane tcp = new TagCreationPane(type);
			int n = JOptionPane.showConfirmDialog(null, tcp, "Create Tag", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
			if (n == JOptionPane.OK_OPTION) {
				// Ensure a name has been given
				Tag tag = tcp.getTag();
				// getTag returns null when the name field is empty.
				if (tag == null) {
					JOptionPane.showMessageDialog(EditFurnitureTagsPanel.this, "Tag cannot be created without a name", "Error",
							JOptionPane.ERROR_MESSAGE);
					return;
				}
				// Ensure the tag doesn't exist already
				for (Tag t : tagTree.getAllTags()) {
					if (t.equals(tag)) {
						JOptionPane.showMessageDialog(EditFurnitureTagsPanel.this, "This tag already exists", "Error", JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
				// Save the new tag
				FurnDBManager.getInstance().saveTag(tag);
				// Resynchronize the local tag list
				tagTree.update();
			}
		}
	}

	private class TagListModel extends AbstractListModel {

		/**
		 * The model has no list of its own, so this is the only way edits to tagsToAdd get
		 * announced to the JXList.
		 */
		public void fireListChanged() {
			fireContentsChanged(this, 0, Math.min(tagsToAdd.size() - 1, 0));
		}

		@Override
		public Object getElementAt(int index) {
			// An index past the end returns null instead of throwing.
			return index < getSize() ? tagsToAdd.get(index) : null;
		}

		@Override
		public int getSize() {
			return tagsToAdd.size();
		}
	}

	private static class TagListRenderer extends DefaultListRenderer {

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			// Every element of this model comes from tagsToAdd, so the value is cast straight to
			// Tag.
			Tag t = (Tag) value;
			return super.getListCellRendererComponent(list, t.toString(), index, isSelected, cellHasFocus);
		}
	}

	/**
	 * TagTransferHandler moves tags out of the list by dragging and accepts tags dropped onto the list
	 */
	private class TagTransferHandler extends TransferHandler {

		public TagTransferHandler() {
			super();
		}

		@Override
		protected Transferable createTransferable(JComponent component) {
			List<Tag> selection = new ArrayList<Tag>();
			for (Object o : tagList.getSelectedValues()) {
				if (o instanceof Tag) {
					selection.add((Tag) o);
				}
			}
			// Remove the dragged tags from the list
			tagsToAdd.removeAll(selection);
			((TagListModel) tagList.getModel()).fireListChanged();
			if (!selection.isEmpty()) {
				return new TagTransferable(selection);
			}
			return null;
		}

		@Override
		public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
			for (DataFlavor df : transferFlavors) {
				// TagFlavor.equals requires the other flavor to be a TagFlavor too, so a new
				// instance is enough for the comparison.
				if (df.equals(new TagFlavor())) {
					return true;
				}
			}
			return false;
		}

		@Override
		public boolean importData(JComponent comp, Transferable trans) {
			try {
				// The cast is unchecked. Any exception from reading or adding the data is caught
				// below, logged, and turned into a rejected drop.
				List<Tag> tags = (List<Tag>) trans.getTransferData(new TagFlavor());
				// addTags drops duplicates, so a tag dropped while it is already listed keeps a
				// single entry.
				addTags(tags);
				((TagListModel) tagList.getModel()).fireListChanged();
				return true;
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Failed to add tags", e);
			}
			return false;
		}

		@Override
		public int getSourceActions(JComponent c) {
			// Exporting as a move matches createTransferable, which removes the dragged tags from
			// the list.
			return MOVE;
		}
	}

	/**
	 * TagCreationPane is a custom component that can be used to create a tag. Currently a combobox specifying the type and a text field for the name are the components
	 */
	private static class TagCreationPane extends JPanel {

		private final TagComboBox comboBox;
		private final JTextField tagNameField;

		/**
		 * A null type leaves the combo box on its first, highest-ranked entry and skips the focus
		 * request. Otherwise the type is selected later on the event thread, and the focus request
		 * is queued from inside that task, so it runs after the selection.
		 */
		public TagCreationPane(final TagType type) {
			this.setLayout(new GridBagLayout());
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.insets = new Insets(10, 10, 10, 5);
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.weightx = 0;
			constraints.weighty = 0;
			constraints.fill = GridBagConstraints.NONE;
			comboBox = new TagComboBox();
			if (type != null) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						comboBox.setSelectedItem(type);
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								tagNameField.requestFocusInWindow();
							}
						});
					}
				});
			}
			this.add(comboBox, constraints);
			constraints.gridx++;
			tagNameField = new JTextField(25);
			this.add(tagNameField, constraints);
		}

		public Tag getTag() {
			String name = tagNameField.getText();
			// Only an empty name gives null; a name of spaces alone is not empty and still makes a
			// Tag.
			return name != null && !name.isEmpty() ? new Tag(comboBox.getSelectedTagType(), name) : null;
		}
	}
}
