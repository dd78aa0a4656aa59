/*
 * Extends the furniture viewer with display toggles, text layout, and model centering or turning
 * that can be saved. ModelViewerState implements it by storing each flag at once and queuing the
 * scene change for the render thread.
 */
package ixrarex.swing.admin.viewer;

import ixrarex.entities.Furniture;

/** Focused interface to {@link ModelViewerState}. */
public interface IModelViewer extends IFurnitureViewer {
    public void setShowGrid(boolean v);
    public boolean isShowGrid();
    
    public boolean isRotating();
    public void setRotating(boolean rotating);
    
    public void setShowStatistics(boolean v);
    public boolean isShowStatistics();
    
    public void setFurniture(Furniture furn);
    
    /**
     * Lays out the overlay texts for a view of the given pixel width and height.
     */
    public void arrangeText(int width, int height);
    
    public boolean isShowScaleGrid();
    public void setShowScaleGrid(boolean showScaleGrid);
    
    public boolean isShowUserScaleGrid();
    public void setShowUserScaleGrid(boolean showRealScaleGrid);
    
    public boolean isShowDirection();
    public void setShowDirection(boolean b);
    
    /**
     * In ModelViewerState, a true save writes the centered model back through FurnDBManager.
     */
    public void centerFurniture(boolean save);
    
    /**
     * In ModelViewerState, rotation is in radians about the vertical axis and adds to any earlier
     * turn.
     */
    public void rotateFurniture(float rotation, boolean save);
    
}
