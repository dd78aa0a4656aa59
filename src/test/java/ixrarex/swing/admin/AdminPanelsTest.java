/*
 * Drives the admin Swing panels against a fresh temp database in each test. It covers the
 * browser's card table, search and viewer callback, the create-tag dialog's refusals, and the
 * importer over the bundled models folder and over an empty folder. Every panel is shown in its
 * own frame, and every component access goes through onEdt. Clicks that open a dialog are posted
 * with invokeLater, so the test thread can find the dialog with dialogWith while it is open.
 */
package ixrarex.swing.admin;

import static ixrarex.swing.SwingTests.await;
import static ixrarex.swing.SwingTests.button;
import static ixrarex.swing.SwingTests.dialogWith;
import static ixrarex.swing.SwingTests.find;
import static ixrarex.swing.SwingTests.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.jme3.system.AppSettings;
import com.jme3.system.JmeContext;

import ixrarex.entities.Furniture;
import ixrarex.entities.Tag;
import ixrarex.entities.TagType;
import ixrarex.furndb.FurnDBManager;
import ixrarex.furndb.SearchType;
import ixrarex.furndb.TestDB;
import ixrarex.jme.IxrarexApplication;
import ixrarex.swing.admin.importer.ImporterPanel;
import ixrarex.swing.admin.tags.EditFurnitureTagsPanel;

import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

/** Shows windows: needs a display (xvfb-run). */
public class AdminPanelsTest {

  /**
   * Builds and shows a 700 by 600 frame on the event thread. At this width the browser fits three
   * 200 pixel columns.
   */
  static JFrame show(JPanel panel) throws Exception {
    return onEdt(() -> {
      JFrame frame = new JFrame();
      frame.add(panel);
      frame.setSize(700, 600);
      frame.setVisible(true);
      return frame;
    });
  }

  /**
   * Reads the table row by row, left to right, so the cards come out in stored order.
   */
  static List<Object> cells(JTable table) {
    List<Object> cells = new ArrayList<>();
    for (int r = 0; r < table.getRowCount(); r++) {
      for (int c = 0; c < table.getColumnCount(); c++) {
        cells.add(table.getValueAt(r, c));
      }
    }
    return cells;
  }

  @Test
  public void browserShowsACardPerFurnitureFindsAndShowsInTheViewer() throws Exception {
    TestDB.useTempDb();
    List<Furniture> stored = new ArrayList<>();
    for (String name : new String[] { "sofa", "chair", "table", "armchair" }) {
      stored.add(TestDB.saveBox(name, 1, 1, 1));
    }
    List<Furniture> viewed = new ArrayList<>();
    BrowserPanel browser = new BrowserPanel(viewed::add);
    show(browser);
    JTable table = find(browser, JTable.class, t -> true);
    // three 200 pixel columns fill the rows one after the other; cells past the last are false
    assertTrue(await(() -> table.getColumnCount() == 3 && cells(table).equals(List.of(stored.get(0), stored.get(1),
        stored.get(2), stored.get(3), false, false))));

    JTextField findField = find(browser, JTextField.class, f -> true);
    onEdt(() -> {
      // A name search for CHAIR is expected to match chair and armchair despite the case. That
      // leaves one row: two cards and a false cell.
      find(browser, JComboBox.class, c -> true).setSelectedItem(SearchType.NAME);
      findField.setText("CHAIR");
      findField.postActionEvent();
      return null;
    });
    assertTrue(await(() -> cells(table).equals(List.of(stored.get(1), stored.get(3), false))));
    onEdt(() -> {
      // The X button clears the search, and all six cells come back.
      button(browser, "X").doClick();
      return null;
    });
    assertTrue(await(() -> cells(table).size() == 6));

    onEdt(() -> {
      // Cell (0, 2) holds the third stored piece. A release with a click count of 2 on its label
      // must pass that piece to the viewer callback.
      table.editCellAt(0, 2);
      FurnitureLabel label = (FurnitureLabel) table.getEditorComponent();
      label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1));
      return null;
    });
    assertEquals(List.of(stored.get(2)), viewed);

    // a table narrower than one card keeps one column; a card without furniture edits no tags
    assertEquals(List.of(1, 4), onEdt(() -> {
      // Only the model's counts are read: one column and four rows for four pieces.
      table.setSize(150, table.getHeight());
      return List.of(table.getModel().getColumnCount(), table.getModel().getRowCount());
    }));
    onEdt(() -> {
      // A label built with null furniture must let its edit-tags button be clicked without
      // throwing.
      FurnitureLabel empty = new FurnitureLabel(tag -> { }, null);
      find(empty, javax.swing.AbstractButton.class, b -> "Edit tags for furniture".equals(b.getToolTipText())).doClick();
      return null;
    });
  }

  @Test
  public void createTagRefusesAnEmptyNameAndAnExistingTag() throws Exception {
    TestDB.useTempDb();
    FurnDBManager.getInstance().saveTag(new Tag(TagType.Room, "Kitchen"));
    EditFurnitureTagsPanel panel = new EditFurnitureTagsPanel();
    show(panel);
    // Each of the three names goes through the same dialog. The empty name and the existing
    // Kitchen must each raise an error dialog, while Bath is accepted.
    for (String name : new String[] { "", "Kitchen", "Bath" }) {
      onEdt(() -> {
        javax.swing.SwingUtilities.invokeLater(() -> button(panel, "Create Tag...").doClick());
        return null;
      });
      // The create dialog is recognized by its 25-column text field.
      JDialog dialog = dialogWith(JTextField.class, f -> f.getColumns() == 25);
      onEdt(() -> {
        find(dialog, JComboBox.class, c -> true).setSelectedItem(TagType.Room);
        find(dialog, JTextField.class, f -> f.getColumns() == 25).setText(name);
        button(dialog, "OK").doClick();
        return null;
      });
      if (!name.equals("Bath")) {
        // The error dialog is found by part of its message. String.valueOf keeps a label with null
        // text from throwing.
        JDialog error = dialogWith(JLabel.class, l -> String.valueOf(l.getText()).contains(
            name.isEmpty() ? "without a name" : "already exists"));
        onEdt(() -> {
          button(error, "OK").doClick();
          return null;
        });
      }
    }
    // The list is thread-safe, so the listener may add from any thread while await reads it.
    List<List<Tag>> heard = new java.util.concurrent.CopyOnWriteArrayList<>();
    FurnDBManager.getInstance().addTagUpdateListener((type, list) -> heard.add(list));
    FurnDBManager.getInstance().updateTags(null);
    // The tags reported must be exactly Kitchen and Bath, which shows that Bath was saved and
    // neither refused name was.
    assertTrue(await(() -> heard.stream().anyMatch(l -> new java.util.HashSet<>(l).equals(
        java.util.Set.of(new Tag(TagType.Room, "Kitchen"), new Tag(TagType.Room, "Bath"))))));
  }

  @Test
  public void importerImportsTheTickedModelsOfTheChosenFolder() throws Exception {
    TestDB.useTempDb();
    IxrarexApplication app = new IxrarexApplication();
    // Turns sound off and uses an 800 by 600 size for the offscreen surface.
    AppSettings settings = new AppSettings(true);
    settings.setAudioRenderer(null);
    settings.setWidth(800);
    settings.setHeight(600);
    app.setSettings(settings);
    app.start(JmeContext.Type.OffscreenSurface);
    try {
      ImporterPanel panel = onEdt(() -> new ImporterPanel(app));
      show(panel);
      // Waits until the panel lists the three bundled models.
      assertTrue(await(() -> find(panel, javax.swing.JList.class, l -> true).getModel().getSize() == 3));
      javax.swing.SwingUtilities.invokeLater(() -> button(panel, "Import...").doClick());
      JDialog select = dialogWith(JTable.class, t -> t.getRowCount() == 3);
      onEdt(() -> {
        JTable files = find(select, JTable.class, t -> true);
        assertEquals(List.of("File", "Import"), List.of(files.getColumnName(0), files.getColumnName(1)));
        assertEquals(new File("src/assets/models").getAbsoluteFile(), ((File) files.getValueAt(0, 0)).getParentFile());
        files.setValueAt(true, 0, 1);
        files.setValueAt(true, 2, 1);
        button(select, "OK").doClick();
        return null;
      });
      JDialog done = dialogWith(JLabel.class, l -> "Import was successful.".equals(l.getText()));
      List<Long> first = FurnDBManager.getInstance().getFurnitureIds();
      assertEquals(2, first.size());

      // a second import waits for the render state to be set up again, and its model is in the picture
      onEdt(() -> {
        button(done, "OK").doClick();
        return null;
      });
      javax.swing.SwingUtilities.invokeLater(() -> button(panel, "Import...").doClick());
      JDialog again = dialogWith(JTable.class, t -> t.getRowCount() == 3);
      onEdt(() -> {
        // The second import ticks only the model left out the first time.
        find(again, JTable.class, t -> true).setValueAt(true, 1, 1);
        button(again, "OK").doClick();
        return null;
      });
      dialogWith(JLabel.class, l -> "Import was successful.".equals(l.getText()));
      Furniture second = FurnDBManager.getInstance().getFurnitures().stream().filter(f -> !first.contains(f.getId()))
          .findFirst().get();
      // Differing pixels at (0, 0) and (100, 75) show that the stored image is not a single flat
      // colour.
      assertNotEquals(second.getImage().getRGB(0, 0), second.getImage().getRGB(100, 75));
    } finally {
      app.stop();
    }
  }

  @Test
  public void importOfAFolderWithoutModelsSaysSo() throws Exception {
    TestDB.useTempDb();
    // The panel is built without an application. Then the empty temp folder is chosen through the
    // "..." button's chooser before importing.
    ImporterPanel panel = onEdt(() -> new ImporterPanel(null));
    show(panel);
    File empty = java.nio.file.Files.createTempDirectory("nomodels").toFile();
    javax.swing.SwingUtilities.invokeLater(() -> button(panel, "...").doClick());
    JDialog chooser = dialogWith(JFileChooser.class, c -> true);
    onEdt(() -> {
      JFileChooser fc = find(chooser, JFileChooser.class, c -> true);
      fc.setSelectedFile(empty);
      fc.approveSelection();
      return null;
    });
    javax.swing.SwingUtilities.invokeLater(() -> button(panel, "Import...").doClick());
    JDialog dialog = dialogWith(JLabel.class, l -> "No model files found in this directory.".equals(l.getText()));
    // The message dialog's title must name the empty case.
    assertEquals("No files to import", dialog.getTitle());
  }
}
