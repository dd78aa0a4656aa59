/*
 * Declares the one call a viewer takes to be handed the furniture it should display.
 */
package ixrarex.swing.admin.viewer;

import ixrarex.entities.Furniture;

public interface IFurnitureViewer {
    public void setFurniture(Furniture furniture);
}
