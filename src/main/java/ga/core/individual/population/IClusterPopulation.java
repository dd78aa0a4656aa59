package ga.core.individual.population;

import ga.core.individual.IClusterableIndividual;

/**
 * Interface for clustered populations
 * @param <T> The concrete type of the clusterable individuals
 */
public interface IClusterPopulation<T extends IClusterableIndividual<T>> extends IPopulation<T>
{
    /**
     * Executes the clustering algorithm to divide the population into clusters of similar individuals.
     */
    void doClustering();
    
    /**
     * Assigns the fitness value to all individuals in the cluster as the cluster's centers fitness value.
     * @param centroid The individual whose fitness value will be assigned to its cluster associates
     */
    void assignFitness(T centroid);
    
    /**
     * Assigns the fitness value to all individuals in all clusters based on the fitness
     * value of each clusters center.
     */
    void assignFitness();
}
