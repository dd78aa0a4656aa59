/*
 * Holds four genes that initRandomly draws from the shared random source; fitness NaN means not
 * evaluated, and age counts up through incAge against maxAge. clone copies genes and context into
 * a fresh instance, so the copy has a new id, age 0, maxAge 1 and no fitness.
 */
package ga.view.examples.simple;

import ga.core.algorithm.util.RandomSingleton;
import ga.core.individual.IAgeIndividual;
import ga.core.validation.GAContext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A coloured object of four genes: red, green and blue as Float in [0, 1) and the shape as Integer
 * (0 box, 1 sphere, 2 cylinder, 3 torus). It ages; equality compares the genes only.
 */
public class SimpleObjectIndividual implements IAgeIndividual<SimpleObjectIndividual> {

	/**
	 * Static and atomic, so ids stay distinct across threads; the first id is 1.
	 */
	private static final AtomicLong ID_GENERATOR = new AtomicLong();

	private final long id = ID_GENERATOR.incrementAndGet();
	private final List<Object> genotype = new ArrayList<>();
	/**
	 * NaN marks not evaluated; setting NaN again makes isEvaluated false.
	 */
	private double fitness = Double.NaN;
	private int age;
	/**
	 * With the default of 1, a new individual (age 0) is not old and becomes old after one incAge.
	 */
	private int maxAge = 1;
	private GAContext context;

	public SimpleObjectIndividual() {
		initRandomly();
	}

	/**
	 * Returns the field itself, so changes through it alter equals and hashCode.
	 */
	public List<Object> getGenotype() {
		return genotype;
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public double getFitness() {
		return fitness;
	}

	@Override
	public void setFitness(double fitness) {
		this.fitness = fitness;
	}

	@Override
	public boolean isEvaluated() {
		return !Double.isNaN(fitness);
	}

	@Override
	public void initRandomly() {
		fitness = Double.NaN;
		genotype.clear();
		for (int i = 0; i < 3; i++) {
			genotype.add(RandomSingleton.getRandom().nextFloat());
		}
		// nextInt(4) yields 0 to 3, one value per shape.
		genotype.add(RandomSingleton.getRandom().nextInt(4));
	}

	@Override
	public SimpleObjectIndividual clone() {
		// The constructor draws four random genes that are then discarded, which still advances
		// the shared Random.
		SimpleObjectIndividual ind = new SimpleObjectIndividual();
		ind.genotype.clear();
		ind.genotype.addAll(genotype);
		ind.context = context;
		return ind;
	}

	@Override
	public void setContext(GAContext context) {
		this.context = context;
	}

	@Override
	public GAContext getContext() {
		return context;
	}

	@Override
	public void setMaxAge(int maxAge) {
		this.maxAge = maxAge;
	}

	@Override
	public void incAge() {
		age++;
	}

	@Override
	public boolean isOld() {
		// With maxAge 3, isOld turns true after the third incAge.
		return age >= maxAge;
	}

	@Override
	public float getAgeNormalized() {
		// Age 2 of 4 gives 0.5; an age past the maximum is clamped to 1, and a maxAge of 0 or less
		// gives 1.
		return maxAge > 0 ? Math.min(1f, (float) age / maxAge) : 1f;
	}

	@Override
	public boolean equals(Object obj) {
		// List equality compares each gene with Float and Integer equals, so id, fitness and age
		// play no part and a clone equals its source.
		return obj instanceof SimpleObjectIndividual && ((SimpleObjectIndividual) obj).genotype.equals(genotype);
	}

	@Override
	public int hashCode() {
		return genotype.hashCode();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + id + " " + genotype;
	}
}
