/*
 * Callback contract through which a genetic algorithm reports each stage of its run: evaluation
 * start, the initial population, selection, crossover, mutation and insertion per generation, each
 * individual's evaluation, and exit.
 */
package ga.core.logging;

import ga.core.individual.IIndividual;
import ga.core.individual.IndividualList;
import ga.core.individual.population.IPopulation;

public interface IGALogger<T extends IIndividual<T>> {

	void evaluationStarted();

	void populationInitiated(int generationNumber, IPopulation<T> initialIndividuals);

	void individualsSelected(int generationNumber, IndividualList<T> selectedIndividuals);

	void individualsCrossed(int generationNumber, IndividualList<T> crossedIndividuals);

	void individualsMutated(int generationNumber, IndividualList<T> mutatedIndividuals);

	/**
	 * Receives both the newly inserted individuals and the whole population they were inserted
	 * into.
	 */
	void individualsInserted(int generationNumber, IndividualList<T> insertedIndividuals, IPopulation<T> allIndividuals);

	void individualSelectedForEvaluation(int generation, T individual);

	void individualEvaluated(int generation, T individual);

	void allIndividualsEvaluated(int generationNumber, IPopulation<T> population);

	void exit();
}
