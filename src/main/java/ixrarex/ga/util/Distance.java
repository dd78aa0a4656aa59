package ixrarex.ga.util;

import ixrarex.ga.FurnEntry;
import ixrarex.ga.FurnEntryList;
import ixrarex.ga.FurnGA;
import ixrarex.ga.FurnLayoutIndividual;

import ga.core.validation.GAContext;

/**
 * Distances between furniture layouts.
 */
public final class Distance {

    private static final double DEFAULT_WEIGHT = 1;

    private Distance() {
    }

    /**
     * The mean of the two directed distances: each entry of one layout costs as much as its
     * nearest entry of the other, where two entries cost wTrans times the distance in metres, plus
     * wRot times the rotation steps between them, plus wID if the furniture differs. The weights
     * come from the context, 1 by default. The result is symmetric and 0 for equal layouts.
     */
    public static double calcDistance(FurnLayoutIndividual ind1, FurnLayoutIndividual ind2, GAContext context) {
        double wTrans = weight(context, FurnGA.KEY_WEIGHT_TRANSLATION);
        double wRot = weight(context, FurnGA.KEY_WEIGHT_ROTATION);
        double wID = weight(context, FurnGA.KEY_WEIGHT_ID);
        // The sums are not divided by entry counts. A with one entry, B with the same entry plus
        // another furniture at the same spot: A to B is 0, B to A is 0 + wID, mean 0.5 with
        // default weights.
        return (directed(ind1.getFurnitures(), ind2.getFurnitures(), wTrans, wRot, wID)
                + directed(ind2.getFurnitures(), ind1.getFurnitures(), wTrans, wRot, wID)) / 2;
    }

    /**
     * Sum over from of the cheapest match in to; an empty from gives 0.
     */
    private static double directed(FurnEntryList from, FurnEntryList to, double wTrans, double wRot, double wID) {
        double sum = 0;
        for (FurnEntry e : from) {
            // an entry with nothing to compare to costs as much as a different furniture
            double min = to.isEmpty() ? wID : Double.MAX_VALUE;
            for (FurnEntry f : to) {
                // With all weights 1, entries 2 m apart, one rotation step apart and the same
                // furniture cost 2 + 1 + 0 = 3.
                double cost = wTrans * e.getVector().distance(f.getVector())
                        + wRot * Math.abs(e.getVector().diffRotation(f.getVector()))
                        + (e.getFurniture().equals(f.getFurniture()) ? 0 : wID);
                min = Math.min(min, cost);
            }
            sum += min;
        }
        return sum;
    }

    private static double weight(GAContext context, String key) {
        Object o = context == null ? null : context.get(key);
        // A missing key, a null context or a non-number value falls back to 1; zero or negative
        // weights are used as given.
        return o instanceof Number ? ((Number) o).doubleValue() : DEFAULT_WEIGHT;
    }
}
