/*
 * Lists the .mesh.xml files of a chosen directory in a Swing panel and imports the ones the user
 * picks through FurnDBImporter. The directory chooser, the manual refresh button and an optional
 * polling thread all refresh the list model from the shared watchDir field. The import button
 * scans that directory again into a separate table model and shows it in a confirmation dialog.
 * The chosen files then go to the importer on a SwingWorker thread, with ModelViewerState disabled
 * until the importer reports success or the worker ends with an exception. The watchThreadActive
 * flag is shared between the checkbox, the refresh button's enabled state and the polling thread's
 * loop.
 */
package ixrarex.swing.admin.importer;

import com.jme3.app.SimpleApplication;
import com.jme3.app.state.AppState;

import ixrarex.furndb.importer.FurnDBImporter;
import ixrarex.swing.admin.viewer.ModelViewerState;
import ixrarex.swing.common.FileChooserPanel;
import ixrarex.swing.common.FileChosenListener;
import ixrarex.util.FileUtils;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import org.jdesktop.swingx.JXHyperlink;

/**
 * Panel that imports furniture model files from a watched directory into
 * the FurnDB system.
 */

public class ImporterPanel extends JPanel {
    private static final Logger LOGGER =
            Logger.getLogger(ImporterPanel.class.getName());

    private FileChooserPanel fileChooserPanel;
    private ImporterPanel.FileListModel model;
    private JList filesList;
    private final File assetBaseDir = new File("src/assets/");

    /**
     * Relative path, resolved against the process working directory. WatchDirChosenListener
     * replaces it, FileListModel.update reads it on each refresh, and ActionImport reads it when
     * the import starts.
     */
    private File watchDir = new File("src/assets/models");

    private FileWatchThread watchThread;
    /**
     * Starts false, so no polling thread runs until the checkbox is ticked. FileWatchThread tests
     * it once per loop pass, so clearing it ends the thread after at most one more two-second
     * sleep.
     */
    private boolean watchThreadActive;

    /**
     * Kept as a field so the checkbox action can enable it only while auto refresh is off.
     */
    private ActionRefreshNow actionRefreshNow;

    /**
     * A single importer is built once and reused for every import run. Its exit mode is fixed in
     * the constructor.
     */
    private final FurnDBImporter importer;
    private final SimpleApplication app;


    /**
     * The whole panel is one GridBag cell with weight 1 and fill BOTH, so the titled sub-panel
     * takes all the space given to this panel.
     */
    public ImporterPanel(SimpleApplication app) {
        this.app = app;
        importer = new FurnDBImporter(app);
        importer.setExitMode(FurnDBImporter.ExitMode.DETACH_AND_UPDATE_IDS);
        setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(5, 5, 5, 5);
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1;
        constraints.weighty = 1;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridwidth = 1;
        add(createLiveExchangePanel(), constraints);
    }

    /**
     * Lays out four grid rows. Row 0 holds the checkbox and the refresh button, and row 1 holds
     * the chooser spanning three columns. Row 2 holds the file list, the only row with non-zero
     * weights, so it absorbs extra space. Row 3 holds the import button.
     */
    private JPanel createLiveExchangePanel() {
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createTitledBorder("Directory import"));
        panel.setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(5, 5, 5, 5);
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.NONE;
        // The checkbox and the refresh button take their initial states from watchThreadActive, so
        // changing the field's default keeps them consistent.
        JCheckBox cb = new JCheckBox(new ActionToggleWatchDog());
        cb.setSelected(watchThreadActive);
        panel.add(cb, constraints);
        constraints.gridx++;
        actionRefreshNow = new ActionRefreshNow();
        actionRefreshNow.setEnabled(!watchThreadActive);
        panel.add(new JButton(actionRefreshNow), constraints);
        constraints.gridx = 0;
        constraints.gridy++;
        constraints.gridwidth = 3;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The filter accepts every file. Only the DIRECTORIES_ONLY mode set next limits the
        // chooser to directories.
        fileChooserPanel = new FileChooserPanel(new WatchDirChosenListener(), new DirectoryFileFilter());
        fileChooserPanel.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        panel.add(fileChooserPanel, constraints);
        constraints.gridy++;
        constraints.weightx = 1;
        constraints.weighty = 1;
        constraints.fill = GridBagConstraints.BOTH;
        // The FileListModel constructor scans watchDir at once, which works because watchDir is
        // set at field initialisation before this method runs.
        model = new FileListModel();
        filesList = new JList(model);
        panel.add(new JScrollPane(filesList), constraints);
        // Execute import action
        constraints.gridx = 0;
        constraints.gridy++;
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.gridwidth = 1;
        panel.add(new JButton(new ActionImport()), constraints);
        // Deferred to the event queue so it runs after construction finishes. The chooser then
        // shows the starting directory, and a watch thread starts only if the flag was already
        // set.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fileChooserPanel.setFile(watchDir);
                if (watchThreadActive) {
                    watchThread = new FileWatchThread();
                    watchThread.start();
                }
            }
        });
        return panel;
    }

    /**
     * Builds the body of the import dialog. A glue cell with weight 1 pushes the None and All
     * links to the right, and the table fills the row below across three columns.
     */
    private JPanel createImportPanel(FileTableModel model) {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(5, 5, 5, 5);
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1;
        constraints.weighty = 0;
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        panel.add(Box.createHorizontalGlue(), constraints);
        constraints.weightx = 0;
        constraints.gridx++;
        panel.add(new JXHyperlink(new ActionSelectNone(model)), constraints);
        constraints.gridx++;
        panel.add(new JXHyperlink(new ActionSelectAll(model)), constraints);
        constraints.gridx = 0;
        constraints.gridy++;
        constraints.weightx = 1;
        constraints.weighty = 1;
        constraints.gridwidth = 3;
        constraints.fill = GridBagConstraints.BOTH;
        JTable table = new JTable(model);
        // Column 0 reports File.class, so this renderer is used there and shows only the file name
        // instead of the full path.
        table.setDefaultRenderer(File.class, new FileTableRenderer());
        panel.add(new JScrollPane(table), constraints);
        return panel;
    }

    private static class DirectoryFileFilter extends FileFilter {
        public String getDescription() {
            return "Directories";
        }

        public boolean accept(File f) {
            return true;
        }
    }

    /**
     * Sets the new directory and rescans it at once. The type argument is ignored.
     */
    private class WatchDirChosenListener implements FileChosenListener {
        public void fileChosen(File file, int type) {
            watchDir = file;
            model.update();
        }
    }

    /**
     * Clears the selection by changing the entries directly rather than through setValueAt. The
     * table therefore learns about it only from the fireTableDataChanged call afterwards.
     */
    private static class ActionSelectNone extends AbstractAction {
        private final FileTableModel model;


        public ActionSelectNone(FileTableModel model) {
            super("None");
            this.model = model;

        }

        public void actionPerformed(ActionEvent e) {
            for (ImporterPanel.FileEntry entry : model.getEntries()) {
                entry.setSelected(false);
            }
            model.fireTableDataChanged();
        }
    }

    /**
     * Marks every row for import. Like ActionSelectNone, it relies on fireTableDataChanged to
     * repaint the checkbox column.
     */
    private static class ActionSelectAll extends AbstractAction {
        private final FileTableModel model;


        public ActionSelectAll(FileTableModel model) {
            super("All");
            this.model = model;
        }

        public void actionPerformed(ActionEvent e) {
            for (ImporterPanel.FileEntry entry : model.getEntries()) {
                entry.setSelected(true);
            }
            model.fireTableDataChanged();
        }
    }

    private class ActionToggleWatchDog extends AbstractAction {
        public ActionToggleWatchDog() {
            super("Auto refresh");
            putValue(SHORT_DESCRIPTION, "Refresh the directory view when something changes");
        }

        /**
         * Each tick starts a new FileWatchThread. An untick only clears the flag, and the running
         * thread notices that on its next loop check.
         */
        public void actionPerformed(ActionEvent e) {
            watchThreadActive = ((AbstractButton) e.getSource()).isSelected();
            actionRefreshNow.setEnabled(!watchThreadActive);
            if (watchThreadActive) {
                watchThread = new FileWatchThread();
                watchThread.start();
            }
        }
    }

    private class ActionRefreshNow extends AbstractAction {
        public ActionRefreshNow() {
            super("Refresh now");
            putValue(SHORT_DESCRIPTION, "Refresh the directory view now");
        }

        public void actionPerformed(ActionEvent e) {
            model.update();
        }
    }


    private class ActionImport extends AbstractAction {
        public ActionImport() {
            super("Import...");
            putValue(SHORT_DESCRIPTION, "Import all furniture models from directory");
        }

        /**
         * Normalises the directory path to forward slashes with one trailing slash before passing
         * it to the importer. For example, C:\assets\models becomes C:/assets/models/. A path
         * already ending in a slash is left as it is.
         */
        public void actionPerformed(ActionEvent e) {
            LOGGER.log(Level.INFO, "absolute: " + watchDir.getAbsolutePath());
            String assetPath = watchDir.getAbsolutePath().replace('\\', '/');
            LOGGER.log(Level.INFO, "1: " + assetPath);
            if (!assetPath.endsWith("/") && assetPath.length() > 0) {
                assetPath = assetPath + "/";
            }
            LOGGER.log(Level.INFO, "3: " + assetPath);
            final String fAssetPath = assetPath;
            // The table model rescans the directory itself instead of reusing the list model's
            // contents. Every FileEntry starts unselected, so nothing is imported unless the user
            // ticks rows or presses All.
            final ImporterPanel.FileTableModel model = new ImporterPanel.FileTableModel(assetPath);
            if (model.getRowCount() == 0) {
                JOptionPane.showMessageDialog(ImporterPanel.this, "No model files found in this directory.", "No files to import", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // The dialog is modal, so the selection is read only after it closes. Cancel, or OK
            // with no rows ticked, ends the action without importing.
            int choice = JOptionPane.showConfirmDialog(ImporterPanel.this, createImportPanel(model), "Select files to import", JOptionPane.OK_CANCEL_OPTION,JOptionPane.PLAIN_MESSAGE);
            final List<File> files = model.getSelectedFiles();
            if(choice == JOptionPane.OK_OPTION && !files.isEmpty()) {
                // Runs the import off the event dispatch thread so the window stays responsive
                // during the import.
                SwingWorker<Void,Void> worker = new SwingWorker<Void,Void>() {
                    @Override
                    protected Void doInBackground() throws Exception {
                        // The model viewer state is disabled for the length of the import and
                        // enabled again in importDone, or in done() when the import fails.
                        AppState viewerState = app.getStateManager().getState(ModelViewerState.class);
                        if (viewerState != null) {
                            viewerState.setEnabled(false);
                        }
                        // On success, the listener re-enables the viewer state and posts the
                        // success dialog through invokeLater. This keeps the dialog on the event
                        // dispatch thread whichever thread calls importDone.
                        importer.importModelsFromFiles(fAssetPath, files, new FurnDBImporter.ImportListener() {
                            public void importDone() {
                                AppState viewerState = app.getStateManager().getState(ModelViewerState.class);
                                LOGGER.info("viewer activated" + viewerState);
                                if (viewerState != null) {
                                    viewerState.setEnabled(true);
                                }
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        JOptionPane.showMessageDialog(ImporterPanel.this, "Import was successful.", "Import successful", JOptionPane.INFORMATION_MESSAGE);
                                    }
                                });
                            }
                        });
                        return null;
                    }

                    // Runs on the event dispatch thread after doInBackground returns or throws.
                    @Override
                    protected void done() {
                        // A failure of the import itself is reported, and the viewer comes back.
                        try {
                            get();
                        } catch (Exception ex) {
                            LOGGER.log(Level.SEVERE, "Import failed", ex);
                            AppState viewerState = app.getStateManager().getState(ModelViewerState.class);
                            if (viewerState != null) {
                                viewerState.setEnabled(true);
                            }
                            // get() wraps any exception from doInBackground in an
                            // ExecutionException, so getCause() names the underlying failure.
                            JOptionPane.showMessageDialog(ImporterPanel.this, "Import failed: " + ex.getCause(), "Import failed", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                };
                worker.execute();
            }

        }
    }


    /**
     * Extends DefaultListModel but overrides get, getSize and getElementAt to read its own
     * subFiles list, so the inherited storage is never filled. Each row shows a file name only.
     */
    private class FileListModel extends DefaultListModel {
        private final List<File> subFiles;

        public FileListModel() {
            subFiles = new ArrayList<File>();
            update();
        }

        /**
         * The pattern is a regular expression given to FileUtils.getFiles. For example,
         * chair.mesh.xml matches while chair.mesh does not. The fired range covers the indices of
         * the new contents.
         */
        private void update() {
            List<File> actFiles = FileUtils.getFiles(watchDir, new String[]{".*\\.mesh\\.xml"});
            subFiles.clear();
            subFiles.addAll(actFiles);
            fireContentsChanged(this, 0, subFiles.size() - 1);
        }

        public Object get(int index) {
            return subFiles.get(index).getName();
        }

        public int getSize() {
            return subFiles.size();
        }

        public Object getElementAt(int index) {
            return get(index);
        }
    }

    /**
     * Backs the selection table with one row per matching file and two columns. Because column 1
     * reports Boolean.class, JTable draws it as an editable checkbox.
     */
    private static class FileTableModel extends AbstractTableModel {

        private static final int COL_FILE = 0;
        private static final int COL_SELECT = 1;
        private static final int COL_COUNT = 2;

        private final List<FileEntry> entries;
        private final String assetPath;

        public FileTableModel(String assetPath) {
            this.assetPath = assetPath;
            entries = new ArrayList<FileEntry>();
            update();
        }

        /**
         * Called only from the constructor, so each table model is a snapshot of the directory at
         * the moment Import was pressed.
         */
        private void update() {
            entries.clear();
            List<File> files = FileUtils.getFiles(new File(assetPath), new String[]{".*\\.mesh\\.xml"});
            for (File file : files) {
                entries.add(new FileEntry(file));
            }
        }

        /**
         * Returns the live list, which lets the None and All actions change row selection in
         * place.
         */
        public List<FileEntry> getEntries() {
            return entries;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            switch (columnIndex) {
                case COL_FILE:
                    return File.class;
                case COL_SELECT:
                    return Boolean.class;
                default:
                    return String.class;
            }
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return column == COL_SELECT;
        }

        /**
         * JTable calls this after a checkbox edit, passing a Boolean. Edits to any other column
         * are ignored, matching isCellEditable.
         */
        @Override
        public void setValueAt(Object aValue, int row, int column) {
            if (column == COL_SELECT) {
                entries.get(row).setSelected((Boolean) aValue);
            }
        }

        public int getColumnCount() {
            return COL_COUNT;
        }

        public int getRowCount() {
            return entries.size();
        }

        public Object getValueAt(int row, int column) {
            switch (column) {
                case COL_FILE:
                    return entries.get(row).getFile();
                case COL_SELECT:
                    return entries.get(row).isSelected();
                default:
                    return "";
            }
        }

        @Override
        public String getColumnName(int column) {
            switch (column) {
                case COL_FILE:
                    return "File";
                case COL_SELECT:
                    return "Import";
                default:
                    return "";
            }
        }


        /**
         * Collects the ticked files in table row order. The result is empty when no row is ticked.
         */
        public List<File> getSelectedFiles() {
            List<File> files = new ArrayList<File>();
            for (FileEntry entry : entries) {
                if (entry.isSelected()) {
                    files.add(entry.getFile());
                }
            }
            return files;
        }

    }

    /**
     * Converts File values to their names before handing off to the default label rendering. Any
     * other value is rendered unchanged.
     */
    private static class FileTableRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Object val;
            if (value instanceof File) {
                val = ((File) value).getName();
            } else {
                val = value;
            }
            return super.getTableCellRendererComponent(table, val, isSelected, hasFocus, row, column);
        }
    }


    /**
     * Pairs a file with its import tick. The tick starts false and is changed only through
     * setSelected.
     */
    private static class FileEntry {
        private final File file;
        private boolean selected;


        public FileEntry(File file) {
            this.file = file;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public boolean isSelected() {
            return selected;
        }

        public File getFile() {
            return file;
        }
    }


    /**
     * Runs as a daemon so it does not keep the JVM alive. Its priority is 3, below the normal
     * priority of 5.
     */
    private class FileWatchThread extends Thread {
        public FileWatchThread() {
            setDaemon(true);
            setPriority(3);
        }

        public void run() {
            // Polls every two seconds for as long as the flag stays set. The flag is checked
            // before the sleep, so one more refresh can follow an untick.
            while (watchThreadActive) {
                try {
                    sleep(2000);
                } catch (InterruptedException e) {
                    // An interrupt is only logged. The loop goes on and ends only when the flag is
                    // cleared.
                    LOGGER.log(Level.SEVERE, "Failed to sleep", e);
                }
                // Skips refreshes while the list is not on screen. The update runs through
                // invokeLater because it fires Swing model events, which belong on the event
                // dispatch thread.
                if (filesList.isShowing()) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            model.update();
                        }
                    });
                }
            }
        }
    }
}
