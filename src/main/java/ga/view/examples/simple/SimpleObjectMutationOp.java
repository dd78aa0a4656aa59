/*
 * Returns a clone of the individual, with at most one of its four genotype slots changed when
 * doOperate() passes.
 */
package ga.view.examples.simple;

import ga.core.goperators.IMutationOp;
import ga.core.goperators.ProbabilityOp;
import ga.core.validation.GAContext;

public class SimpleObjectMutationOp extends ProbabilityOp implements IMutationOp<SimpleObjectIndividual> {
	public SimpleObjectMutationOp(int pMutate) {
		super(pMutate);
	}

	@Override
	public SimpleObjectIndividual mutate(SimpleObjectIndividual individual, GAContext context) {
		SimpleObjectIndividual ind = individual.clone();
		if (doOperate()) {
			// mutates one random number of the genotype array.
			int iMutate = getRandom().nextInt(4);
			if (iMutate == 3) {
				int oldNum = (Integer) ind.getGenotype().get(iMutate);
				int newNum = (oldNum + getRandom().nextInt(4)) % 4;
				ind.getGenotype().set(iMutate, newNum);
			} else {
				float oldNum = (Float) ind.getGenotype().get(iMutate);
				float newNum = (oldNum + getRandom().nextFloat()) % 1;
				ind.getGenotype().set(iMutate, newNum);
			}
		}
		return ind;
	}
}
