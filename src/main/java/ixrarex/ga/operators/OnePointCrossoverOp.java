/*
 * Produces two children from two furniture layout parents by one-point crossover. Both parents are
 * cloned, and when the probability check passes, a cut index is drawn within the shorter furniture
 * list and the entries from position 0 through that index are exchanged between the clones. Both
 * clones are returned in parent order, whether swapped or not. A main method prints two random
 * parents and their children.
 */
package ixrarex.ga.operators;

import ixrarex.ga.FurnEntryList;
import ixrarex.ga.FurnLayoutIndividual;
import ixrarex.ga.PseudoSpace;
import ixrarex.ga.util.FurnLayoutIOUtil;

import ga.core.goperators.ICrossoverOp;
import ga.core.goperators.ProbabilityOp;
import ga.core.individual.IndividualList;
import ga.core.validation.GAContext;

/**
 * Simple implementation of the one-point crossover operator of the furniture
 * layout evolution.
 * 
 */
public class OnePointCrossoverOp extends ProbabilityOp implements ICrossoverOp<FurnLayoutIndividual> {

	/**
	 * Constructor.
	 * 
	 * @param pCrossOver
	 *            the crossover probability
	 */
	public OnePointCrossoverOp(int pCrossOver) {
		super(pCrossOver);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * ga.core.goperators.ICrossoverOp#crossover(ga.core.individual.IIndividual,
	 * ga.core.individual.IIndividual, ga.core.validation.GAContext)
	 */
	@Override
	public IndividualList<FurnLayoutIndividual> crossover(FurnLayoutIndividual individual1, FurnLayoutIndividual individual2, GAContext context) {
		IndividualList<FurnLayoutIndividual> list = new IndividualList<>();

		// Cloning happens before the probability check, so even children with no swap are new
		// objects rather than the parents themselves.
		FurnLayoutIndividual ind1 = individual1.clone();
		FurnLayoutIndividual ind2 = individual2.clone();
		if (doOperate()) {

			FurnEntryList smaller;
			FurnEntryList bigger;
			// The cut must fit the shorter list so that every swapped index exists in both; on
			// equal sizes ind2's list counts as the smaller. For example, sizes 3 and 5 give a cut
			// in 0..2, and an empty shorter list makes nextInt(0) throw.
			if (ind1.getFurnitures().size() < ind2.getFurnitures().size()) {
				smaller = ind1.getFurnitures();
				bigger = ind2.getFurnitures();
			} else {
				smaller = ind2.getFurnitures();
				bigger = ind1.getFurnitures();
			}
			// pick a point were the cut will be done
			int iCut = getRandom().nextInt(smaller.size());
			// swap segments
			for (int i = 0; i <= iCut; i++) {
				// bigger.set returns the element it replaces, which goes straight into smaller, so
				// one statement swaps position i. For example, a cut of 1 swaps positions 0 and 1,
				// while the longer list keeps its extra tail.
				smaller.set(i, bigger.set(i, smaller.get(i)));
			}
		}
		list.add(ind1);
		list.add(ind2);
		return list;
	}

	/**
	 * For test purposes.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		GAContext context = new GAContext();
		context.put("ValidationSpace", new PseudoSpace(10, 10));

		FurnLayoutIndividual ind1 = new FurnLayoutIndividual(context);
		ind1.initRandomly();
		FurnLayoutIndividual ind2 = new FurnLayoutIndividual(context);
		ind2.initRandomly();

		OnePointCrossoverOp crossover = new OnePointCrossoverOp(100);

		System.out.println("\n PARENT 1\n");
		System.out.println(FurnLayoutIOUtil.printSimpleGenotype(ind1.getSimpleGenotype()));

		System.out.println("\n PARENT 2\n");
		System.out.println(FurnLayoutIOUtil.printSimpleGenotype(ind2.getSimpleGenotype()));

		IndividualList<FurnLayoutIndividual> list = crossover.crossover(ind1, ind2, context);

		for (int i = 0; i < list.size(); i++) {
			FurnLayoutIndividual newInd = list.get(i);

			System.out.println("\n CHILD " + (i + 1) + "\n");
			System.out.println(FurnLayoutIOUtil.printSimpleGenotype(newInd.getSimpleGenotype()));
		}
	}
}
