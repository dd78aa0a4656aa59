/*
 * Moves camTarget to the center of the model's world bound, then sets the chase camera's default
 * distance from the bounding box extents, with the height scaled by the view's aspect ratio.
 */
package ixrarex.util;

import com.jme3.bounding.BoundingBox;
import com.jme3.input.ChaseCamera;
import com.jme3.renderer.Camera;
import com.jme3.scene.Node;

public final class CameraUtils {
	private CameraUtils() {
	}
	
    public static void adjustChaseCam(Node model, ChaseCamera chaseCam, Camera cam, Node camTarget) {
    	camTarget.setLocalTranslation(model.getWorldBound().getCenter());
    	
    	// Compute ideal chase camera distance based on model width and height
        float aspect = (float) cam.getWidth()/cam.getHeight();
    	float xExtent = ((BoundingBox)model.getWorldBound()).getXExtent();
    	float yExtent = ((BoundingBox)model.getWorldBound()).getYExtent();
    	float zExtent = ((BoundingBox)model.getWorldBound()).getZExtent();
    	// Example: an 800x600 view gives aspect 1.333, and extents 1, 1.5 and 0.5 give max(1, 2,
    	// 0.5) = 2, so the default distance is 8. The world bound must be a BoundingBox or the
    	// casts above fail.
    	float maxExtent = Math.max(xExtent, Math.max(yExtent * aspect, zExtent));
    	float defDistance = maxExtent * 4;
    	chaseCam.setDefaultDistance(defDistance);
    }
}
