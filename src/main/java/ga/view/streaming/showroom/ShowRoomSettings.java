package ga.view.streaming.showroom;

import java.util.HashMap;

/**
 * Settings of a show room: "type" holds a ShowRoomType; "width", "length" and "height" hold Float
 * values in metres.
 */
public class ShowRoomSettings extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	/**
	 * ShowRoomFactory builds a BoxShowRoom for every type.
	 */
	public enum ShowRoomType {
		BOX
	}
}
