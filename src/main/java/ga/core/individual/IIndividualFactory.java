package ga.core.individual;

import ga.core.validation.GAContext;

/**
 * Creates individuals with a random genotype; the context may be null.
 */
public interface IIndividualFactory<T extends IIndividual<T>> {

  /**
   * ArrayListPopulation re-randomizes each result, so its initial genotype is replaced.
   */
  public T newIndividual(GAContext context);
}
