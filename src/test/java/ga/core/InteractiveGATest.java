/*
 * Tests SIGA, an algorithm that advances only when its evaluator fires events. Rater rates each
 * requested individual at once with its own value and reports back. The algorithm listens for that
 * report, and after the last member of a generation is rated, it takes a step. Recorder lists
 * every logger callback with its generation. This lets one test check the exact order of the whole
 * cycle, from start to exit.
 */
package ga.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ga.core.algorithm.interactive.ISIGA;
import ga.core.algorithm.interactive.SIGA;
import ga.core.evaluation.EvaluationListener;
import ga.core.evaluation.IInteractiveFitnessEvaluator;
import ga.core.individual.IndividualList;
import ga.core.individual.population.ArrayListPopulation;
import ga.core.individual.population.IPopulation;
import ga.core.logging.IGALogger;
import ga.core.selection.TournamentSelector;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class InteractiveGATest {

  /** Rates each requested individual at once with its number. */
  static class Rater implements IInteractiveFitnessEvaluator<Num> {
    /**
     * SIGA is expected to register itself here when it is constructed.
     */
    final List<EvaluationListener<Num>> listeners = new ArrayList<>();
    ISIGA<Num> algorithm;
    int evaluated;

    /**
     * Rates synchronously and notifies the listeners before returning, so the algorithm can react
     * within this same call.
     */
    @Override public void evaluate(Num ind) { evaluated++; ind.setFitness(ind.value); fireIndividualEvaluated(ind); }
    @Override public void addEvaluationListener(EvaluationListener<Num> l) { listeners.add(l); }
    @Override public void removeEvaluationListener(EvaluationListener<Num> l) { listeners.remove(l); }
    /**
     * Simulates a user asking for the next individual to rate; the algorithm reacts by calling
     * evaluate.
     */
    @Override public void fireNewIndividualRequested() { listeners.forEach(EvaluationListener::newIndividualRequested); }
    @Override public void fireIndividualEvaluated(Num ind) { listeners.forEach(l -> l.individualEvaluated(ind)); }
    @Override public void setAlgorithm(ISIGA<Num> algorithm) { this.algorithm = algorithm; }
    @Override public ISIGA<Num> getAlgorithm() { return algorithm; }
  }

  /** Records each callback as "name:generation". */
  static class Recorder implements IGALogger<Num> {
    final List<String> calls = new ArrayList<>();

    @Override public void evaluationStarted() { calls.add("evaluationStarted"); }
    @Override public void populationInitiated(int g, IPopulation<Num> p) { calls.add("populationInitiated:" + g); }
    @Override public void individualsSelected(int g, IndividualList<Num> l) { calls.add("individualsSelected:" + g); }
    @Override public void individualsCrossed(int g, IndividualList<Num> l) { calls.add("individualsCrossed:" + g); }
    @Override public void individualsMutated(int g, IndividualList<Num> l) { calls.add("individualsMutated:" + g); }
    @Override public void individualsInserted(int g, IndividualList<Num> l, IPopulation<Num> p) { calls.add("individualsInserted:" + g); }
    @Override public void individualSelectedForEvaluation(int g, Num i) { calls.add("individualSelectedForEvaluation:" + g); }
    @Override public void individualEvaluated(int g, Num i) { calls.add("individualEvaluated:" + g); }
    @Override public void allIndividualsEvaluated(int g, IPopulation<Num> p) { calls.add("allIndividualsEvaluated:" + g); }
    @Override public void exit() { calls.add("exit"); }
  }

  @Test
  public void evaluatorDrivesTheStepsAndTheLoggerHearsEachCallback() {
    Rater rater = new Rater();
    Recorder log = new Recorder();
    // A population of 4 with the false flag; the logger is passed last and receives every callback
    // below.
    SIGA<Num> siga = new SIGA<>(new ArrayListPopulation<>(Num.FACTORY, 4, false), rater, new TournamentSelector<>(3),
        Num.NONE, Num.SUM, null, false, log);
    // Constructing the algorithm wires it both ways: it becomes the evaluator's listener and the
    // evaluator's algorithm.
    assertTrue(rater.listeners.contains(siga));
    assertEquals(siga, rater.getAlgorithm());
    siga.init();

    for (int i = 0; i < 3; i++) {
      // Each request rates one more member, so three requests leave one member unrated and no step
      // taken.
      rater.fireNewIndividualRequested();
    }
    assertEquals(0, siga.getGeneration());
    rater.fireNewIndividualRequested();
    // the fourth rating evaluates the whole population, and a step follows
    assertEquals(4, rater.evaluated);
    // After the fourth rating, the generation counter moves to 1 within the same call.
    assertEquals(1, siga.getGeneration());
    assertEquals(4, siga.getPopulation().size());
    // Two of the four members are unrated after the step, matching the two children that SUM
    // produces.
    assertEquals(2, siga.getPopulation().getUnevaluatedIndividuals().size());

    siga.exit();
    // Selection, crossover, mutation and insertion are logged with the new generation 1, while
    // every rating is logged with generation 0.
    assertEquals(List.of("evaluationStarted", "populationInitiated:0",
        "individualSelectedForEvaluation:0", "individualEvaluated:0",
        "individualSelectedForEvaluation:0", "individualEvaluated:0",
        "individualSelectedForEvaluation:0", "individualEvaluated:0",
        "individualSelectedForEvaluation:0", "individualEvaluated:0", "allIndividualsEvaluated:0",
        "individualsSelected:1", "individualsCrossed:1", "individualsMutated:1", "individualsInserted:1", "exit"),
        log.calls);
  }

  @Test(timeout = 20000)
  public void requestsGoOnWhileEveryIndividualIsBeingEvaluated() {
    Rater holder = new Rater() {
      // Never sets a fitness and never reports back, so members stay unrated and no step can
      // follow.
      @Override public void evaluate(Num ind) { evaluated++; }
    };
    SIGA<Num> siga = new SIGA<>(new ArrayListPopulation<>(Num.FACTORY, 2), holder, new TournamentSelector<>(3),
        Num.NONE, Num.SUM, false);
    siga.init();
    for (int i = 0; i < 3; i++) {
      // Three requests against two members: the third must still reach evaluate, though both
      // members are already being rated. The timeout ends the test if a request blocks.
      holder.fireNewIndividualRequested();
    }
    assertEquals(3, holder.evaluated);
  }

  @Test
  public void anEmptyPopulationIsFilledOnRequest() {
    Rater rater = new Rater();
    // init is never called here.
    SIGA<Num> siga = new SIGA<>(new ArrayListPopulation<>(Num.FACTORY, 6), rater, new TournamentSelector<>(3),
        Num.NONE, Num.SUM, false);
    // The first request is expected to fill the empty population to its size of 6 and rate one
    // member.
    rater.fireNewIndividualRequested();
    assertEquals(6, siga.getPopulation().size());
    assertEquals(1, siga.getPopulation().getEvaluatedIndividualCount());
  }
}
