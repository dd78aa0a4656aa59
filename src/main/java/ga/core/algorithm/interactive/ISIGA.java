package ga.core.algorithm.interactive;

import ga.core.GA;
import ga.core.evaluation.EvaluationListener;
import ga.core.goperators.ICrossoverOp;
import ga.core.goperators.IMutationOp;
import ga.core.individual.IIndividual;
import ga.core.individual.population.IPopulation;
import ga.core.validation.GAContext;
import ga.core.validation.IValidator;

/**
 * Interactive algorithm: the evaluator asks for individuals and reports their fitness through the
 * listener callbacks.
 */
public interface ISIGA<T extends IIndividual<T>> extends EvaluationListener<T>, GA<T> {

  public ICrossoverOp<T> getCrossoverOp();

  public IMutationOp<T> getMutationOp();

  @Override
  public void init();

  @Override
  public void newIndividualRequested();

  @Override
  public void individualEvaluated(T ind);

  /**
   * puts the algorithm run modus of validate to true / false.
   */
  @Override
  public void setValidate(boolean validate);

  @Override
  public void setValidator(IValidator<T> validator);


  @Override
  public IPopulation<T> getPopulation();

  /**
   * Shared key-value settings passed to operators and validators, such as
   * KEY_EVALUATED_INDIVIDUALS_MIN_COUNT.
   */
  public GAContext getContext();

  /**
   * these method notify the GA logger that the GA should exit.
   */
  public void exit();

  public int getGeneration();

}
