/*
 * Shows furniture as a grid of cells under a search bar, with buttons that act on every listed
 * furniture. Searches, refreshes and the constructor ask the FurnDBManager singleton for new ids;
 * the manager answers through the FurnitureUpdateListener callbacks, which queue their changes to
 * furnIds and map on the Swing event thread. The table model maps each cell to a position in
 * furnIds and shows a busy label while the furniture is not yet in map, asking the manager to load
 * it. The column count follows the table width, so a resize rebuilds the table structure.
 */
package ixrarex.swing.admin;

import ixrarex.entities.Furniture;
import ixrarex.entities.Tag;
import ixrarex.furndb.FurnDBManager;
import ixrarex.furndb.FurnitureUpdateListener;
import ixrarex.furndb.SearchType;
import ixrarex.swing.admin.tags.EditFurnitureTagsPanel;
import ixrarex.swing.admin.viewer.IFurnitureViewer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jdesktop.swingx.JXBusyLabel;

public class BrowserPanel extends JPanel implements FurnitureUpdateListener, IFurnitureBrowser
{
	/**
	 * Ids in display order; a cell's position in the grid is its index in this list.
	 */
	private final List<Long> furnIds = new ArrayList<>();
	/**
	 * Cache of loaded furniture by id, filled by furnitureUpdated; it is not cleared when the id
	 * list changes, so it may hold ids that are not listed.
	 */
	private final Map<Long, Furniture> map = new HashMap<>();
	private final JTable table;
	private final FurnitureTableModel tableModel;
	private final JTextField findField;
	private final JComboBox searchTypeComboBox;
	private final IFurnitureViewer viewer;

	public BrowserPanel(final IFurnitureViewer _viewer)
	{
		viewer = _viewer;

		setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(5, 5, 5, 5);

		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.01;
		c.weighty = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.EAST;
		JLabel label = new JLabel("Find by");
		add(label, c);

		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0;
		++c.gridx;
		searchTypeComboBox = new JComboBox(SearchType.values());
		add(searchTypeComboBox, c);

		c.weightx = 1;
		c.insets = new Insets(5, 5, 5, 0);
		++c.gridx;
		findField = new JTextField();
		findField.addActionListener(new ActionFind());
		// Deferred to a later event so the focus request is made after construction has finished.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				findField.requestFocusInWindow();
			}
		});
		add(findField, c);

		c.weightx = 0;
		c.insets = new Insets(5, 0, 5, 5);
		++c.gridx;
		JButton button = new JButton(new ActionResetSearch());
		button.setMargin(new Insets(2, 5, 2, 5));
		add(button, c);

		c.gridx = 0;
		++c.gridy;

		c.insets = new Insets(5, 5, 5, 5);
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		c.anchor = GridBagConstraints.NORTH;
		c.gridwidth = 5;
		tableModel = new FurnitureTableModel();
		table = new JTable(tableModel)
		{
			// The table never scrolls to a cell by itself
			@Override
			public void scrollRectToVisible(final Rectangle aRect)
			{
			}
		};
		table.setAutoscrolls(false);
		// Start editing the cell under the mouse so its label reacts to the mouse
		table.addMouseMotionListener(new MouseAdapter()
		{
			@Override
			public void mouseMoved(final MouseEvent e)
			{
				Point hit = e.getPoint();
				int hitColumn = table.columnAtPoint(hit);
				int hitRow = table.rowAtPoint(hit);
				// The edited cell is the one under the mouse, so the live editor component moves
				// with the pointer.
				table.editCellAt(hitRow, hitColumn);
			}
		});
		// The renderer's label gets no browser, while the editor's label gets this panel, so only
		// the cell under the mouse works with the search bar.
		table.setDefaultRenderer(Furniture.class, new FurnitureCellRenderer(null));
		FurnitureCellRenderer editor = new FurnitureCellRenderer(BrowserPanel.this);
		// Pass wheel events on to the table so that scrolling still works over the editor
		editor.label.addMouseWheelListener(new MouseAdapter()
		{
			@Override
			public void mouseWheelMoved(MouseWheelEvent e)
			{
				table.removeEditor();
				table.dispatchEvent(e);
			}
		});
		table.setDefaultEditor(Furniture.class, editor);

		table.setRowHeight(400);
		table.setRowSelectionAllowed(false);
		table.setColumnSelectionAllowed(false);
		table.setGridColor(this.getBackground());
		table.setTableHeader(null);
		table.setDragEnabled(false);
		add(new JScrollPane(table), c);

		++c.gridy;
		c.gridwidth = 5;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		JPanel buttonPanel = new JPanel();
		add(buttonPanel, c);

		buttonPanel.setLayout(new GridBagLayout());
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		buttonPanel.add(new JButton(new ActionRefresh()), c);

		++c.gridx;
		buttonPanel.add(new JButton(new ActionDeleteAll()), c);

		++c.gridx;
		buttonPanel.add(new JButton(new ActionAddTagsToAll()), c);

		addComponentListener(new ComponentAdapter()
		{
			@Override
			public void componentResized(final ComponentEvent e)
			{
				// getColumnCount depends on the table width, so a structure change makes the table
				// rebuild its columns and rows for the new size.
				tableModel.fireTableStructureChanged();
			}
		});
		// Register before asking for ids so the answer reaches furnitureIdsUpdated.
		FurnDBManager.getInstance().addFurnitureUpdateListener(this);
		updateIds();
	}

	private void updateIds()
	{
		FurnDBManager.getInstance().updateFurnitureIds();
	}

	@Override
	public void searchByTag(String tag)
	{
		// Fills the search bar as if the user had typed the tag, then runs the search with
		// checkEnter set, unlike the other callers.
		searchTypeComboBox.setSelectedItem(SearchType.TAGS);
		findField.setText(tag);
		find(true);
	}

	private void find(SearchType searchType, String searchText, boolean checkEnter)
	{
		// An empty search text lists all furniture instead of searching.
		if (!searchText.isEmpty())
		{
			FurnDBManager.getInstance().updateIdsByString(searchType, searchText, checkEnter);
		} else
		{
			updateIds();
		}
	}

	private void find(boolean checkEnter)
	{
		SearchType searchType = (SearchType) searchTypeComboBox.getSelectedItem();
		find(searchType, findField.getText(), checkEnter);
	}

	private void resetSearch()
	{
		searchTypeComboBox.setSelectedItem(SearchType.ALL);
		findField.setText("");
		find(false);
	}

	@Override
	public void furnitureIdsUpdated(final List<Long> ids)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				// Replaces the whole list, so the model's row count is recomputed by
				// fireTableDataChanged.
				furnIds.clear();
				furnIds.addAll(ids);
				tableModel.fireTableDataChanged();
				// The editor still shows the furniture of the old cell content, so it is removed
				// and is recreated on the next mouse move.
				table.removeEditor();
			}
		});
	}

	@Override
	public void furnitureUpdated(final Long id, final Furniture furniture)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				// Only the content of a cell changes, not the number of cells, so a repaint is
				// enough.
				map.put(id, furniture);
				table.repaint();
				table.removeEditor();
			}
		});
	}

	@Override
	public void furnitureDeleted(final Long id)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				// Removes by object, not by index, because id is a Long.
				furnIds.remove(id);
				map.remove(id);
				tableModel.fireTableDataChanged();
				table.removeEditor();
			}
		});
	}

	private class ActionResetSearch extends AbstractAction
	{
		public ActionResetSearch()
		{
			super("X");
			putValue(SHORT_DESCRIPTION, "Reset the search");
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			resetSearch();
		}
	}

	private class ActionFind extends AbstractAction
	{
		public ActionFind()
		{
			super("Find");
			putValue(SHORT_DESCRIPTION, "Find furnitures");
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			find(false);
		}
	}

	private class ActionRefresh extends AbstractAction
	{
		public ActionRefresh()
		{
			super("Refresh");
			putValue(SHORT_DESCRIPTION, "Refresh furnitures from database");
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Clearing the cache makes every cell show the busy label and load its furniture
			// again.
			furnIds.clear();
			map.clear();
			resetSearch();
		}
	}

	private class ActionDeleteAll extends AbstractAction
	{
		public ActionDeleteAll()
		{
			super("Delete all furnitures");
			putValue(SHORT_DESCRIPTION, "Delete all displayed furnitures");
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			int n = JOptionPane.showConfirmDialog(null, "Are you sure to delete furnitures " + furnIds + "?", "Delete Furniture", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (n == JOptionPane.YES_OPTION)
			{
				n = JOptionPane.showConfirmDialog(null, "Are you really sure to delete all displayed furnitures?\nDeletion can not be undone!",
					"Delete Furniture", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				if (n == JOptionPane.YES_OPTION)
				{
					// Each deletion may queue a furnitureDeleted update, but those run on the
					// event thread after this loop, so furnIds is not changed while it is
					// iterated.
					for (Long id : furnIds)
					{
						FurnDBManager.getInstance().deleteFurniture(id);
					}
					resetSearch();
					// Clears the viewer, which may show one of the deleted furnitures.
					viewer.setFurniture(null);
				}
			}
		}
	}

	private class ActionAddTagsToAll extends AbstractAction
	{
		public ActionAddTagsToAll()
		{
			super("Add tags to all");
			putValue(SHORT_DESCRIPTION, "Add multiple tags to all displayed furnitures");
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			EditFurnitureTagsPanel tp = new EditFurnitureTagsPanel();
			int n = JOptionPane.showConfirmDialog(null, tp, "Edit tags for furniture", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
			if (n == JOptionPane.OK_OPTION)
			{
				List<Tag> tags = tp.getSelectedTags();
				for (Long id : furnIds)
				{
					// Reads each furniture from the manager instead of map, which may not yet hold
					// every listed id.
					Furniture furniture = FurnDBManager.getInstance().getFurniture(id);
					// A new TreeSet is built for each furniture; it orders the tags by their
					// natural order, so Tag must be comparable.
					FurnDBManager.getInstance().addFurnitureTags(furniture, new TreeSet<>(tags));
				}
			}
		}
	}

	/**
	 * Renderer and editor for furniture table cells. Shows the furniture,
	 * a busy label while it is loading, or an empty label for unused cells.
	 */
	private class FurnitureCellRenderer extends AbstractCellEditor implements TableCellRenderer, TableCellEditor
	{
		private final FurnitureLabel label;
		private final JLabel emptyLabel;
		private final JXBusyLabel busyLabel;

		/**
		 * Serves as the renderer with a null searchBar and as the editor with this panel.
		 */
		public FurnitureCellRenderer(IFurnitureBrowser searchBar)
		{
			label = new FurnitureLabel(searchBar, viewer);
			busyLabel = new JXBusyLabel(new Dimension(50, 50));
			busyLabel.setHorizontalAlignment(SwingConstants.CENTER);
			busyLabel.setBusy(true);
			emptyLabel = new JLabel();
			emptyLabel.setBackground(BrowserPanel.this.getBackground());
			emptyLabel.setOpaque(true);
			emptyLabel.setBorder(BorderFactory.createEmptyBorder());
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			// The value comes from FurnitureTableModel.getValueAt: a Furniture, true while it
			// loads, or false for a cell past the last id.
			if (value instanceof Furniture)
			{
				Furniture furniture = (Furniture) value;
				label.setFurniture(furniture);
				return label;
			} else if (value instanceof Boolean)
			{
				if ((boolean) value)
				{
					return busyLabel;
				} else
				{
					return emptyLabel;
				}
			}
			// Any other value yields no component.
			return null;
		}

		@Override
		public Object getCellEditorValue()
		{
			// Editing never yields a value; the cell is edited only to make its label react to the
			// mouse.
			return null;
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
		{
			// Ignores the passed value and reads the model again, so the editor shows the current
			// content of the cell.
			return getTableCellRendererComponent(table, tableModel.getValueAt(row, column), isSelected, true, row, column);
		}
	}

	private class FurnitureTableModel extends DefaultTableModel
	{
		@Override
		public Class<?> getColumnClass(int columnIndex)
		{
			return Furniture.class;
		}

		@Override
		public int getColumnCount()
		{
			// JTable asks for the column count inside its own constructor, before the table field
			// is assigned, so the fallback below is used then.
			if (table != null)
			{
				// The column count follows the table width in steps of 200 pixels, e.g. 650 pixels
				// give 3 columns; a table narrower than 200 pixels keeps 1 column.
				return Math.max(1, table.getWidth() / 200);
			}
			return 3;
		}

		@Override
		public int getRowCount()
		{
			// Rounds up so a partly filled last row is shown, e.g. 7 ids in 3 columns give
			// ceil(7/3) = 3 rows, the last holding one furniture and two empty cells.
			return (int) Math.ceil((double) furnIds.size() / (double) getColumnCount());
		}

		/**
		 * Ignored, so editing cannot change the grid contents.
		 */
		@Override
		public void setValueAt(Object aValue, int row, int column)
		{
		}

		/**
		 * Returns the furniture of the cell, true while it is still being
		 * loaded, or false for a cell behind the last furniture.
		 */
		@Override
		public Object getValueAt(final int row, final int column)
		{
			// Cells are numbered row by row, e.g. with 3 columns, row 1 and column 2 give index 1
			// * 3 + 2 = 5.
			int index = row * getColumnCount() + column;
			if (index < furnIds.size())
			{
				Long id = furnIds.get(index);
				Furniture furniture = map.get(id);
				if (furniture != null)
				{
					return furniture;
				} else
				{
					// Asks the manager to load the furniture; its answer arrives through
					// furnitureUpdated, which fills map and repaints the table.
					FurnDBManager.getInstance().updateFurniture(id);
					return true;
				}
			} else
			{
				return false;
			}
		}

		@Override
		public String getColumnName(int column)
		{
			return "";
		}

		@Override
		public boolean isCellEditable(int row, int column)
		{
			// Every cell, including empty and loading ones, must be editable so the mouse motion
			// listener can start the editor under the pointer.
			return true;
		}
	}
}
