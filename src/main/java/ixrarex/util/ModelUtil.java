/*
 * Moves a node toward the origin by the center of its world bound, and reports its size from that
 * bound.
 */
package ixrarex.util;

import com.jme3.bounding.BoundingBox;
import com.jme3.bounding.BoundingSphere;
import com.jme3.bounding.BoundingVolume;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

public final class ModelUtil {
	private ModelUtil() {
	}
	
	public static void center(Node n) {
		Vector3f oldCenter = n.getWorldBound().getCenter();
		Vector3f trans = n.getLocalTranslation();
		// The y translation is set to 0 rather than centered: translation (2,1,3) with center
		// (5,4,1) becomes (-3,0,2).
		n.setLocalTranslation(trans.subtract(oldCenter).setY(0f));
	}
	
	public static Vector3f getExtents(Node n) {
		// Throws NullPointerException when the bound is neither a box nor a sphere.
		return getHalfExtents(n).mult(2);
	}
	
	public static Vector3f getHalfExtents(Node n) {
		BoundingVolume bv = n.getWorldBound();
		// Stays null for bounding volumes other than boxes and spheres
		Vector3f extents = null;
		if(bv instanceof BoundingBox) {
			extents = ((BoundingBox)bv).getExtent(null);
		} else if(bv instanceof BoundingSphere){
			// A sphere is reported as a cube whose half extents all equal its radius.
			float r = ((BoundingSphere)bv).getRadius();
			extents = new Vector3f(r,r,r);
		}
		
		return extents;
	}
}
