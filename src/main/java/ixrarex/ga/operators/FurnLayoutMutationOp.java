/*
 * Mutates a furniture layout individual. When the probability check passes, the individual is
 * cloned, and each furniture entry of the clone either gets its placement vector shifted and
 * rotated at random or gets its furniture swapped for another picked by similarity roulette, with
 * even odds. The swap branch requires a phenotype space under the ValidationSpace context key. A
 * main method prints a random individual before and after mutation.
 */
package ixrarex.ga.operators;

import ixrarex.ga.FurnEntry;
import ixrarex.ga.FurnLayoutIndividual;
import ixrarex.ga.PseudoSpace;
import ixrarex.ga.RoomVector;
import ixrarex.ga.util.FurnLayoutIOUtil;
import ixrarex.ga.util.FurnitureUtil;

import ga.core.goperators.IMutationOp;
import ga.core.goperators.ProbabilityOp;
import ga.core.validation.GAContext;
import ga.view.interfaces.IPhenotypeSpace;

/**
 * Simple implementation of the mutation operator of the furniture layout
 * evolution.
 * 
 */
public class FurnLayoutMutationOp extends ProbabilityOp implements IMutationOp<FurnLayoutIndividual> {

	/** The upper bound for rotation steps. */
	private static final int MAX_ROTATION = 3;

	/** Translation variance. */
	private final int wTranslate = 50;

	/**
	 * Constructor.
	 * 
	 * @param pMutate
	 *            the mutation probability
	 */
	public FurnLayoutMutationOp(int pMutate) {
		super(pMutate);
	}

	@Override
	public FurnLayoutIndividual mutate(FurnLayoutIndividual individual, GAContext context) {
		if (doOperate()) {
			FurnLayoutIndividual newInd = individual.clone();
			for (FurnEntry entry : newInd.getFurnitures()) {
				// A coin flip per entry chooses between a placement change and a furniture swap.
				if (getRandom().nextBoolean()) {
					RoomVector vec = entry.getVector();
					// One offset in -25..24 is drawn and reused for both the x and the y shift,
					// each applied on its own coin flip; for example, nextInt returning 10 gives
					// -15.
					int translation = getRandom().nextInt(wTranslate) - wTranslate / 2;
					if (getRandom().nextBoolean()) {
						vec = vec.getTranslatedInstance(translation, 0);
					}
					if (getRandom().nextBoolean()) {
						vec = vec.getTranslatedInstance(0, translation);
					}
					if (getRandom().nextBoolean()) {
						// nextInt(3) - 1 yields a rotation of -1, 0 or +1 steps.
						vec = vec.getRotatedInstance(getRandom().nextInt(MAX_ROTATION) - 1);
					}
					entry.setVector(vec);
				} else {
					// Only the presence and type of the space are checked here; without it the
					// mutation aborts with an exception.
					Object o = context.get("ValidationSpace");
					if (o != null && o instanceof IPhenotypeSpace) {
						entry.setFurniture(FurnitureUtil.getOtherFurnitureBySimilarityRoulette(entry.getFurniture()));
					} else {
						throw new RuntimeException("Phenotype space not found in the ga context");
					}
				}
			}
			return newInd;
		} else {
			return individual;
		}
	}

	/**
	 * For test purposes.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		GAContext context = new GAContext();
		context.put("ValidationSpace", new PseudoSpace(10, 10));

		FurnLayoutIndividual ind = new FurnLayoutIndividual(context);
		ind.initRandomly();

		FurnLayoutMutationOp mutation = new FurnLayoutMutationOp(100);

		System.out.println("\n BEFORE\n");
		System.out.println(FurnLayoutIOUtil.printSimpleGenotype(ind.getSimpleGenotype()));

		FurnLayoutIndividual newInd = mutation.mutate(ind, context);

		System.out.println("\n AFTER\n");
		System.out.println(FurnLayoutIOUtil.printSimpleGenotype(newInd.getSimpleGenotype()));
	}
}
