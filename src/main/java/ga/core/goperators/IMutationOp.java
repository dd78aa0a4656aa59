package ga.core.goperators;

import ga.core.individual.IIndividual;
import ga.core.validation.GAContext;

/**
 * Mutates an individual; it may return the same instance.
 */
public interface IMutationOp<T extends IIndividual<T>> {

  /**
   * On null, SGAGeneration and SIGA keep the unmutated individual.
   */
  public T mutate(T individual, GAContext context);
}
