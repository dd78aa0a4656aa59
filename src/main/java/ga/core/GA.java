package ga.core;

import ga.core.individual.IIndividual;
import ga.core.individual.population.IPopulation;
import ga.core.validation.IValidator;

/**
 * Core contract of a genetic algorithm: init() must run before step(), and each step reads and
 * rewrites the population that getPopulation() returns.
 */
public interface GA<T extends IIndividual<T>> {

  /** indicates that the used validator should be used for validation .*/
  String KEY_VALIDATION_SPACE = "ValidationSpace";
  /** defines the minimum length of the genome. */
  String KEY_GENOME_MIN_LENGTH = "GenomeMinLength";
  /** defines the maximum length of the genome. */
  String KEY_GENOME_MAX_LENGTH = "GenomeMaxLength";
  /** defines the count of the initial individual population. */
  String KEY_INIT_INDIVIDUAL = "InitIndividual";
  /** defines the ratio of the initial individual and whole population. */
  String KEY_INIT_INDIVIDUAL_PERCENTAGE = "InitIndividualPercentage";
  /** maximum fitness difference between two intervals to fusion. (see IClusterPopulation) */
  String KEY_INTERVAL_FITNESS_MAX_WIDTH = "IntervalFitnessMaxWidth";
  /** defines the minimum count of individuals that must be evaluated before the next step should
   * be executed.
   */
  String KEY_EVALUATED_INDIVIDUALS_MIN_COUNT = "EvaluatedIndividualsMinCount";

  /**
   * fill the population with random individuals.
   */
  public void init();

  /**
   * performs one step algorithm step.
   */
  public void step();

  /**
   * Enabling validation needs a validator; implementations throw if none has been set.
   */
  public void setValidate(boolean validate);

  /**
   * Implementations switch validation on when given a non-null validator, but passing null leaves
   * the flag unchanged.
   */
  public void setValidator(IValidator<T> validator);

  /**
   * ga population.
   * @return returns the population.
   */
  public IPopulation<T> getPopulation();

}
