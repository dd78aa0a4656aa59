package ga.core.algorithm.util;

import ga.core.individual.IClusterableIndividual;

import java.util.Collection;
import java.util.List;

import org.apache.commons.math.stat.clustering.Cluster;

/**
 * Helpers for clustered populations.
 */
public final class ClusterUtil {

  private ClusterUtil() {
  }

  /**
   * Copies the fitness of the centroid to every point of the cluster whose center it is.
   */
  public static <T extends IClusterableIndividual<T>> void assignFitness(List<Cluster<T>> clusters,
      T centroid) {
    // A null cluster list or an unevaluated centroid leaves every fitness unchanged.
    if (clusters == null || !centroid.isEvaluated()) {
      return;
    }
    for (Cluster<T> c : clusters) {
      // Compared by identity, so the centroid must be the very instance stored as center.
      if (c.getCenter() == centroid) {
        for (T ind : c.getPoints()) {
          ind.setFitness(centroid.getFitness());
        }
      }
    }
  }

  /**
   * @return the medoid: the member with the smallest sum of distances to all others.
   */
  public static <T extends IClusterableIndividual<T>> T calculateCentroid(Collection<T> points) {
    T best = null;
    // An empty collection returns null; on equal sums the first member wins.
    double bestSum = Double.MAX_VALUE;
    for (T p : points) {
      double sum = 0;
      for (T q : points) {
        sum += p.distanceFrom(q);
      }
      if (sum < bestSum) {
        bestSum = sum;
        best = p;
      }
    }
    return best;
  }
}
