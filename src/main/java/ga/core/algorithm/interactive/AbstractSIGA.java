/*
 * Holds the shared state and wiring of an interactive steady-state genetic algorithm whose fitness
 * comes from an external evaluator; step and the evaluation callbacks are left to subclasses. The
 * constructor registers the instance as the evaluator's listener and algorithm and gives the
 * evaluator to the population, so results come back through the listener methods. Subclasses reach
 * the operators, validator, logger and the individuals currently out for evaluation through
 * protected getters. They advance the generation with incGeneration.
 */
package ga.core.algorithm.interactive;

import ga.core.evaluation.IInteractiveFitnessEvaluator;
import ga.core.goperators.ICrossoverOp;
import ga.core.goperators.IMutationOp;
import ga.core.individual.IIndividual;
import ga.core.individual.IndividualList;
import ga.core.individual.population.IPopulation;
import ga.core.logging.IGALogger;
import ga.core.selection.ISelector;
import ga.core.validation.GAContext;
import ga.core.validation.IValidator;

import java.util.logging.Logger;

public abstract class AbstractSIGA<T extends IIndividual<T>> implements ISIGA<T> {
  private static final Logger LOGGER = Logger.getLogger(AbstractSIGA.class.getName());
  /**
   * Thread that constructed the instance. checkThread compares the current thread against it and
   * only logs a warning on a mismatch, without blocking the call.
   */
  private final Thread accessThread;

  private final IGALogger<T> gaLogger;
  private final IPopulation<T> population;
  private final ISelector<T> selector;
  private final IInteractiveFitnessEvaluator<T> evaluator;
  private final IMutationOp<T> mutationOp;
  private final ICrossoverOp<T> crossoverOp;
  private IValidator<T> validator;
  private final GAContext context = new GAContext();

  /**
   * Individuals handed to the evaluator whose result has not come back yet. The getter returns
   * this list itself, so subclasses add and remove entries directly.
   */
  private final IndividualList<T> evaluatingIndividuals = new IndividualList<>();

  private boolean validate;
  private final boolean useEliteStrategy;

  /**
   * Starts at 0 and changes only through incGeneration.
   */
  private int generation;

  public AbstractSIGA(IPopulation<T> population, IInteractiveFitnessEvaluator<T> evaluator,
      ISelector<T> selector, IMutationOp<T> mutateOperator, ICrossoverOp<T> crossoverOperator,
      IValidator<T> validator, boolean useEliteStrategy, IGALogger<T> gaLogger) {
    super();
    this.population = population;
    this.selector = selector;
    this.evaluator = evaluator;
    this.mutationOp = mutateOperator;
    this.crossoverOp = crossoverOperator;
    this.gaLogger = gaLogger;
    // Going through setValidator means a non-null validator switches validation on at
    // construction.
    this.setValidator(validator);
    this.useEliteStrategy = useEliteStrategy;
    evaluator.addEvaluationListener(this);
    evaluator.setAlgorithm(this);
    population.setEvaluator(evaluator);

    accessThread = Thread.currentThread();
  }

  @Override
  public void init() {
    checkThread();
    // Unlike the automatic algorithms, init does not evaluate; fitness arrives later through the
    // evaluator, and the logger, if any, is told that evaluation has started.
    population.initRandomly(validate ? validator : null, context);
    if (gaLogger != null) {
      gaLogger.evaluationStarted();
      gaLogger.populationInitiated(generation, population);
    }

  }

  protected void checkThread() {
    if (!Thread.currentThread().equals(accessThread)) {
      LOGGER.warning("Multiple Threads are accessing this object! Creation thread: "
          + accessThread.getName() + " Current thread: " + Thread.currentThread().getName());
    }
  }

  protected IGALogger<T> getGALogger() {
    return gaLogger;
  }

  protected ISelector<T> getSelector() {
    return selector;
  }

  protected boolean isUseEliteStrategy() {
    return useEliteStrategy;
  }

  @Override
  public ICrossoverOp<T> getCrossoverOp() {
    return crossoverOp;
  }

  @Override
  public IMutationOp<T> getMutationOp() {
    return mutationOp;
  }

  protected IndividualList<T> getEvaluatingIndividuals() {
    return evaluatingIndividuals;
  }

  protected boolean isValidate() {
    return validate;
  }

  protected IValidator<T> getValidator() {
    return validator;
  }

  protected IInteractiveFitnessEvaluator<T> getEvaluator() {
    return evaluator;
  }

  @Override
  public void setValidate(boolean validate) {
    if (validate && (validator == null)) {
      throw new RuntimeException("Error - no validator has been set");
    }
    this.validate = validate;

  }

  @Override
  public void setValidator(IValidator<T> validator) {
    this.validator = validator;
    // A null validator leaves the validate flag unchanged.
    if (validator != null) {
      this.validate = true;
    }

  }

  @Override
  public IPopulation<T> getPopulation() {
    return population;
  }

  @Override
  public GAContext getContext() {
    return context;
  }

  @Override
  public int getGeneration() {
    return generation;
  }

  protected void incGeneration() {
    generation++;
  }

  @Override
  public void exit() {
    if (gaLogger != null) {
      gaLogger.exit();
    }
  }

}
