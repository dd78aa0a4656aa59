/*
 * Callback interface that is handed a chosen file plus an integer action code.
 */
package ixrarex.swing.common;

import java.io.File;

public interface FileChosenListener {
    public void fileChosen(File chosenFile, int action);
}
