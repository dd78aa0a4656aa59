/*
 * Shows a read-only path field beside a "..." button that opens a file chooser. The last shown
 * file is held so the next dialog opens where it is. On approval, the file is stored, its path is
 * shown, and the listener gets the file and the approve result. Calling setFile directly updates
 * the field but does not notify the listener.
 */
package ixrarex.swing.common;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

/**
 * A path field with a button that opens a file chooser; an approved file is shown and handed to
 * the listener.
 */
public class FileChooserPanel extends JPanel {

    /**
     * Called only after an approved choice, never on cancel.
     */
    private final FileChosenListener listener;
    private final JFileChooser fileChooser = new JFileChooser();
    private final JTextField pathField = new JTextField();
    /**
     * Null until a file is chosen or set; while null, the dialog opens at the chooser's default
     * directory.
     */
    private File file;

    public FileChooserPanel(FileChosenListener listener, FileFilter filter) {
        super(new BorderLayout(5, 5));
        this.listener = listener;
        fileChooser.setFileFilter(filter);
        // The path can only change through the dialog or setFile, so the field never holds typed
        // text.
        pathField.setEditable(false);
        add(pathField, BorderLayout.CENTER);
        add(new JButton(new AbstractAction("...") {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (file != null) {
                    // Given a file rather than a directory, the chooser opens in that file's
                    // folder.
                    fileChooser.setCurrentDirectory(file);
                }
                int action = fileChooser.showOpenDialog(FileChooserPanel.this);
                if (action == JFileChooser.APPROVE_OPTION) {
                    setFile(fileChooser.getSelectedFile());
                    // The action passed here is always APPROVE_OPTION, since cancelled dialogs do
                    // not reach this line.
                    FileChooserPanel.this.listener.fileChosen(file, action);
                }
            }
        }), BorderLayout.EAST);
    }

    /**
     * Takes a JFileChooser mode such as DIRECTORIES_ONLY; set it before the button is first used.
     */
    public void setFileSelectionMode(int mode) {
        fileChooser.setFileSelectionMode(mode);
    }

    /**
     * The file must not be null, because its absolute path is read at once.
     */
    public void setFile(File file) {
        this.file = file;
        pathField.setText(file.getAbsolutePath());
    }
}
