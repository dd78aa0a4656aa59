package ga.view.streaming;

import com.jme3.app.Application;
import com.jme3.app.state.AppStateManager;
import com.jme3.scene.Node;
import com.jme3.system.AppSettings;

import ga.core.individual.IIndividual;
import ga.view.appstate.SceneState;
import ga.view.streaming.showroom.CameraSettings;

/**
 * Renders the root node it is given, usually a show room, through its camera settings in a view of
 * its own.
 */
public class ShowRoomState<T extends IIndividual<T>> extends SceneState {

	private Node shownNode;
	private CameraSettings camSettings;

	public ShowRoomState(Node shownNode, CameraSettings camSettings) {
		this.shownNode = shownNode;
		this.camSettings = camSettings;
	}

	@Override
	public void initialize(AppStateManager stateManager, Application app) {
		super.initialize(stateManager, app);
		setCamSettings(camSettings);
		setRootNode(shownNode);
	}

	/**
	 * The view takes its size from the application it runs in, so the settings change nothing.
	 */
	public void setSettings(AppSettings settings) {
	}

	/**
	 * While cam is still null the settings are only stored; initialize calls this again, so they
	 * are applied once the camera exists.
	 */
	public void setCamSettings(CameraSettings camSettings) {
		this.camSettings = camSettings;
		if (cam != null && camSettings != null) {
			camSettings.apply(cam);
		}
		setEnabled(true);
	}

	/**
	 * Shows the given node instead of the previous one.
	 */
	public void setRootNode(Node node) {
		shownNode = node;
		// Everything under the state's root is removed, so only the latest node is shown; null
		// leaves the view empty.
		rootNode.detachAllChildren();
		if (node != null) {
			rootNode.attachChild(node);
		}
		setEnabled(true);
	}
}
