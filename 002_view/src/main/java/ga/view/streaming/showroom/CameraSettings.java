package ga.view.streaming.showroom;

import com.jme3.math.Vector3f;
import com.jme3.renderer.Camera;
import com.jme3.system.AppSettings;

import math.geom2d.polygon.Rectangle2D;

/**
 * Where a camera stands and what it sees; the orthographic settings look straight down on a whole
 * room, with negative z at the top of the picture.
 */
public class CameraSettings {

	private static final float MARGIN = 1.1f;

	private final Vector3f location;
	private final Vector3f lookAt;
	private final Vector3f up;
	private final float halfWidth;
	private final float halfHeight;
	private final float near;
	private final float far;

	public CameraSettings(Vector3f location, Vector3f lookAt, Vector3f up, float halfWidth, float halfHeight,
			float near, float far) {
		this.location = location;
		this.lookAt = lookAt;
		this.up = up;
		this.halfWidth = halfWidth;
		this.halfHeight = halfHeight;
		this.near = near;
		this.far = far;
	}

	public static CameraSettings getOrthographicSettings(ShowRoom room, AppSettings settings) {
		Rectangle2D bounds = room.getOutterBounds();
		float aspect = (float) settings.getWidth() / settings.getHeight();
		float halfWidth = (float) Math.max(bounds.getWidth() / 2, bounds.getHeight() / 2 * aspect) * MARGIN;
		float height = 20f;
		return new CameraSettings(new Vector3f((float) bounds.centroid().x(), height, (float) bounds.centroid().y()),
				new Vector3f((float) bounds.centroid().x(), 0, (float) bounds.centroid().y()), Vector3f.UNIT_Z.negate(),
				halfWidth, halfWidth / aspect, 1f, height * 2);
	}

	/**
	 * Puts the camera where these settings say.
	 */
	public void apply(Camera cam) {
		cam.setParallelProjection(true);
		cam.setFrustum(near, far, -halfWidth, halfWidth, halfHeight, -halfHeight);
		cam.setLocation(location);
		cam.lookAt(lookAt, up);
	}

	public float getHalfWidth() {
		return halfWidth;
	}

	public float getHalfHeight() {
		return halfHeight;
	}
}
