package ga.core.evaluation;

import ga.core.individual.IIndividual;

/**
 * Assigns a fitness to an individual.
 */
public interface IFitnessEvaluator<T extends IIndividual<T>> {

  /**
   * Should set the fitness; evaluateAutomatic does not check afterward.
   */
  public void evaluate(T individual);
}
