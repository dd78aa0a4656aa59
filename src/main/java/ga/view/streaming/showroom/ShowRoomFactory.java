/*
 * Builds show rooms from the asset manager, app settings and show-room settings it is given once.
 * Each createShowRoom call reads the "type" entry of those settings and returns a new BoxShowRoom.
 */
package ga.view.streaming.showroom;

import com.jme3.asset.AssetManager;
import com.jme3.system.AppSettings;

/**
 * Creates a new show room of the settings' type on every call.
 */
public class ShowRoomFactory {

	private final AssetManager assetManager;
	private final AppSettings settings;
	private final ShowRoomSettings srSettings;

	public ShowRoomFactory(AssetManager assetManager, AppSettings settings, ShowRoomSettings srSettings) {
		this.assetManager = assetManager;
		this.settings = settings;
		this.srSettings = srSettings;
	}

	public ShowRoom createShowRoom() {
		// The "type" entry must hold a ShowRoomType. Any other value fails the cast with
		// ClassCastException, and a missing entry gives null, which the enum switch rejects with
		// NullPointerException.
		switch ((ShowRoomSettings.ShowRoomType) srSettings.get("type")) {
		case BOX:
		default:
			return new BoxShowRoom(assetManager, settings, srSettings);
		}
	}
}
