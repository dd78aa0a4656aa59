/*
 * Makes two children from two parents by one-point crossover over the four genotype slots. The
 * swap happens only when the probability check doOperate() passes; otherwise the children are
 * plain clones. All edits go to the clones, never to the parents passed in.
 */
package ga.view.examples.simple;

import ga.core.goperators.ICrossoverOp;
import ga.core.goperators.ProbabilityOp;
import ga.core.individual.IndividualList;
import ga.core.validation.GAContext;

public class SimpleObjectCrossoverOp extends ProbabilityOp implements ICrossoverOp<SimpleObjectIndividual> {

	public SimpleObjectCrossoverOp(int pCrossover) {
		super(pCrossover);
	}

	@Override
	public IndividualList<SimpleObjectIndividual> crossover(SimpleObjectIndividual individual1,
			SimpleObjectIndividual individual2, GAContext context) {
		IndividualList<SimpleObjectIndividual> list = new IndividualList<SimpleObjectIndividual>();
		SimpleObjectIndividual ind1 = individual1.clone();
		SimpleObjectIndividual ind2 = individual2.clone();
		if (doOperate()) {
			// A simple cross over just on a single one point of the genotypes
			// array.
			int iCut = getRandom().nextInt(4);
			for (int i = 0; i < 4; i++) {
				if (i >= iCut) {
					Number num = (Number) ind1.getGenotype().get(i);
					ind1.getGenotype().set(i, ind2.getGenotype().get(i));
					ind2.getGenotype().set(i, num);
				}
			}
		}
		list.add(ind1);
		list.add(ind2);
		return list;
	}
}
