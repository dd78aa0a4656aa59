/*
 * App state that shows the summary screen through a Nifty display on the GUI viewport. The
 * controller is created in the constructor, the display is created in initialize, and setEnabled
 * adds or removes the display as a viewport processor.
 */
package ixrarex.states;

import com.jme3.app.Application;
import com.jme3.app.state.AbstractAppState;
import com.jme3.app.state.AppStateManager;
import com.jme3.niftygui.NiftyJmeDisplay;
import com.jme3.renderer.ViewPort;

import ga.core.evaluation.IInteractiveFitnessEvaluator;
import ga.core.individual.IIndividual;
import ga.view.appstate.menu.MenuListener;

/**
 * Shows the Nifty screen of the summary, Interface/SummaryUI.xml, whose terminate control calls
 * SummaryUIController.onTerminate().
 */
public class SummaryUIState<T extends IIndividual<T>> extends AbstractAppState {

	public static final String SCREEN_FILE = "Interface/SummaryUI.xml";

	private final SummaryUIController<T> controller;
	private NiftyJmeDisplay niftyDisplay;
	private ViewPort guiViewPort;

	public SummaryUIState(IInteractiveFitnessEvaluator<T> evaluator, MenuListener menuListener) {
		// Created before initialize, so the controller already has its evaluator and menu listener
		// when the screen is loaded.
		controller = new SummaryUIController<T>(evaluator);
		controller.setMenuListener(menuListener);
	}

	@Override
	public void initialize(AppStateManager stateManager, Application app) {
		super.initialize(stateManager, app);
		guiViewPort = app.getGuiViewPort();
		niftyDisplay = NiftyJmeDisplay.newNiftyJmeDisplay(app.getAssetManager(), app.getInputManager(),
				app.getAudioRenderer(), guiViewPort);
		// Loads the "summary" screen and binds it to the controller.
		niftyDisplay.getNifty().fromXml(SCREEN_FILE, "summary", controller);
		// Before initialize the display does not exist, so an earlier setEnabled only stored the
		// flag; this applies that flag now.
		setEnabled(isEnabled());
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (niftyDisplay != null) {
			// Removing first means repeated enable calls never attach the processor twice.
			guiViewPort.removeProcessor(niftyDisplay);
			if (enabled) {
				guiViewPort.addProcessor(niftyDisplay);
			}
		}
	}

	@Override
	public void cleanup() {
		super.cleanup();
		// Detaches the display and shuts down Nifty when the state is removed.
		guiViewPort.removeProcessor(niftyDisplay);
		niftyDisplay.getNifty().exit();
	}
}
