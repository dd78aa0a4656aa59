package ga.core.individual;

import org.apache.commons.math.stat.clustering.Clusterable;

/**
 * An individual that a k-means clusterer can group by its distance to others.
 */
public interface IClusterableIndividual<T extends IClusterableIndividual<T>> extends IIndividual<T>,
    Clusterable<T> {
}
