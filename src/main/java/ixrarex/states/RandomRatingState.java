/*
 * Drives a GA run with no user input. On each frame it asks its listeners for a new individual
 * until RATINGS evaluations have happened, and it gives each evaluated individual a random
 * fitness. When the count is reached it hands control to a menu listener exactly once. main builds
 * the app, the validator, the SIGA and its context, and then wires one menu listener that first
 * switches to the summary and then ends the run.
 */
package ixrarex.states;

import com.jme3.app.state.AbstractAppState;
import com.jme3.system.AppSettings;

import ixrarex.ga.FurnLayoutIndividual;
import ixrarex.ga.FurnLayoutPhenotypeGenerator;
import ixrarex.ga.logger.GADatabaseLogger;
import ixrarex.ga.operators.OnePointCrossoverOp;
import ixrarex.ga.operators.RealMutationOp;
import ixrarex.ga.rules.FurnitureIntersectionRule;
import ixrarex.ga.rules.RoomContainsRule;
import ixrarex.jme.IxrarexApplication;

import ga.core.GA;
import ga.core.algorithm.interactive.ISIGA;
import ga.core.algorithm.interactive.SIGA;
import ga.core.algorithm.util.RandomSingleton;
import ga.core.evaluation.EvaluationListener;
import ga.core.evaluation.IInteractiveFitnessEvaluator;
import ga.core.individual.population.ArrayListPopulation;
import ga.core.selection.TournamentSelector;
import ga.core.validation.RuleValidator;
import ga.view.appstate.menu.IMenuListenerParent;
import ga.view.appstate.menu.MenuListener;
import ga.view.streaming.showroom.BoxShowRoom;
import ga.view.streaming.showroom.ShowRoomSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * A stand-in for the user's ratings: this program holds no screen on which a user rates layouts,
 * so this evaluator asks for one layout per frame and rates it with a random fitness from
 * RandomSingleton, RATINGS times, then tells its menu listener. Its main starts an interactive
 * furniture-layout run that ends in the summary screen.
 */
public class RandomRatingState extends AbstractAppState implements IInteractiveFitnessEvaluator<FurnLayoutIndividual>,
		IMenuListenerParent {

	/**
	 * Number of evaluate calls after which the state stops requesting individuals and moves on.
	 */
	public static final int RATINGS = 40;

	/**
	 * The fire methods loop over a copy, so a listener can add or remove listeners during a
	 * callback without ConcurrentModificationException.
	 */
	private final List<EvaluationListener<FurnLayoutIndividual>> listeners = new ArrayList<>();
	private ISIGA<FurnLayoutIndividual> algorithm;
	private MenuListener menuListener;
	/**
	 * Only evaluate raises this count, and nothing resets it.
	 */
	private int ratings;

	@Override
	public void update(float tpf) {
		// Each frame below the limit fires one request; requests continue frame after frame until
		// evaluate has been called RATINGS times.
		if (ratings < RATINGS) {
			fireNewIndividualRequested();
		} else if (menuListener != null) {
			// Clearing the field before the call means a later update cannot trigger nextState a
			// second time.
			MenuListener listener = menuListener;
			menuListener = null;
			listener.nextState();
		}
	}

	@Override
	public void evaluate(FurnLayoutIndividual individual) {
		ratings++;
		// nextDouble gives a fitness in the range 0 inclusive to 1 exclusive.
		individual.setFitness(RandomSingleton.getRandom().nextDouble());
		fireIndividualEvaluated(individual);
	}

	@Override
	public void addEvaluationListener(EvaluationListener<FurnLayoutIndividual> listener) {
		listeners.add(listener);
	}

	@Override
	public void removeEvaluationListener(EvaluationListener<FurnLayoutIndividual> listener) {
		listeners.remove(listener);
	}

	@Override
	public void fireNewIndividualRequested() {
		for (EvaluationListener<FurnLayoutIndividual> l : new ArrayList<>(listeners)) {
			l.newIndividualRequested();
		}
	}

	@Override
	public void fireIndividualEvaluated(FurnLayoutIndividual ind) {
		for (EvaluationListener<FurnLayoutIndividual> l : new ArrayList<>(listeners)) {
			l.individualEvaluated(ind);
		}
	}

	@Override
	public void setAlgorithm(ISIGA<FurnLayoutIndividual> algorithm) {
		this.algorithm = algorithm;
	}

	@Override
	public ISIGA<FurnLayoutIndividual> getAlgorithm() {
		return algorithm;
	}

	@Override
	public void setMenuListener(MenuListener listener) {
		this.menuListener = listener;
	}

	/**
	 * Runs the GA in a 6 x 4 m box room over the stored furniture, then shows the summary; its
	 * terminate control ends the run and the program.
	 */
	public static void main(String[] args) {
		final IxrarexApplication app = new IxrarexApplication() {
			@Override
			public void simpleInitApp() {
				super.simpleInitApp();
				setDisplayStatView(false);
				setDisplayFps(false);
				ShowRoomSettings srSettings = new ShowRoomSettings();
				// The box room is 6 m wide, 4 m long and 2.6 m high.
				srSettings.put("type", ShowRoomSettings.ShowRoomType.BOX);
				srSettings.put("width", 6f);
				srSettings.put("length", 4f);
				srSettings.put("height", 2.6f);
				RuleValidator<FurnLayoutIndividual> validator = new RuleValidator<>();
				validator.addRule(new FurnitureIntersectionRule());
				validator.addRule(new RoomContainsRule());

				final RandomRatingState rating = new RandomRatingState();
				final SIGA<FurnLayoutIndividual> siga = new SIGA<>(new ArrayListPopulation<>(FurnLayoutIndividual::new, 12),
						rating, new TournamentSelector<>(3), new RealMutationOp(30, 10, 10), new OnePointCrossoverOp(80),
						validator, true, new GADatabaseLogger());
				// RoomContainsRule reads this key and checks containment only when the value is an
				// IPhenotypeSpace.
				siga.getContext().put(GA.KEY_VALIDATION_SPACE, new BoxShowRoom(assetManager, settings, srSettings));
				siga.getContext().put(GA.KEY_GENOME_MIN_LENGTH, 2);
				siga.getContext().put(GA.KEY_GENOME_MAX_LENGTH, 4);
				// The context is filled before init, so any entry init reads is already there.
				siga.init();

				// One listener serves both steps. The first call comes from this state after
				// RATINGS evaluations; the next comes through the summary, which gets this
				// listener.
				rating.setMenuListener(new MenuListener() {
					private boolean summaryShown;

					@Override
					public void nextState() {
						if (!summaryShown) {
							summaryShown = true;
							// Detaching stops update, so no more individuals are requested during
							// the summary.
							stateManager.detach(rating);
							SummaryPostState<FurnLayoutIndividual> summary = new SummaryPostState<>(rating, siga,
									new FurnLayoutPhenotypeGenerator());
							summary.setMenuListener(this);
							stateManager.attach(summary);
						} else {
							// Exits the algorithm before stopping the application.
							siga.exit();
							stop();
						}
					}
				});
				stateManager.attach(rating);
			}
		};
		// AppSettings(true) starts from the default settings; setShowSettings(false) skips the
		// settings dialog at start.
		AppSettings settings = new AppSettings(true);
		settings.setTitle("Interactive furniture layout");
		app.setSettings(settings);
		app.setShowSettings(false);
		app.start();
	}
}
