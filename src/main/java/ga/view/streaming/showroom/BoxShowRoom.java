package ga.view.streaming.showroom;

import com.jme3.asset.AssetManager;
import com.jme3.light.AmbientLight;
import com.jme3.light.DirectionalLight;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.shape.Box;
import com.jme3.system.AppSettings;

import math.geom2d.Point2D;
import math.geom2d.polygon.Polygon2D;
import math.geom2d.polygon.Rectangle2D;

/**
 * A lit box room of width (x) by length (z) by height (y) in metres, with its floor centred at the
 * origin. Floor plan coordinates (x, y) lie on the world's x and z axes.
 */
public class BoxShowRoom extends ShowRoom {

	private static final float WALL_THICKNESS = 0.05f;
	private static final float EPSILON = 0.0001f;

	private final Rectangle2D bounds;

	public BoxShowRoom(AssetManager assetManager, AppSettings settings, ShowRoomSettings srSettings) {
		super(srSettings);
		// The values must be Float objects: another type fails the cast and a missing one fails
		// when unboxed.
		float width = (Float) srSettings.get("width");
		float length = (Float) srSettings.get("length");
		float height = (Float) srSettings.get("height");
		// Example: width 4 and length 6 give bounds x -2..2 and y -3..3.
		bounds = new Rectangle2D(-width / 2, -length / 2, width, length);

		Material floorMat = new Material(assetManager, "Common/MatDefs/Light/Lighting.j3md");
		floorMat.setBoolean("UseMaterialColors", true);
		floorMat.setColor("Diffuse", ColorRGBA.LightGray);
		floorMat.setColor("Ambient", ColorRGBA.Gray);
		Material wallMat = floorMat.clone();
		wallMat.setColor("Diffuse", ColorRGBA.White);

		Geometry floor = new Geometry("floor", new Box(width / 2, WALL_THICKNESS / 2, length / 2));
		// The floor slab sits just below y 0, so its top face is the floor level.
		floor.setLocalTranslation(0, -WALL_THICKNESS / 2, 0);
		floor.setMaterial(floorMat);
		attachChild(floor);

		// Wall centres lie half a thickness outside the floor, so their inner faces meet the
		// bounds.
		float w2 = width / 2 + WALL_THICKNESS / 2;
		float l2 = length / 2 + WALL_THICKNESS / 2;
		// These walls reach past the side walls at each end to close the corners; with width 4
		// they span x -2.05..2.05.
		attachWall(wallMat, "north wall", width / 2 + WALL_THICKNESS, height, WALL_THICKNESS / 2, 0, -l2);
		attachWall(wallMat, "south wall", width / 2 + WALL_THICKNESS, height, WALL_THICKNESS / 2, 0, l2);
		attachWall(wallMat, "west wall", WALL_THICKNESS / 2, height, length / 2, -w2, 0);
		attachWall(wallMat, "east wall", WALL_THICKNESS / 2, height, length / 2, w2, 0);

		addLight(new AmbientLight(ColorRGBA.White.mult(0.6f)));
		DirectionalLight dl = new DirectionalLight();
		dl.setDirection(new Vector3f(-0.3f, -1f, -0.2f).normalizeLocal());
		addLight(dl);
	}

	private void attachWall(Material mat, String name, float halfX, float height, float halfZ, float x, float z) {
		Geometry wall = new Geometry(name, new Box(halfX, height / 2, halfZ));
		wall.setLocalTranslation(x, height / 2, z);
		wall.setMaterial(mat);
		attachChild(wall);
	}

	@Override
	public boolean contains(Polygon2D shape) {
		// Only vertices are tested, and EPSILON lets a shape touching a wall count as inside.
		for (Point2D p : shape.vertices()) {
			if (p.x() < bounds.getX() - EPSILON || p.x() > bounds.getX() + bounds.getWidth() + EPSILON
					|| p.y() < bounds.getY() - EPSILON || p.y() > bounds.getY() + bounds.getHeight() + EPSILON) {
				return false;
			}
		}
		return true;
	}

	@Override
	public Rectangle2D getOutterBounds() {
		return bounds;
	}

	/**
	 * The smallest distance from a vertex of the shape to the wall in the facing direction: angle 0
	 * faces the wall of smaller y, pi/2 the wall of smaller x, pi the wall of greater y and 3pi/2 the
	 * wall of greater x. Any other angle gives Float.MAX_VALUE.
	 */
	@Override
	public float minDistanceToWall(Polygon2D shape, float angle) {
		// Stays at Float.MAX_VALUE for an empty shape or any other angle; a vertex outside the
		// room gives a negative distance.
		double minDistance = Float.MAX_VALUE;
		for (Point2D vert : shape.vertices()) {
			// The angle is not wrapped, so 2pi or -pi/2 match no wall.
			if (Math.abs(angle) < EPSILON) {
				minDistance = Math.min(minDistance, vert.y() - bounds.getY());
			} else if (Math.abs(angle - FastMath.HALF_PI) < EPSILON) {
				minDistance = Math.min(minDistance, vert.x() - bounds.getX());
			} else if (Math.abs(angle - FastMath.PI) < EPSILON) {
				minDistance = Math.min(minDistance, bounds.getY() + bounds.getHeight() - vert.y());
			} else if (Math.abs(angle - FastMath.PI * 1.5f) < EPSILON) {
				minDistance = Math.min(minDistance, bounds.getX() + bounds.getWidth() - vert.x());
			}
		}
		return (float) minDistance;
	}
}
