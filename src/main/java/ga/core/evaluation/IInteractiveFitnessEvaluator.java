package ga.core.evaluation;

import ga.core.algorithm.interactive.ISIGA;
import ga.core.individual.IIndividual;

/**
 * An evaluator driven by a user: it asks its listeners for individuals and reports their fitness
 * back to them.
 */
public interface IInteractiveFitnessEvaluator<T extends IIndividual<T>> extends
    IFitnessEvaluator<T> {

  public void addEvaluationListener(EvaluationListener<T> listener);

  public void removeEvaluationListener(EvaluationListener<T> listener);

  /**
   * Calls newIndividualRequested on each registered listener.
   */
  public void fireNewIndividualRequested();

  /**
   * Calls individualEvaluated on each registered listener with ind.
   */
  public void fireIndividualEvaluated(T ind);

  public void setAlgorithm(ISIGA<T> algorithm);

  public ISIGA<T> getAlgorithm();
}
