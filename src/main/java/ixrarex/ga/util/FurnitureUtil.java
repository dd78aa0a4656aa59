package ixrarex.ga.util;

import ixrarex.entities.Furniture;
import ixrarex.entities.Tag;
import ixrarex.furndb.FurnCache;

import ga.core.algorithm.util.RandomSingleton;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Picks other furniture by similarity: the sum of the TagType rankings of the tags two furniture
 * share.
 */
public final class FurnitureUtil {

    private FurnitureUtil() {
    }

    /**
     * Only typed tags count, each adding its type's ranking once per occurrence among f1's tags.
     */
    private static int getSimilarity(Furniture f1, Furniture f2) {
        int similarity = 0;
        for (Tag t : f1.getMetaData().getTags()) {
            if (t.getType() != null && f2.getMetaData().getTags().contains(t)) {
                similarity += t.getType().getRanking();
            }
        }
        return similarity;
    }

    /**
     * Another furniture drawn with a probability proportional to its similarity to f, or at random
     * if none is similar; f itself if there is no other.
     */
    public static Furniture getOtherFurnitureBySimilarityRoulette(Furniture f) {
        List<Furniture> others = getOthers(f);
        if (others.isEmpty()) {
            return f;
        }
        int total = 0;
        for (Furniture o : others) {
            total += getSimilarity(f, o);
        }
        if (total == 0) {
            // With no similarity at all every other furniture is equally likely.
            return others.get(RandomSingleton.getRandom().nextInt(others.size()));
        }
        // Similarities 2, 0 and 3 give total 5: r 0 or 1 picks the first, 2 to 4 the third, and
        // the one with 0 is never picked.
        int r = RandomSingleton.getRandom().nextInt(total);
        for (Furniture o : others) {
            r -= getSimilarity(f, o);
            if (r < 0) {
                return o;
            }
        }
        // Reached only if the loop ends without a pick.
        return others.get(others.size() - 1);
    }

    /**
     * The n-th most similar other furniture (n from 1, limited to the number of others; ties by id),
     * or f itself if there is no other.
     */
    public static Furniture getOtherFurnitureBySimilarityDistance(Furniture f, int n) {
        List<Furniture> others = getOthers(f);
        if (others.isEmpty()) {
            return f;
        }
        // Negated similarity sorts the most similar first; ties by ascending id keep the order
        // fixed for equal scores.
        others.sort(Comparator.comparingInt((Furniture o) -> -getSimilarity(f, o)).thenComparingLong(Furniture::getId));
        // n is clamped: 0 or less gives the most similar, more than the count gives the least
        // similar.
        return others.get(Math.max(1, Math.min(n, others.size())) - 1);
    }

    private static List<Furniture> getOthers(Furniture f) {
        // A copy, so the removal and sorting by callers leave the cache's collection alone.
        List<Furniture> others = new ArrayList<>(FurnCache.getInstance().getAllFurnitures());
        // Removes the first entry equal to f, if any.
        others.remove(f);
        return others;
    }
}
