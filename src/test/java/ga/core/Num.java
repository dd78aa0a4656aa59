/*
 * A test individual that holds a single int whose value is its fitness. A fitness of negative
 * infinity marks an individual as not yet rated. Equality and hashing use the value only, while
 * each object also gets a distinct id. The shared factory, evaluator, crossover and mutation are
 * defined here so every test builds the algorithms alike.
 */
package ga.core;

import ga.core.algorithm.util.ClusterUtil;
import ga.core.algorithm.util.RandomSingleton;
import ga.core.evaluation.IFitnessEvaluator;
import ga.core.goperators.ICrossoverOp;
import ga.core.goperators.IMutationOp;
import ga.core.individual.IClusterableIndividual;
import ga.core.individual.IIndividualFactory;
import ga.core.individual.IndividualList;
import ga.core.validation.GAContext;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicLong;

/** A test individual of one number; its fitness is the number. */
public class Num implements IClusterableIndividual<Num> {
  /**
   * Shared by all instances, so each new Num, clones included, gets the next id.
   */
  private static final AtomicLong IDS = new AtomicLong();
  /**
   * Ignores the context; members only gain varied values through initRandomly.
   */
  public static final IIndividualFactory<Num> FACTORY = context -> new Num(0);
  public static final IFitnessEvaluator<Num> EVALUATOR = ind -> ind.setFitness(ind.value);
  /** Children are the parents' sum and the sum plus one. */
  public static final ICrossoverOp<Num> SUM = (a, b, c) -> list(new Num(a.value + b.value), new Num(a.value + b.value + 1));
  /**
   * Returns the same object, so mutation changes nothing.
   */
  public static final IMutationOp<Num> NONE = (ind, c) -> ind;

  public int value;
  private final long id = IDS.incrementAndGet();
  /**
   * Setting negative infinity again makes an individual count as unrated.
   */
  private double fitness = Double.NEGATIVE_INFINITY;

  public Num(int value) {
    this.value = value;
  }

  public static IndividualList<Num> list(Num... nums) {
    IndividualList<Num> list = new IndividualList<>();
    for (Num n : nums) {
      list.add(n);
    }
    return list;
  }

  /**
   * A rated Num, for tests that need fitness without running an evaluator.
   */
  public static Num evaluated(int value) {
    Num n = new Num(value);
    n.setFitness(value);
    return n;
  }

  @Override public long getId() { return id; }
  @Override public double getFitness() { return fitness; }
  @Override public void setFitness(double f) { fitness = f; }
  @Override public boolean isEvaluated() { return fitness != Double.NEGATIVE_INFINITY; }
  /**
   * Values fall in 0 to 999. Resetting the fitness makes a reused individual unrated again.
   */
  @Override public void initRandomly() { value = RandomSingleton.getRandom().nextInt(1000); fitness = Double.NEGATIVE_INFINITY; }
  /**
   * A clone keeps the value but not the fitness or the id; it is unrated, yet equals its source.
   */
  @Override public Num clone() { return new Num(value); }
  @Override public void setContext(GAContext context) { }
  @Override public GAContext getContext() { return null; }
  @Override public double distanceFrom(Num p) { return Math.abs(value - p.value); }
  @Override public Num centroidOf(Collection<Num> p) { return ClusterUtil.calculateCentroid(p); }
  /**
   * Two objects with the same value are equal whatever their ids or fitness, and hashCode follows
   * the value to stay consistent.
   */
  @Override public boolean equals(Object o) { return o instanceof Num && ((Num) o).value == value; }
  @Override public int hashCode() { return value; }
  @Override public String toString() { return "Num(" + value + ")"; }
}
