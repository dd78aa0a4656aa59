package ga.core.goperators;

import ga.core.individual.IIndividual;
import ga.core.individual.IndividualList;
import ga.core.validation.GAContext;

/**
 * Breeds at least two children from two parents; the parents are not changed.
 */
public interface ICrossoverOp<T extends IIndividual<T>> {

  /**
   * SGA needs a non-null result; SGAGeneration and SIGA tolerate null.
   */
  public IndividualList<T> crossover(T parent1, T parent2, GAContext context);
}
