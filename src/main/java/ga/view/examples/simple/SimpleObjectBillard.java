/*
 * Reads three effect flags from the XML settings, wires a factory, the billard evaluation state
 * and a SIGA together, then starts a jME application whose only scene work is attaching that
 * state.
 */
package ga.view.examples.simple;

import com.jme3.app.SimpleApplication;
import com.jme3.system.AppSettings;

import ga.core.algorithm.interactive.SIGA;
import ga.core.individual.IIndividualFactory;
import ga.core.individual.population.ArrayListPopulation;
import ga.core.selection.TournamentSelector;
import ga.view.billard.BillardEvaluationState;
import ga.view.config.GASettings;
import ga.view.config.ViewSettings;

/**
 * Starts the billard interactive GA over simple objects. The effects are switched in the setting
 * "SimpleObjectGA" of example/SimpleObjectGA.xml.
 */
public class SimpleObjectBillard {

	public static void main(String[] args) {
		GASettings gaSettings = ViewSettings.buildFromXml("example/SimpleObjectGA.xml").get("SimpleObjectGA");
		AppSettings settings = new AppSettings(true);
		for (String key : new String[] { "UseShadows", "UseSSAO", "UseLightScattering" }) {
			// Boolean.parseBoolean gives false for null, so a flag missing from the XML switches
			// its effect off.
			settings.putBoolean(key, Boolean.parseBoolean(gaSettings.get(key)));
		}

		// The factory ignores the context it is given.
		IIndividualFactory<SimpleObjectIndividual> factory = context -> new SimpleObjectIndividual();
		BillardEvaluationState<SimpleObjectIndividual> state = new BillardEvaluationState<>(factory,
				new SimpleObjectPhenotypeGenerator());
		new SIGA<>(new ArrayListPopulation<>(factory, 0), state, new TournamentSelector<>(3),
				new SimpleObjectMutationOp(30), new SimpleObjectCrossoverOp(80), true);

		SimpleApplication app = new SimpleApplication() {
			@Override
			public void simpleInitApp() {
				// The default fly camera is switched off so it does not steer the view with mouse
				// and keys.
				flyCam.setEnabled(false);
				stateManager.attach(state);
			}
		};
		app.setSettings(settings);
		// Skips the jME settings dialog, so the flags put above take effect as given.
		app.setShowSettings(false);
		app.start();
	}
}
