package ga.core.individual.population;

import ga.core.evaluation.IFitnessEvaluator;
import ga.core.individual.IIndividual;
import ga.core.individual.IndividualList;
import ga.core.validation.GAContext;
import ga.core.validation.IValidator;

import java.util.Iterator;

/**
 * Interface representing a population which can contain an indeterminate number of items
 * @param <T> The concrete type of items contained in this population
 */
public interface IPopulation<T extends IIndividual<T>> extends Iterable<T>
{
    /**
     * Fills the population up to the configured initial individual count
     * with randomly initialized individuals.
     * @param validator The individual validator to use
     * @param context The context for validation and generation
     */
    void initRandomly(IValidator<T> validator, GAContext context);
    
    /**
     * Sets the evaluator used to evaluate individuals
     * @param evaluator The evaluator to use
     */
    void setEvaluator(IFitnessEvaluator<T> evaluator);
    
    /**
     * Returns the list of individuals in the population
     * @return individuals in the population
     */
    IndividualList<T> getIndividuals();
    
    /**
     * Adds the given list of individuals to this population.
     * @param individuals Individuals to add
     */
    void addIndividuals(T... individuals);
    
    /**
     * Adds the given individual to this population.
     * @param individual Individual to add
     */
    void addIndividual(T individual);
    
    /**
     * Adds the given list of individuals to this population.
     * @param individuals Individuals to add
     */
    void addIndividuals(IndividualList<T> individuals);
    
    /**
     * Clears all individuals from this popoulation
     */
    void clear();
    
    /**
     * Evaluates the individuals
     */
    void evaluateAutomatic();
    
    /**
     * Returns true if the population is emtpy, false if there are any items in the population
     * @return true if the population is emtpy, false if there are any items in the population
     */
    boolean isEmpty();

    /**
     * Retrieves the number of individuals in the population
     * @return size of the population
     */
    int size();
    
    /**
     * Returns the least fit individual in the population
     * @return Least fit individual
     */
    T getUnfittestIndividual();
    
    /**
     * Returns the fittest individual in the population
     * @return Fittest individual
     */
    T getFittestIndividual();
    
    /**
     * Gets the best individual in the population. If the population keeps track
     * of subpopulation or clusters, this will return the best individual out of
     * the sub-populations/clusters, whereas {@link #getFittestIndividual} will
     * return the best overall individual in the entire population
     * @return Best host in the population
     */
    T getEliteIndividual();
    
    /**
     * Returns a randomly chosen individual out of this population for evaluation
     * @return Random individual for evaluation
     */
    T getRandomIndividualForEvaluation();
    
    /**
     * Returns a randomly chosen individual out of this population based on the
     * implementation
     * @return Random individual based on the implementation
     */
    T getRandomIndividualForSelection();
    
    /**
     * Returns a list of individuals which have not yet been evaluated. Clustered
     * populations only consider the individuals at the cluster centers.
     * @return Individuals which have not yet been evaluated
     */
    IndividualList<T> getUnevaluatedIndividuals();
    
    /**
     * Retrieves the number of individuals in the population that have been
     * evaluated
     * @return Number of evaluated indivudals in the population
     */
    int getEvaluatedIndividualCount();
    
    /**
     * Gets the number of individuals to initialize the population with
     * @return Number of individuals to initialize the population with
     */
    int getInitIndividualCount();

    /**
     * Sets the number of individuals to initialize the population with
     * @param individualCount Number of individuals to initialize the population with
     */
    void setInitIndividualCount(int individualCount);

    /**
     * Flag to indicate if this population permits duplicates
     * @return True if the population permits duplicates, false if it does not
     */
    boolean isAllowDuplicates();

    /**
     * Checks to see if the population contains any of the given individuals
     * @param individuals Individuals which should be present in the population
     * @return True if the population contains any of the individuals, false if not
     */
    boolean containsAny(IndividualList<T> individuals);
    
    /**
     * Gets an iterator over individuals in the population
     * @return Iterator over the population
     */
    @Override
    Iterator<T> iterator();
}
