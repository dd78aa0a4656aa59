/*
 * Gives a subclass a scene of its own: initialize takes the application's services, clones its
 * camera and opens a main view on rootNode; setEnabled shows or hides that view, update advances
 * rootNode each frame, and cleanup removes the view. Subclasses must call super.initialize before
 * touching cam or viewPort, which stay null until then.
 */
package ga.view.appstate;

import com.jme3.app.Application;
import com.jme3.app.state.AbstractAppState;
import com.jme3.app.state.AppStateManager;
import com.jme3.asset.AssetManager;
import com.jme3.input.InputManager;
import com.jme3.renderer.Camera;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.Node;

/**
 * An app state with a scene of its own: its root node is rendered through its own camera in a main
 * view named "Scene", and updated by the state.
 */
public class SceneState extends AbstractAppState {

	protected Application app;
	protected AppStateManager stateManager;
	protected AssetManager assetManager;
	protected InputManager inputManager;
	protected RenderManager renderManager;
	protected Camera cam;
	protected ViewPort viewPort;
	/**
	 * Created with the instance and named after the concrete subclass, so children can be attached
	 * before initialize runs.
	 */
	protected Node rootNode = new Node(getClass().getSimpleName() + " Root Node");

	@Override
	public void initialize(AppStateManager stateManager, Application app) {
		super.initialize(stateManager, app);
		this.app = app;
		this.stateManager = stateManager;
		this.assetManager = app.getAssetManager();
		this.inputManager = app.getInputManager();
		this.renderManager = app.getRenderManager();
		// A clone, so moving this state's camera never moves the application's own camera.
		this.cam = app.getCamera().clone();

		viewPort = renderManager.createMainView("Scene", cam);
		viewPort.setClearFlags(true, true, true);
		viewPort.attachScene(rootNode);
		// Applies an enabled flag set before initialize, since setEnabled only reaches the view
		// once it exists.
		viewPort.setEnabled(isEnabled());
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (viewPort != null) {
			viewPort.setEnabled(enabled);
		}
	}

	@Override
	public void update(float tpf) {
		// Nothing else updates this root node, and jME refuses to render a scene whose state has
		// not been updated.
		rootNode.updateLogicalState(tpf);
		rootNode.updateGeometricState();
	}

	@Override
	public void cleanup() {
		super.cleanup();
		if (viewPort != null) {
			// Without this the render manager would keep drawing the view after the state is
			// detached.
			renderManager.removeMainView(viewPort);
		}
	}
}
