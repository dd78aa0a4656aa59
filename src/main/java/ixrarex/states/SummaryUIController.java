/*
 * Screen controller for the summary UI that holds an interactive fitness evaluator and a
 * MenuListener; onTerminate moves the menu on to its next state.
 */
package ixrarex.states;

import de.lessvoid.nifty.screen.DefaultScreenController;

import ga.core.evaluation.IInteractiveFitnessEvaluator;
import ga.core.individual.IIndividual;
import ga.view.appstate.menu.IMenuListenerParent;
import ga.view.appstate.menu.MenuListener;

import java.util.logging.Logger;

public class SummaryUIController<T extends IIndividual<T>> extends DefaultScreenController implements
		IMenuListenerParent {

	private static final Logger LOGGER = Logger.getLogger(SummaryUIController.class.getName());

	private final IInteractiveFitnessEvaluator<T> evaluator;

	private MenuListener menuListener;

	public SummaryUIController(IInteractiveFitnessEvaluator<T> evaluator) {
		this.evaluator = evaluator;
	}

	@Override
	public void setMenuListener(MenuListener menuListener) {
		this.menuListener = menuListener;
	}

	/**
	 * Does nothing when no listener has been set.
	 */
	public void onTerminate() {
		if (this.menuListener != null) {
			menuListener.nextState();
		}
	}
}
