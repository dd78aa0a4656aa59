package ga.core.algorithm.util;

import ga.core.individual.IIndividual;
import ga.core.individual.population.IPopulation;

/**
 * Statistics over a population.
 */
public final class PopulationUtil {

  private PopulationUtil() {
  }

  /**
   * @return {min, mean, max} of the fitness, or zeros for an empty population.
   */
  public static <T extends IIndividual<T>> double[] getMinMeanMaxFitness(
      IPopulation<T> population) {
    if (population.isEmpty()) {
      return new double[3];
    }
    // -Double.MAX_VALUE, not Double.MIN_VALUE, which is the smallest positive double.
    double min = Double.MAX_VALUE, max = -Double.MAX_VALUE, sum = 0;
    for (T ind : population) {
      double f = ind.getFitness();
      min = Math.min(min, f);
      max = Math.max(max, f);
      sum += f;
    }
    // For fitness 1, 2 and 6 this gives {1, 3, 6}.
    return new double[] { min, sum / population.size(), max };
  }
}
