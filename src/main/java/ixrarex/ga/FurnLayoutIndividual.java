/*
 * A genetic-algorithm individual whose genome is a list of furniture entries, each pairing a
 * furniture piece with a RoomVector position and rotation. Fitness is stored as an interval
 * (center, min, max), and a center of Double.MIN_VALUE marks an individual that is not yet
 * evaluated. initRandomly builds a genome from the furniture cache, taking its bounds and genome
 * length from the GAContext when one is set, so setContext should come before it. equals and
 * hashCode treat the genome as a set. Clustering delegates to ClusterUtil for centroids and to
 * Distance for distances, which also receives the context.
 */
package ixrarex.ga;

import ixrarex.entities.Furniture;
import ixrarex.furndb.FurnCache;
import ixrarex.ga.util.Distance;
import ixrarex.ga.util.FurnLayoutIOUtil;

import ga.core.algorithm.util.ClusterUtil;
import ga.core.algorithm.util.RandomSingleton;
import ga.core.individual.IClusterableIndividual;
import ga.core.individual.ICostInfo;
import ga.core.individual.IDebugInfo;
import ga.core.individual.IIntervalFitness;
import ga.core.validation.GAContext;
import ga.view.interfaces.IPhenotypeSpace;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

public final class FurnLayoutIndividual implements IClusterableIndividual<FurnLayoutIndividual>, IIntervalFitness, IDebugInfo, ICostInfo {

    /**
     * One shared generator from RandomSingleton, so every individual draws from the same random
     * sequence.
     */
    private static Random rnd = RandomSingleton.getRandom();
    /**
     * Atomic, so ids stay unique even when individuals are built on several threads; the first id
     * handed out is 1.
     */
    private static final AtomicLong ID_GENERATOR = new AtomicLong();

    private final long id;
    private final FurnEntryList furnitures;
    /**
     * fitnessMin and fitnessMax are the interval bounds, and both are equal when the fitness was
     * set as a single value.
     */
    private double fitnessCenter, fitnessMin, fitnessMax;
    /**
     * May be null; initRandomly then uses its defaults, and distanceFrom passes it on as it is.
     */
    private GAContext context;

    public FurnLayoutIndividual(GAContext context) {
        this();
        setContext(context);
    }

    /**
     * Every construction, clones included, takes a fresh id and starts unevaluated with an empty
     * genome.
     */
    public FurnLayoutIndividual() {
        fitnessCenter = Double.MIN_VALUE;
        furnitures = new FurnEntryList();
        id = ID_GENERATOR.incrementAndGet();
    }

    public void setContext(GAContext context) {
        this.context = context;
    }

    public GAContext getContext() {
        return context;
    }

    public long getId() {
        return id;
    }

    /**
     * Width zero makes min, max and center all equal, so getDebugString prints a single value.
     */
    public void setFitness(double fitness) {
        setFitnessInterval(fitness, 0d);
    }

    public double getFitness() {
        return fitnessCenter;
    }

    public double getMaxFitness() {
        return fitnessMax;
    }

    public double getMinFitness() {
        return fitnessMin;
    }

    public double getFitnessWidth() {
        return fitnessMax - fitnessMin;
    }

    /**
     * For example, center 5 and width 2 give min 4 and max 6.
     */
    public void setFitnessInterval(double center, double width) {
        fitnessCenter = center;
        fitnessMin = center - width / 2;
        fitnessMax = fitnessMin + width;
    }

    /**
     * For example, min 4 and max 6 give center 5; the order of the arguments is not checked.
     */
    public void setFitnessLimits(double min, double max) {
        fitnessMin = min;
        fitnessMax = max;
        fitnessCenter = (max + min) / 2;
    }

    /**
     * Clears any earlier fitness and genome, so the individual reads as unevaluated again.
     */
    public void initRandomly() {
        this.fitnessCenter = Double.MIN_VALUE;
        this.fitnessMin = 0;
        this.fitnessMax = 0;
        furnitures.clear();

        // Defaults for when there is no context or no IPhenotypeSpace stored under
        // "ValidationSpace".
        float minX = -10, maxX = 10, minY = -10, maxY = 10;
        IPhenotypeSpace space = null;
        if (context != null) {
            Object o = context.get("ValidationSpace");
            if (o != null && o instanceof IPhenotypeSpace) {
                space = (IPhenotypeSpace) o;
                minX = (float) space.getOutterBounds().getX();
                maxX = (float) (space.getOutterBounds().getX() + space.getOutterBounds().getWidth());
                minY = (float) space.getOutterBounds().getY();
                maxY = (float) (space.getOutterBounds().getY() + space.getOutterBounds().getHeight());
            }
        }

        // Context values under these keys must be Integers, or the cast throws.
        int genomeMinLength = 1, genomeMaxLength = 6;
        if (context != null) {
            if (context.containsKey("GenomeMinLength")) {
                genomeMinLength = (int) context.get("GenomeMinLength");
            }
            if (context.containsKey("GenomeMaxLength")) {
                genomeMaxLength = (int) context.get("GenomeMaxLength");
            }
        }

        // Inclusive range: with 1 and 6, nextInt(6) yields 0 to 5, and adding 1 gives 1 to 6. Max
        // below min makes nextInt throw.
        int genomeLength = rnd.nextInt(1 + genomeMaxLength - genomeMinLength) + genomeMinLength;
        // An empty furniture list makes nextInt(0) throw below.
        List<Furniture> all = FurnCache.getInstance().getAllFurnitures();
        for (int i = 0; i < genomeLength; i++) {
            // Coordinates are stored in hundredths and rounded, matching RoomVector.getX dividing
            // by 100; for example, 1.5 becomes 150.
            int x = Math.round((rnd.nextFloat() * (maxX - minX) + minX) * 100);
            int y = Math.round((rnd.nextFloat() * (maxY - minY) + minY) * 100);
            // Zero to three quarter turns.
            int rotationSteps = rnd.nextInt(4);
            Furniture f = all.get(rnd.nextInt(all.size()));
            furnitures.add(new FurnEntry(new RoomVector(x, y, rotationSteps), f));
        }
    }

    public FurnEntryList getFurnitures() {
        return furnitures;
    }

    /**
     * One row per entry in genome order: furniture id, x gene, y gene, rotation steps. An empty
     * genome gives zero rows.
     */
    public long[][] getSimpleGenotype() {
        long[][] store = new long[furnitures.size()][4];
        for (int i = 0; i < furnitures.size(); i++) {
            FurnEntry entry = furnitures.get(i);
            store[i][0] = entry.getFurniture().getId();
            store[i][1] = entry.getVector().getXGene();
            store[i][2] = entry.getVector().getYGene();
            store[i][3] = entry.getVector().getRotationSteps();
        }
        return store;
    }

    /**
     * A fitness set to exactly Double.MIN_VALUE also reads as unevaluated.
     */
    public boolean isEvaluated() {
        return fitnessCenter != Double.MIN_VALUE;
    }

    /**
     * The copy shares the context and gets cloned entries, but it takes a new id and no fitness,
     * so it starts unevaluated.
     */
    @Override
    public FurnLayoutIndividual clone() {
        FurnLayoutIndividual newInd = new FurnLayoutIndividual(context);
        for (FurnEntry entry : furnitures) {
            newInd.furnitures.add(entry.clone());
        }
        return newInd;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        FurnLayoutIOUtil.writeSimpleGenotype(getSimpleGenotype(), sb);
        FurnLayoutIOUtil.writeFitness(this, sb);
        return sb.toString();
    }

    /**
     * An interval prints as, for example, "[4.00;6.00]", and equal bounds print as "5.00";
     * Locale.ENGLISH keeps the dot as the decimal mark.
     */
    public String getDebugString() {
        String fitnessString;
        if (isEvaluated()) {
            if (fitnessMin != fitnessMax) {
                fitnessString = String.format(Locale.ENGLISH, "[%.2f;%.2f]", fitnessMin, fitnessMax);
            } else {
                fitnessString = String.format(Locale.ENGLISH, "%.2f", fitnessCenter);
            }
        } else {
            fitnessString = "N/A";
        }
        return id + " " + getGenotypeString() + " Fitness: " + fitnessString;
    }

    public String getIdString() {
        return String.valueOf(id);
    }

    /**
     * Sums the price of each entry, so a piece placed twice counts twice; an empty genome costs 0.
     */
    public double getCosts() {
        double costs = 0;
        for (FurnEntry fe : furnitures) {
            costs += fe.getFurniture().getMetaData().getPrice();
        }
        return costs;
    }

    public String getCostString() {
        return String.format(Locale.ENGLISH, "%.2f Euro", getCosts());
    }

    public String getGenotypeString() {
        StringBuilder sb = new StringBuilder();
        FurnLayoutIOUtil.writeSimpleGenotypeSet(getSimpleGenotype(), sb);
        return sb.toString();
    }

    /**
     * Mutual containsAll ignores order and how often an entry repeats, so [A, A, B] equals [B, A];
     * id and fitness are not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj.getClass() == this.getClass()) {
            FurnLayoutIndividual that = (FurnLayoutIndividual) obj;
            return furnitures.containsAll(that.furnitures) && that.furnitures.containsAll(furnitures);
        } else {
            return false;
        }

    }

    @Override
    public int hashCode() {
        // Hashes the genome as a set, as equals compares it, so order and duplicate counts are
        // ignored and the genome is left as it is.
        return new HashSet<FurnEntry>(furnitures).hashCode();
    }

    @Override
    public FurnLayoutIndividual centroidOf(Collection<FurnLayoutIndividual> c) {
        return ClusterUtil.calculateCentroid(c);
    }

    /**
     * Uses this individual's context, not that of ind2.
     */
    @Override
    public double distanceFrom(FurnLayoutIndividual ind2) {
        return Distance.calcDistance(this, ind2, context);
    }
}
