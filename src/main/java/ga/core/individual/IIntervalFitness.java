package ga.core.individual;

/**
 * A fitness given as an interval [min;max] around a center.
 */
public interface IIntervalFitness {

  public double getMinFitness();

  public double getMaxFitness();

  /**
   * @return max - min.
   */
  public double getFitnessWidth();

  /**
   * Center 5 with width 2 gives the interval [4;6].
   */
  public void setFitnessInterval(double center, double width);

  public void setFitnessLimits(double min, double max);
}
