package ga.view.streaming.showroom;

import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import ga.view.interfaces.IPhenotypeSpace;

/**
 * A room that shows one phenotype at a time; it is also the space that phenotypes are validated
 * against.
 */
public abstract class ShowRoom extends Node implements IPhenotypeSpace {

	private final ShowRoomSettings showRoomSettings;
	private Spatial phenotype;

	public ShowRoom(ShowRoomSettings showRoomSettings) {
		super("ShowRoom");
		this.showRoomSettings = showRoomSettings;
	}

	public ShowRoomSettings getShowRoomSettings() {
		return showRoomSettings;
	}

	/**
	 * Replaces the phenotype shown in the room.
	 */
	public void setPhenotype(Spatial phenotype) {
		if (this.phenotype != null) {
			// Removed from whatever parent it has, so only the current phenotype stays in the
			// room; null just empties it.
			this.phenotype.removeFromParent();
		}
		this.phenotype = phenotype;
		if (phenotype != null) {
			attachChild(phenotype);
		}
	}
}
