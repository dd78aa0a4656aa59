package ixrarex.ga.operators;

import ixrarex.entities.Furniture;
import ixrarex.furndb.FurnCache;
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

import java.util.List;

/**
 * Simple implementation of the mutation operator of the furniture layout
 * evolution.
 * 
 */
public class RealMutationOp extends ProbabilityOp implements IMutationOp<FurnLayoutIndividual> {

	/** The probability to add a new furniture. */
	private final int pNewFurniture;

	/** The probability to remove a random furniture. */
	private final int pRemoveFurniture;

	/** The weight for ID mutation. */
	private int wID = 6;

	/** The weight for translation. */
	private int wTranslate = 40;

	/** The weight for rotation. */
	private int wRotate = 2;

	/**
	 * Constructor.
	 * 
	 * @param pMutate
	 *            the general mutation probability
	 * @param wID
	 *            the weight for ID mutation
	 * @param wTranslate
	 *            the weight for translation mutation
	 * @param wRotate
	 *            the weight for rotation mutation
	 * @param pNewFurniture
	 *            the probability to add a new furniture
	 * @param pRemoveFurniture
	 *            the probability to remove a furniture
	 */
	public RealMutationOp(int pMutate, int wID, int wTranslate, int wRotate, int pNewFurniture, int pRemoveFurniture) {
		this(pMutate, pNewFurniture, pRemoveFurniture);
		this.wID = wID;
		this.wTranslate = wTranslate;
		this.wRotate = wRotate;
	}

	/**
	 * Constructor.
	 * 
	 * @param pMutate
	 *            the mutation probability
	 * @param pNewFurniture
	 *            the probability to add a new furniture
	 * @param pRemoveFurniture
	 *            the probability to remove a furniture
	 */
	public RealMutationOp(int pMutate, int pNewFurniture, int pRemoveFurniture) {
		super(pMutate);
		this.pNewFurniture = pNewFurniture;
		this.pRemoveFurniture = pRemoveFurniture;
	}

	/**
	 * Default mutation operator
	 * 
	 * @param pMutate
	 *            the general mutation probability
	 */
	public RealMutationOp(int pMutate) {
		this(pMutate, 0, 0);
	}

	@Override
	public FurnLayoutIndividual mutate(FurnLayoutIndividual individual, GAContext context) {

		// clone individual
		FurnLayoutIndividual newInd = individual.clone();
		
		//check if there are min,max constraints
		int genomeMinLength = 1;
		// Defaults apply when the context lacks the keys; a present value that is not an Integer
		// fails with ClassCastException.
		int genomeMaxLength = 6;
		if(context != null){
			if(context.containsKey("GenomeMinLength")){
				genomeMinLength = (Integer) context.get("GenomeMinLength");
			}
			if(context.containsKey("GenomeMaxLength")){
				genomeMaxLength = (Integer) context.get("GenomeMaxLength");
			}
		}

		// remove furniture with probability
		if (doOperate(pRemoveFurniture)) {
			// Removal only happens above the minimum, so a genome of genomeMinLength entries never
			// shrinks.
			if (newInd.getFurnitures().size() > genomeMinLength) {
				newInd.getFurnitures().remove(getRandom().nextInt(newInd.getFurnitures().size()));
			}
		}

		// for all furniture
		for (FurnEntry entry : newInd.getFurnitures()) {

			// do operations with weighted probabilities
			if (doOperate()) {
				// The distance is 1 to wID inclusive; wID must be at least 1 or nextInt throws.
				entry.setFurniture(FurnitureUtil.getOtherFurnitureBySimilarityDistance(entry.getFurniture(), getRandom().nextInt(wID) + 1));
			}

			RoomVector vec = entry.getVector();

			if (doOperate()) {
				// With wTranslate 40 the shift lies in -20 to 20 inclusive, symmetric since the
				// bound adds one.
				int translation = getRandom().nextInt(wTranslate + 1) - wTranslate / 2;
				vec = vec.getTranslatedInstance(translation, 0);
			}

			if (doOperate()) {
				int translation = getRandom().nextInt(wTranslate + 1) - wTranslate / 2;
				vec = vec.getTranslatedInstance(0, translation);
			}

			if (doOperate()) {
				// dRot lies in 0 to wRotate-1 and is negated half the time; with wRotate 2 that is
				// -1, 0 or 1.
				int dRot = getRandom().nextInt(wRotate);
				if (dRot != 0 && getRandom().nextBoolean()) {
					dRot *= -1;
				}
				vec = vec.getRotatedInstance(dRot);
			}

			entry.setVector(vec);
		}

		// add furniture with probability
		if (doOperate(pNewFurniture)) {
			// Adding only below the maximum keeps the genome at most genomeMaxLength entries.
			if (newInd.getFurnitures().size() < genomeMaxLength) {

				// try to read phenotypeSpace Bounds, otherwise use default bounds
				float minX = -10f;
				float maxX = 10f;
				float minY = -10f;
				float maxY = 10f;
				IPhenotypeSpace space = null;
				if (context != null) {
					Object o = context.get("ValidationSpace");
					if (o != null && o instanceof IPhenotypeSpace) {
						space = (IPhenotypeSpace) o;
						// Bounds come from the space's outer rectangle; without a space the -10 to
						// 10 square is used.
						minX = (float) (space.getOutterBounds().getX());
						maxX = (float) (space.getOutterBounds().getX() + space.getOutterBounds().getWidth());
						minY = (float) (space.getOutterBounds().getY());
						maxY = (float) (space.getOutterBounds().getY() + space.getOutterBounds().getHeight());
					}
				}

				List<Furniture> all = FurnCache.getInstance().getAllFurnitures();

				// create random furniture
				int x = Math.round((getRandom().nextFloat() * (maxX - minX) + minX) * 100);
				int y = Math.round((getRandom().nextFloat() * (maxY - minY) + minY) * 100);
				int rotationSteps = getRandom().nextInt(4);
				// An empty furniture cache makes nextInt throw IllegalArgumentException.
				Furniture f = all.get(getRandom().nextInt(all.size()));

				newInd.getFurnitures().add(new FurnEntry(new RoomVector(x, y, rotationSteps), f));
			}
		}

		return newInd;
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

		RealMutationOp mutation = new RealMutationOp(100);

		System.out.println("\n BEFORE\n");
		System.out.println(FurnLayoutIOUtil.printSimpleGenotype(ind.getSimpleGenotype()));

		FurnLayoutIndividual newInd = mutation.mutate(ind, context);

		System.out.println("\n AFTER\n");
		System.out.println(FurnLayoutIOUtil.printSimpleGenotype(newInd.getSimpleGenotype()));
	}
}
