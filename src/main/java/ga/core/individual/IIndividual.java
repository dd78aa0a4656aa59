package ga.core.individual;

import ga.core.validation.GAContext;

/**
 * An individual of a genetic algorithm: an id, a fitness and a genotype that can be randomized
 * and cloned. Equality compares genotypes only.
 */
public interface IIndividual<T extends IIndividual<T>> extends Cloneable {

  /**
   * Not part of equality; a clone receives a new id.
   */
  public long getId();

  public double getFitness();

  /**
   * After this call isEvaluated returns true.
   */
  public void setFitness(double fitness);

  /**
   * @return true once a fitness has been set.
   */
  public boolean isEvaluated();

  /**
   * Replaces the genotype by a random one and clears the fitness.
   */
  public void initRandomly();

  /**
   * @return a copy of the genotype with a new id and no fitness.
   */
  public T clone();

  public void setContext(GAContext context);

  public GAContext getContext();
}
