package ga.view.factory;

import com.jme3.bullet.collision.shapes.BoxCollisionShape;
import com.jme3.bullet.collision.shapes.CollisionShape;
import com.jme3.bullet.collision.shapes.CompoundCollisionShape;
import com.jme3.bullet.collision.shapes.CylinderCollisionShape;
import com.jme3.bullet.collision.shapes.SphereCollisionShape;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.shape.Box;
import com.jme3.scene.shape.Cylinder;
import com.jme3.scene.shape.Sphere;
import com.jme3.scene.shape.Torus;

/**
 * Creates scenes and geometry specific for this family of examples.
 *
 */
public final class SceneFactory {

	private SceneFactory() {
		// all methods are static
	}

	/**
	 * Creates a collision shape for the geometry.
	 *
	 * @param geometry
	 *            the geometry
	 * @return the created collision shape
	 */
	public static CollisionShape getCollisionShape(Geometry geometry) {
		// Returns null for any mesh that is not a box, sphere, cylinder or torus.
		CollisionShape result = null;
		if (geometry.getMesh() instanceof Box) {
			// AABB box
			result = new BoxCollisionShape(new Vector3f(((Box) geometry.getMesh()).xExtent,
					((Box) geometry.getMesh()).yExtent, ((Box) geometry.getMesh()).zExtent));
		} else if (geometry.getMesh() instanceof Sphere) {
			// Sphere
			result = new SphereCollisionShape(((Sphere) geometry.getMesh()).radius);
		} else if (geometry.getMesh() instanceof Cylinder) {
			// Normal cylinder
			result = new CylinderCollisionShape(new Vector3f(((Cylinder) geometry.getMesh()).getRadius(),
					((Cylinder) geometry.getMesh()).getRadius(), ((Cylinder) geometry.getMesh()).getHeight() / 2f));
		} else if (geometry.getMesh() instanceof Torus) {
			// Torus shape is approximated by a combination of two cylinder shapes
			CompoundCollisionShape comp = new CompoundCollisionShape();
			// First part is a flat disc of the outer radius and inner-radius half thickness,
			// filling the ring and hole.
			CollisionShape shape = new CylinderCollisionShape(
					new Vector3f(((Torus) geometry.getMesh()).getOuterRadius(),
							((Torus) geometry.getMesh()).getOuterRadius(), ((Torus) geometry.getMesh()).getInnerRadius()));
			comp.addChildShape(shape, Vector3f.ZERO);
			// Second part is a thin cylinder of length inner plus outer radius, reaching the outer
			// edge of the ring.
			shape = new CylinderCollisionShape(new Vector3f(((Torus) geometry.getMesh()).getInnerRadius(),
					((Torus) geometry.getMesh()).getOuterRadius() + ((Torus) geometry.getMesh()).getInnerRadius(),
					((Torus) geometry.getMesh()).getInnerRadius() / 4));
			comp.addChildShape(shape, Vector3f.ZERO);
			result = comp;
		}
		return result;
	}
}
