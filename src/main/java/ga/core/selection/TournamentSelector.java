/*
 * Tournament selection: select draws evaluated individuals at random, sorts them and returns
 * clones of the two left at the end of the sort order. insert takes exactly such a pair and either
 * overwrites the first two slots of the population's list, sorted the same way, or appends the
 * pair.
 */
package ga.core.selection;

import ga.core.individual.IIndividual;
import ga.core.individual.IndividualList;
import ga.core.individual.population.IPopulation;

public class TournamentSelector<T extends IIndividual<T>> implements ISelector<T> {

	/**
	 * Count that select returns and that insert requires.
	 */
	private static final int SELECTED_INDIVIDUALS = 2;

	private int tournamentSize = 3;

	/** if set to false then insert will always add individuals to the population. */
	private boolean replaceOldOnInsert = true;

	private final boolean allowDuplicates = true;

	public TournamentSelector(int tournamentSize) {
		this.tournamentSize = tournamentSize;
	}

	@Override
	public IndividualList<T> select(IPopulation<T> individuals) {

		if (individuals.size() < tournamentSize) {
			throw new RuntimeException("There are not enough individuals to select");
		}

		IndividualList<T> tournamentIndividuals = new IndividualList<T>();

		// only evaluated individuals take part in the tournament
		while (tournamentIndividuals.size() <= tournamentSize) {
			T ind = individuals.getRandomIndividualForSelection();
			if (ind.isEvaluated()) {
				tournamentIndividuals.add(ind);
			}

		}

		tournamentIndividuals.sort(false);

		// Removes from the front, so the last two in sort(false) order remain; from 4 entries two
		// are removed.
		while (tournamentIndividuals.size() > SELECTED_INDIVIDUALS) {
			tournamentIndividuals.remove(0);
		}
		if (tournamentIndividuals.size() != SELECTED_INDIVIDUALS) {
			throw new RuntimeException("Wrong list size");
		}

		//replace with clones to prevent spoiling original competitors
		for (int i = 0; i < tournamentIndividuals.size(); ++i) {
			tournamentIndividuals.set(i, tournamentIndividuals.get(i).clone());
		}

		return tournamentIndividuals;
	}

	public void setReplaceOldOnInsert(boolean replaceOldOnInsert) {
		this.replaceOldOnInsert = replaceOldOnInsert;
	}

	public void setTournamentSize(int tournamentSize) {
		this.tournamentSize = tournamentSize;
	}

	public int getTournamentSize() {
		return this.tournamentSize;
	}

	@Override
	public void insert(IndividualList<T> newIndividuals, IPopulation<T> allIndividuals, boolean useEliteStrategy) {

		if (newIndividuals.size() != SELECTED_INDIVIDUALS) {
			throw new RuntimeException("Wrong list size");
		}

		// Overwrites indices 0 and 1 after the same sort(false), the end that select discards.
		if (replaceOldOnInsert) {
			allIndividuals.getIndividuals().sort(false);

			for (int i = 0; i < newIndividuals.size(); ++i) {
				allIndividuals.getIndividuals().set(i, newIndividuals.get(i));
			}
		}
		else {
			allIndividuals.addIndividuals(newIndividuals);
		}
	}

}
