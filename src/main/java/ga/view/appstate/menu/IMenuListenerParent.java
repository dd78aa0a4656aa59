package ga.view.appstate.menu;

/**
 * A state that tells a menu listener when it is done.
 */
public interface IMenuListenerParent {

	/**
	 * Gives the state the listener it informs when it is done.
	 */
	public void setMenuListener(MenuListener listener);
}
