/*
 * Drives an interactive steady-state genetic algorithm. The evaluator asks for individuals through
 * newIndividualRequested and reports results through individualEvaluated; once enough individuals
 * have fitness, each report triggers step, which breeds two offspring and inserts them.
 * newIndividualRequested prefers unevaluated individuals not already out for evaluation, and it
 * fills an empty population first. individualEvaluated removes the individual from that
 * in-progress list and passes its fitness to cluster populations. Each stage is reported to the GA
 * logger when one is set.
 */
package ga.core.algorithm.interactive;

import ga.core.algorithm.util.RandomSingleton;
import ga.core.evaluation.IInteractiveFitnessEvaluator;
import ga.core.goperators.ICrossoverOp;
import ga.core.goperators.IMutationOp;
import ga.core.individual.IClusterableIndividual;
import ga.core.individual.IIndividual;
import ga.core.individual.IndividualList;
import ga.core.individual.population.IClusterPopulation;
import ga.core.individual.population.IPopulation;
import ga.core.logging.IGALogger;
import ga.core.selection.ISelector;
import ga.core.validation.IValidator;

import java.util.logging.Logger;

public class SIGA<T extends IIndividual<T>> extends AbstractSIGA<T> {

  private static final Logger LOGGER = Logger.getLogger(SIGA.class.getName());
  /**
   * Used both as the retry threshold in step and as the draw limit when every unevaluated
   * individual is already out for evaluation.
   */
  private static final int CRITICAL_WHILE_ITERATIONS = 10000;

  public SIGA(IPopulation<T> population, IInteractiveFitnessEvaluator<T> evaluator,
      ISelector<T> selector, IMutationOp<T> mutateOperator, ICrossoverOp<T> crossoverOperator,
      boolean useEliteStrategy) {
    // Runs with no validator and no GA logger, so validation stays off.
    this(population, evaluator, selector, mutateOperator, crossoverOperator, null, useEliteStrategy,
        null);
  }

  public SIGA(IPopulation<T> population, IInteractiveFitnessEvaluator<T> evaluator,
      ISelector<T> selector, IMutationOp<T> mutateOperator, ICrossoverOp<T> crossoverOperator,
      IValidator<T> validator, boolean useEliteStrategy, IGALogger<T> gaLogger) {
    super(population, evaluator, selector, mutateOperator, crossoverOperator, validator,
        useEliteStrategy, gaLogger);
    // Default minimum of 4 evaluated individuals before individualEvaluated starts calling step.
    // It can be changed in the shared context afterwards.
    getContext().put(KEY_EVALUATED_INDIVIDUALS_MIN_COUNT, 4);
  }

  @Override
  public void step() {
    checkThread();
    incGeneration();
    IndividualList<T> selectedIndividuals = getSelector().select(getPopulation());
    if (getGALogger() != null) {
      getGALogger().individualsSelected(getGeneration(), selectedIndividuals);
    }
    T ind1 = selectedIndividuals.get(0);
    T ind2 = selectedIndividuals.get(1);

    int whileCounter = 0;
    // Retries recombine the same parents until the offspring pass validation, if it is on. When
    // duplicates are disallowed, the retries also continue until no offspring already exists in
    // the population.
    do {
      IndividualList<T> newSelectedIndividuals =
          getCrossoverOp().crossover(ind1, ind2, getContext());
      if (newSelectedIndividuals != null) {
        selectedIndividuals = newSelectedIndividuals;
        if (getGALogger() != null) {
          getGALogger().individualsCrossed(getGeneration(), newSelectedIndividuals);
        }
      } else {
        LOGGER.warning("Crossover operation returned null");
      }

      for (int i = 0; i < selectedIndividuals.size(); i++) {
        T ind = selectedIndividuals.get(i);
        T mutatedIndividual = getMutationOp().mutate(ind, getContext());
        if (mutatedIndividual != null) {
          selectedIndividuals.set(i, mutatedIndividual);
        } else {
          LOGGER.warning("Mutation operation returned null");
        }
      }
      if (getGALogger() != null) {
        getGALogger().individualsMutated(getGeneration(), selectedIndividuals);
      }
      // Past the threshold, each further retry mutates the offspring a second time, but the loop
      // still ends only when the conditions below hold.
      if (++whileCounter > CRITICAL_WHILE_ITERATIONS) {
        LOGGER.warning(
            "Critical iterations exceeded. Endless loop? Individuals: " + ind1 + "   " + ind2);
        // mutate once more to push the individuals further away from their parents
        for (int i = 0; i < selectedIndividuals.size(); i++) {
          T ind = selectedIndividuals.get(i);
          T mutatedIndividual = getMutationOp().mutate(ind, getContext());
          if (mutatedIndividual != null) {
            selectedIndividuals.set(i, mutatedIndividual);
          } else {
            LOGGER.warning("Mutation operation returned null");
          }
        }
      }
    } while ((isValidate() && (getValidator() != null)
        && !selectedIndividuals.isValid(getValidator(), getContext()))
        || (!getPopulation().isAllowDuplicates() && getPopulation().containsAny(selectedIndividuals)));
    // The elite flag is only passed on; the selector's insert decides how the best individual is
    // kept.
    getSelector().insert(selectedIndividuals, getPopulation(), isUseEliteStrategy());

    if (getPopulation() instanceof IClusterPopulation) {
      ((IClusterPopulation) getPopulation()).doClustering();
    }
    if (getGALogger() != null) {
      getGALogger().individualsInserted(getGeneration(), selectedIndividuals, getPopulation());
    }
  }

  @Override
  public void newIndividualRequested() {
    checkThread();
    T ind = null;

    if (!getPopulation().isEmpty()) {
      IndividualList<T> list = getPopulation().getUnevaluatedIndividuals();
      // Only unevaluated individuals that are not being evaluated already are drawn from.
      list.removeAll(getEvaluatingIndividuals());

      LOGGER.info("New individual from population");

      // In-progress individuals were removed from the list just above, so the random draw picks
      // among the remaining unevaluated ones.
      if (list.size() > 0) {
        do {
          ind = list.get(RandomSingleton.getRandom().nextInt(list.size()));
        } while (getEvaluatingIndividuals().contains(ind));
        LOGGER.info("Evaluate " + ind);
      } else {
        // When every individual is being evaluated already, one of them is handed out again
        // after CRITICAL_WHILE_ITERATIONS draws.
        int whileCounter = 0;
        do {
          ind = getPopulation().getRandomIndividualForEvaluation();
        } while (getEvaluatingIndividuals().contains(ind)
            && ++whileCounter < CRITICAL_WHILE_ITERATIONS);
      }
    } else {
      LOGGER.info("Your Population is too small");
      // The validator is passed here even if validation has been switched off, unlike in init.
      getPopulation().initRandomly(getValidator(), getContext());

      if (getGALogger() != null) {
        getGALogger().populationInitiated(getGeneration(), getPopulation());
      }

      // After this fresh initialisation the draw has no retry limit.
      do {
        ind = getPopulation().getRandomIndividualForEvaluation();
      } while (getEvaluatingIndividuals().contains(ind));
    }
    if (getGALogger() != null) {
      getGALogger().individualSelectedForEvaluation(getGeneration(), ind);
    }
    // Recorded before evaluate is called, so later requests skip this individual until
    // individualEvaluated removes it.
    getEvaluatingIndividuals().add(ind);
    getEvaluator().evaluate(ind);

  }

  @Override
  public void individualEvaluated(T ind) {
    checkThread();
    getEvaluatingIndividuals().remove(ind);
    if (getPopulation() instanceof IClusterPopulation) {
      // Cluster populations need clusterable individuals to assign fitness; any other individual
      // throws a RuntimeException.
      if (!(ind instanceof IClusterableIndividual)) {
        throw new RuntimeException(ind + " is not clusterable");
      }
      ((IClusterPopulation) getPopulation())
          .assignFitness((IClusterableIndividual) ind);
    }

    if (getGALogger() != null) {
      getGALogger().individualEvaluated(getGeneration(), ind);
      // The all-evaluated notice is sent only when a logger is set, because the check is nested in
      // that branch.
      if (getPopulation().getUnevaluatedIndividuals().isEmpty()) {
        getGALogger().allIndividualsEvaluated(getGeneration(), getPopulation());
      }
    }

    // wait till a specific amount of individuals are evaluated
    if (getPopulation().getEvaluatedIndividualCount() >= (Integer) getContext()
        .get(KEY_EVALUATED_INDIVIDUALS_MIN_COUNT)) {
      // With the default minimum of 4, the fourth evaluation triggers the first step. Every later
      // evaluation triggers another step while the evaluated count stays at 4 or more. The Integer
      // cast relies on the context entry set in the constructor.
      step();
    }
  }

}
