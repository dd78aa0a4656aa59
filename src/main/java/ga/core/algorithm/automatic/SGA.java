/*
 * Runs a steady-state genetic algorithm with automatic fitness. init fills the population randomly
 * and evaluates it. Each step selects two parents, crosses and mutates them into two offspring,
 * and inserts these through the selector. Cluster populations are re-clustered before every
 * automatic evaluation.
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

public class SGA<T extends IIndividual<T>> implements GA<T> {

  private static final Logger LOGGER = Logger.getLogger(SGA.class.getName());
  /**
   * Once exceeded, each further retry only logs a warning, and the loop still runs until the
   * offspring validate.
   */
  private static final int CRITICAL_WHILE_ITERATIONS = 1000;
  private final IPopulation<T> population;
  private final ISelector<T> selector;
  private final IMutationOp<T> mutateOperator;
  private final ICrossoverOp<T> crossoverOperator;
  private IValidator<T> validator;
  private final GAContext gaContext;
  private boolean validate;
  private boolean useEliteStrategy;
  @SuppressWarnings("unused")
  private int generation;

  /**
   * The evaluator goes to the population, which uses it in evaluateAutomatic; the algorithm keeps
   * no reference of its own.
   */
  public SGA(IPopulation<T> population, IFitnessEvaluator<T> evaluator, ISelector<T> selector,
      IMutationOp<T> mutateOperator, ICrossoverOp<T> crossoverOperator, boolean useEliteStrategy,
      GAContext context) {
    super();
    this.population = population;
    this.selector = selector;
    this.mutateOperator = mutateOperator;

    this.crossoverOperator = crossoverOperator;
    this.useEliteStrategy = useEliteStrategy;
    this.gaContext = context;
    population.setEvaluator(evaluator);
  }

  public SGA(IPopulation<T> population, IFitnessEvaluator<T> evaluator, ISelector<T> selector,
      IMutationOp<T> mutateOperator, ICrossoverOp<T> crossoverOperator, boolean useEliteStrategy) {
    this(population, evaluator, selector, mutateOperator, crossoverOperator, useEliteStrategy,
        new GAContext());
  }

  @Override
  public void init() {
    // The validator constrains the random individuals only while validation is on.
    population.initRandomly(validate ? validator : null, gaContext);
    if (population instanceof IClusterPopulation) {
      ((IClusterPopulation) population).doClustering();
    }
    population.evaluateAutomatic();
  }

  @Override
  public void step() {
    generation++;
    int whileCounter = 0;
    IndividualList<T> selectedIndividuals;
    // Each retry draws fresh parents from the selector. Indices 0 and 1 are read, so both the
    // selection and the crossover result must hold at least two individuals.
    do {
      selectedIndividuals = selector.select(population);
      T ind1 = selectedIndividuals.get(0);
      T ind2 = selectedIndividuals.get(1);

      selectedIndividuals = crossoverOperator.crossover(ind1, ind2, gaContext);

      T mutatedIndividual = mutateOperator.mutate(selectedIndividuals.get(0), gaContext);
      selectedIndividuals.set(0, mutatedIndividual);
      mutatedIndividual = mutateOperator.mutate(selectedIndividuals.get(1), gaContext);
      selectedIndividuals.set(1, mutatedIndividual);

      if (++whileCounter > CRITICAL_WHILE_ITERATIONS) {
        LOGGER.warning("Critical iterations exceeded. Endless loop?");
      }
    } while (validate && (validator != null) && !selectedIndividuals.isValid(validator, gaContext));
    // useEliteStrategy is only passed on; the selector's insert decides how to keep the best
    // individual.
    selector.insert(selectedIndividuals, population, useEliteStrategy);
    if (population instanceof IClusterPopulation) {
      ((IClusterPopulation) population).doClustering();
    }
    population.evaluateAutomatic();
  }

  @Override
  public void setValidate(boolean validate) {
    // A validator must be set before setValidate(true) is called.
    if (validate && (validator == null)) {
      throw new RuntimeException("Error - no validator has been set");
    }
    this.validate = validate;
  }

  @Override
  public void setValidator(IValidator<T> validator) {
    this.validator = validator;
    // A null validator leaves the validate flag unchanged; the null checks in init and step then
    // skip validation.
    if (validator != null) {
      this.validate = true;
    }
  }

  @Override
  public IPopulation<T> getPopulation() {
    return population;
  }
}
