/*
 * Provides the right-click menu for one furniture card, with two entries. "Show in model viewer"
 * hands the furniture to the viewer. "Delete" asks for confirmation and then removes the furniture
 * by its ID through FurnDBManager. The furniture and viewer are fixed when the menu is built, so a
 * new menu is made for each popup.
 */
package ixrarex.swing.admin;

import ixrarex.entities.Furniture;
import ixrarex.furndb.FurnDBManager;
import ixrarex.swing.admin.viewer.IFurnitureViewer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

public class FurnitureLabelPopupMenu extends JPopupMenu {
    private final Furniture furniture;
    private final IFurnitureViewer viewer;
    
    public FurnitureLabelPopupMenu(IFurnitureViewer viewer, Furniture furniture) {
        this.viewer = viewer;
        this.furniture = furniture;
        add(new ActionShow());
        addSeparator();
        add(new ActionDelete());
    }
    
    private class ActionShow extends AbstractAction {

        public ActionShow() {
            super("Show in model viewer");
            putValue(Action.SHORT_DESCRIPTION, "Show this furniture in the 3D model viewer");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            viewer.setFurniture(furniture);
        }
    }
    
    private class ActionDelete extends AbstractAction {

        public ActionDelete() {
            super("Delete");
            putValue(Action.SHORT_DESCRIPTION, "Delete this furniture");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // With a null parent the dialog is not tied to the card. Only YES deletes; NO or
            // closing the dialog leaves the furniture in place.
            int n = JOptionPane.showConfirmDialog(
                    null, "Are you sure to delete furniture \"" + furniture.getName() + "\" (" + furniture.getId() + ")?",
                    "Delete Furniture", JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE);
            if (n == JOptionPane.YES_OPTION) {
                FurnDBManager.getInstance().deleteFurniture(furniture.getId());
            }
        }
    }
}
