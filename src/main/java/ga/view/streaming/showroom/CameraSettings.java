package ga.view.streaming.showroom;

import com.jme3.math.Vector3f;
import com.jme3.renderer.Camera;
import com.jme3.system.AppSettings;

import math.geom2d.polygon.Rectangle2D;

/**
 * Where a camera stands and what it sees; the orthographic settings look straight down on a whole
 * room, with negative z at the top of the picture, in the aspect ratio of the camera they are
 * applied to.
 */
public class CameraSettings {

	private static final float MARGIN = 1.1f;
	private static final float HEIGHT = 20f;

	private final Vector3f lookAt;
	private final float halfWidth;
	private final float halfLength;

	public CameraSettings(Vector3f lookAt, float halfWidth, float halfLength) {
		this.lookAt = lookAt;
		this.halfWidth = halfWidth;
		this.halfLength = halfLength;
	}

	/**
	 * @param settings the settings of the application that shows the room
	 */
	public static CameraSettings getOrthographicSettings(ShowRoom room, AppSettings settings) {
		Rectangle2D bounds = room.getOutterBounds();
		// The rectangle's y axis is the world's z axis, so its centre becomes (x, 0, y).
		return new CameraSettings(new Vector3f((float) bounds.centroid().x(), 0, (float) bounds.centroid().y()),
				(float) bounds.getWidth() / 2, (float) bounds.getHeight() / 2);
	}

	/**
	 * Puts the camera where these settings say.
	 */
	public void apply(Camera cam) {
		float aspect = (float) cam.getWidth() / cam.getHeight();
		// Fits the whole room whichever side limits it: a 4 by 6 room on a 1.6 view gives max(2,
		// 4.8) * 1.1 = 5.28.
		float w = Math.max(halfWidth, halfLength * aspect) * MARGIN;
		cam.setParallelProjection(true);
		// Near 1 and far 40 from a camera 20 above lookAt keep everything from 19 above to 20
		// below it in view.
		cam.setFrustum(1f, HEIGHT * 2, -w, w, w / aspect, -w / aspect);
		cam.setLocation(lookAt.add(0, HEIGHT, 0));
		cam.lookAt(lookAt, Vector3f.UNIT_Z.negate());
	}
}
