package ga.core.evaluation;

import ga.core.individual.IIndividual;

/**
 * Callbacks of an interactive evaluator.
 */
public interface EvaluationListener<T extends IIndividual<T>> {

  /**
   * Asks the listener to supply an individual for evaluation.
   */
  public void newIndividualRequested();

  public void individualEvaluated(T ind);
}
