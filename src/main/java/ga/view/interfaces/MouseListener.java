package ga.view.interfaces;

import com.jme3.input.controls.ActionListener;

import java.util.HashMap;
import java.util.Map;

/**
 * An action listener for mouse buttons that tells double clicks and can be switched off. A press
 * within DOUBLE_CLICK_MILLIS of the previous press on the same mapping is a double click; the
 * matching release carries the same flag.
 */
public abstract class MouseListener implements ActionListener {

	public static final long DOUBLE_CLICK_MILLIS = 300;

	private final Map<String, Long> lastPress = new HashMap<>();
	private boolean doubleClick;
	private boolean enabled = true;

	@Override
	public void onAction(String name, boolean isPressed, float tpf) {
		// While disabled, presses are not recorded, so a press just after re-enabling cannot count
		// as a double click.
		if (!enabled) {
			return;
		}
		if (isPressed) {
			// Uses wall-clock time, so a clock change between presses can skew the check.
			long now = System.currentTimeMillis();
			Long last = lastPress.put(name, now);
			doubleClick = last != null && now - last <= DOUBLE_CLICK_MILLIS;
			if (doubleClick) {
				// a third press starts a new click
				lastPress.remove(name);
			}
		}
		// The flag is shared across mappings, so a release reports the latest press on any
		// mapping.
		onAction(name, isPressed, doubleClick, tpf);
	}

	public abstract void onAction(String name, boolean keyPressed, boolean isDoubleClick, float tpf);

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
