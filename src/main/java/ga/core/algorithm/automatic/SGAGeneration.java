/*
 * Runs a generational genetic algorithm with automatic fitness: each step breeds a complete new
 * population of the old size and then replaces the old one. step calls doReproduction repeatedly
 * and drops duplicates when the population disallows them. It can also copy the elite individual
 * in, then clears and refills the population, re-clusters it if it is a cluster population, and
 * evaluates it. A non-null validator from setValidator turns validation on, and offspring are then
 * regenerated until they pass.
 */
package ga.core.algorithm.automatic;

import ga.core.GA;
import ga.core.evaluation.IFitnessEvaluator;
import ga.core.goperators.ICrossoverOp;
import ga.core.goperators.IMutationOp;
import ga.core.individual.IIndividual;
import ga.core.individual.IndividualList;
import ga.core.individual.population.IClusterPopulation;
import ga.core.individual.population.IPopulation;
import ga.core.selection.ISelector;
import ga.core.validation.GAContext;
import ga.core.validation.IValidator;

import java.util.logging.Logger;

public class SGAGeneration<T extends IIndividual<T>> implements GA<T> {
  private static final Logger LOGGER = Logger.getLogger(SGAGeneration.class.getName());
  /**
   * Retry cap for doReproduction; once it is exceeded, the last offspring are returned even if
   * they fail validation.
   */
  private static final int CRITICAL_WHILE_ITERATIONS = 100000;
  private final IPopulation<T> population;
  private final ISelector<T> selector;
  private final IMutationOp<T> mutateOp;
  private final ICrossoverOp<T> crossoverOp;
  private IValidator<T> validator;
  private final GAContext gaContext;
  private boolean validate;
  private boolean useEliteStrategy;
  private int generation;

  public SGAGeneration(IPopulation<T> population, IFitnessEvaluator<T> evaluator,
      ISelector<T> selector, IMutationOp<T> mutateOperator, ICrossoverOp<T> crossoverOperator,
      boolean useEliteStrategy, GAContext context) {
    super();
    this.population = population;
    this.selector = selector;
    this.mutateOp = mutateOperator;

    this.crossoverOp = crossoverOperator;
    this.gaContext = context;
    this.useEliteStrategy = useEliteStrategy;
    population.setEvaluator(evaluator);

  }

  public SGAGeneration(IPopulation<T> population, IFitnessEvaluator<T> evaluator,
      ISelector<T> selector, IMutationOp<T> mutateOperator, ICrossoverOp<T> crossoverOperator,
      boolean useEliteStrategy) {
    this(population, evaluator, selector, mutateOperator, crossoverOperator, useEliteStrategy,
        new GAContext());
  }

  @Override
  public void init() {
    population.initRandomly(validate ? validator : null, gaContext);
    if (population instanceof IClusterPopulation) {
      ((IClusterPopulation) population).doClustering();
    }
    population.evaluateAutomatic();
  }

  @Override
  public void step() {
    IndividualList<T> nextGeneration = new IndividualList<>();

    // Runs until the new generation has exactly the old size. When duplicates are disallowed, it
    // keeps reproducing until enough distinct individuals have been collected.
    while (nextGeneration.size() < population.size()) {

      IndividualList<T> newIndividuals = doReproduction();
      for (T newIndividual : newIndividuals) {
        if (population.isAllowDuplicates() || !nextGeneration.contains(newIndividual)) {

          nextGeneration.add(newIndividual);
        }
      }
      // Overshoot is trimmed from the front: with a population of 10, 9 collected and 2 new
      // offspring, the list holds 11 and index 0 is dropped, leaving 10.
      while (nextGeneration.size() > population.size()) {
        nextGeneration.remove(0);
      }
    }

    // The elite is read from the old population before it is cleared, and a clone of it overwrites
    // the first slot of the new generation.
    if (useEliteStrategy) {
      nextGeneration.set(0, this.getPopulation().getEliteIndividual().clone());
    }
    generation++;

    population.clear();
    population.addIndividuals(nextGeneration);

    if (population instanceof IClusterPopulation) {
      ((IClusterPopulation) population).doClustering();
    }
    population.evaluateAutomatic();
  }

  private IndividualList<T> doReproduction() {

    // Parents are selected once per call, so every retry below recombines the same pair with fresh
    // crossover and mutation.
    IndividualList<T> selectedIndividuals = selector.select(population);
    T ind1 = selectedIndividuals.get(0);
    T ind2 = selectedIndividuals.get(1);

    int whileCounter = 0;
    do {
      IndividualList<T> newSelectedIndividuals = crossoverOp.crossover(ind1, ind2, gaContext);
      // A null crossover result keeps the previous list, so on the first try the selected parents
      // themselves get mutated and returned.
      if (newSelectedIndividuals != null) {
        selectedIndividuals = newSelectedIndividuals;
      } else {
        LOGGER.warning("Crossover operation returned null");
      }

      for (int i = 0; i < selectedIndividuals.size(); i++) {
        T ind = selectedIndividuals.get(i);
        T mutatedIndividual = mutateOp.mutate(ind, gaContext);
        // A null mutation result leaves the unmutated individual in its slot.
        if (mutatedIndividual != null) {
          selectedIndividuals.set(i, mutatedIndividual);
        } else {
          LOGGER.warning("Mutation operation returned null");
        }
      }

      if (++whileCounter > CRITICAL_WHILE_ITERATIONS) {
        LOGGER.warning(
            "Critical iterations exceeded. Endless loop? Individuals: " + ind1 + "   " + ind2);
        return selectedIndividuals;
      }

    } while (validate && (validator != null) && !selectedIndividuals.isValid(validator, gaContext));

    return selectedIndividuals;

  }

  @Override
  public void setValidate(boolean validate) {
    // Validation can only be enabled after a validator is set; a later setValidator(null) leaves
    // this flag as it is.
    if (validate && (validator == null)) {
      throw new RuntimeException("Error - no validator has been set");
    }
    this.validate = validate;

  }

  @Override
  public void setValidator(IValidator<T> validator) {
    this.validator = validator;
    if (validator != null) {
      this.validate = true;
    }
  }

  @Override
  public IPopulation<T> getPopulation() {
    return population;
  }
}
