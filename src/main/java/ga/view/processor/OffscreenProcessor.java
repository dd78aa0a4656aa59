/*
 * Owns a camera, a frame buffer whose colour target is a texture, and a view port that is never
 * registered with the render manager; preFrame updates the scene and renders that view port by
 * hand into the texture, which a material can then sample. initialize hands it the render manager
 * that preFrame needs, and cleanup drops it again.
 */
package ga.view.processor;

import com.jme3.post.SceneProcessor;
import com.jme3.profile.AppProfiler;
import com.jme3.renderer.Camera;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Node;
import com.jme3.texture.FrameBuffer;
import com.jme3.texture.Image;
import com.jme3.texture.Texture2D;
import com.jme3.math.ColorRGBA;

import ga.view.streaming.showroom.CameraSettings;

/**
 * Renders a scene through its own camera into a texture. Added to a view port, it renders the
 * scene before every frame of that view.
 */
public class OffscreenProcessor implements SceneProcessor {

	private final Node scene;
	private final Camera cam;
	private final ViewPort offView;
	private final Texture2D texture;
	private RenderManager renderManager;

	public OffscreenProcessor(Node scene, CameraSettings camSettings, int width, int height) {
		this.scene = scene;
		cam = new Camera(width, height);
		// Applied after the camera is sized to the texture, so the settings use the texture's
		// aspect ratio.
		camSettings.apply(cam);

		texture = new Texture2D(width, height, Image.Format.RGBA8);
		FrameBuffer fb = new FrameBuffer(width, height, 1);
		// A depth target lets the offscreen pass depth-test the scene's geometry.
		fb.setDepthTarget(FrameBuffer.FrameBufferTarget.newTarget(Image.Format.Depth));
		fb.addColorTarget(FrameBuffer.FrameBufferTarget.newTarget(texture));

		// Built directly rather than through the render manager, so it is drawn only when preFrame
		// renders it.
		offView = new ViewPort("Offscreen " + scene.getName(), cam);
		offView.setClearFlags(true, true, true);
		offView.setBackgroundColor(ColorRGBA.DarkGray);
		offView.setOutputFrameBuffer(fb);
		offView.attachScene(scene);
	}

	/**
	 * @return the texture the scene is rendered into.
	 */
	public Texture2D getTexture() {
		return texture;
	}

	@Override
	public void initialize(RenderManager rm, ViewPort vp) {
		renderManager = rm;
	}

	@Override
	public void reshape(ViewPort vp, int w, int h) {
	}

	@Override
	public boolean isInitialized() {
		// Tied to renderManager, so the processor counts as initialized from initialize until
		// cleanup.
		return renderManager != null;
	}

	@Override
	public void preFrame(float tpf) {
		// renderViewPort expects an updated scene, and this scene is updated here, just before it
		// is drawn.
		scene.updateLogicalState(tpf);
		scene.updateGeometricState();
		// Runs before the host view renders, so the texture it samples shows this frame's scene.
		renderManager.renderViewPort(offView, tpf);
	}

	@Override
	public void postQueue(RenderQueue rq) {
	}

	@Override
	public void postFrame(FrameBuffer out) {
	}

	@Override
	public void cleanup() {
		renderManager = null;
	}

	@Override
	public void setProfiler(AppProfiler profiler) {
	}
}
