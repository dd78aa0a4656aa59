package ga.core.selection;

import ga.core.individual.IIndividual;
import ga.core.individual.IndividualList;
import ga.core.individual.population.IPopulation;

/**
 * Chooses parents from a population and puts offspring back into it.
 */
public interface ISelector<T extends IIndividual<T>> {

	IndividualList<T> select(IPopulation<T> allIndividuals);

	/**
	 * 
	 * @param newIndividuals individuals to insert
	 * @param population population to insert newIndividuals
	 * @param useEliteStrategy whether an elite strategy should be used
	 */
	void insert(IndividualList<T> newIndividuals, IPopulation<T> population, boolean useEliteStrategy);

}
