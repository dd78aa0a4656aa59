package ga.view.appstate.menu;

/**
 * Moves the application on to its next state.
 */
public interface MenuListener {

	/**
	 * Called once the current state is done, to switch the application onward.
	 */
	public void nextState();
}
