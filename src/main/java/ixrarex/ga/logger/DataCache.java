/*
 * Computes per-run fitness and furniture statistics from logged individuals and keeps each result
 * in memory for the lifetime of the one shared instance. Every getter follows the same path. It
 * builds a key from the run id and a DataId and returns the stored map on a hit. Otherwise it
 * loads the run's POPULATION_INITIATED and INDIVIDUALS_INSERTED entries through StatisticsCache,
 * folds them into a fresh HashMap, stores that map and returns it. Results are grouped either by
 * seconds since the run started or by generation number. Nothing is ever evicted or recomputed, so
 * a map built while a run is still being logged keeps only the entries present at that moment.
 */
package ixrarex.ga.logger;

import ixrarex.ga.logger.entities.EventType;
import ixrarex.ga.logger.entities.GeneEntry;
import ixrarex.ga.logger.entities.IndividualEntry;
import ixrarex.ga.tuples.Couple;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class caches calculations using the database
 * 
 * As data is not likely to be changed, only appended.
 * 
 * 
 */
public final class DataCache
{
    /**
     * Created eagerly, and the constructor is private, so getInstance is the only way to reach the
     * shared caches.
     */
    private static final DataCache INSTANCE = new DataCache();

    /**
     * Second half of each cache key, so one run id can hold several different statistics in the
     * same map without their results colliding.
     */
    private enum DataId
    {
        MEAN_FITNESS_OVER_TIME, 
        MEAN_FITNESS_OVER_GENERATIONS, 
        MIN_FITNESS_OVER_TIME, 
        MAX_FITNESS_OVER_TIME, MIN_FITNESS_OVER_GENERATIONS, MAX_FITNESS_OVER_GENERATIONS, FURNID_COUNT,
    }

    /**
     * Each map goes from a (run id, DataId) key to a computed result, chosen by the result's key
     * and value types. Elapsed seconds to fitness goes in doubleDoubleCache, generation to fitness
     * in longDoubleCache, and furniture id to count in longLongCache. These are plain HashMaps
     * with no synchronization.
     */
    private final Map<Couple<?, ?>, Map<Double, Double>> doubleDoubleCache;
    private final Map<Couple<?, ?>, Map<Double, Long>> doubleLongCache;
    private final Map<Couple<?, ?>, Map<Long, Long>> longLongCache;
    private final Map<Couple<?, ?>, Map<Long, Double>> longDoubleCache;

    private DataCache()
    {
        doubleDoubleCache = new HashMap<Couple<?, ?>, Map<Double, Double>>();
        doubleLongCache = new HashMap<Couple<?, ?>, Map<Double, Long>>();
        longLongCache = new HashMap<Couple<?, ?>, Map<Long, Long>>();
        longDoubleCache = new HashMap<Couple<?, ?>, Map<Long, Double>>();
    }

    public static DataCache getInstance()
    {
        return INSTANCE;
    }

    public Map<Double, Double> getMeanFitnessTime(final Long runId)
    {
        // A new Couple is built on each call, so a cache hit depends on Couple comparing by its
        // two values rather than by identity.
        Couple<Long, DataId> key = new Couple<Long, DataId>(runId,
                DataId.MEAN_FITNESS_OVER_TIME);
        Map<Double, Double> result = doubleDoubleCache.get(key);

        if (result == null)
        {
            result = new HashMap<Double, Double>();
            List<IndividualEntry> list = StatisticsCache.getInstance().getIndividuals(
                    runId, EventType.POPULATION_INITIATED,
                    EventType.INDIVIDUALS_INSERTED);

            Map<Double, Integer> generationIndCount = new HashMap<Double, Integer>();
            Map<Double, Double> generationFitness = new HashMap<Double, Double>();

            for (IndividualEntry entry : list)
            {
                // Key is the gap between the event's date and the run's start in milliseconds,
                // divided by 1000.0. For example, an event at 1,002,500 ms in a run started at
                // 1,000,000 ms gives 2.5. All individuals of one LogEvent share its date and so
                // share one key, and two events logged in the same millisecond merge.
                Double time = (entry.getEvent().getDate().getTime() - entry
                        .getEvent().getEvaluationRun().getStarted().getTime()) / (double) 1000;

                // Every entry at this time is counted, including those with a null fitness, and
                // this count is the divisor used below.
                Integer count = generationIndCount.get(time);
                if (count != null)
                    count++;
                else
                    count = 1;
                generationIndCount.put(time, count);

                Double fitness = generationFitness.get(time);
                Double newFitness = entry.getFitness();

                if (newFitness != null)
                {
                    if (fitness != null)
                        fitness += newFitness;
                    else
                        fitness = newFitness;

                    generationFitness.put(time, fitness);
                }
            }

            for (Map.Entry<Double, Integer> entry : generationIndCount.entrySet())
            {
                Double fitness = null;
                // Mean is sum over count. For example, fitness values 4, 6 and null at 2.5 s give
                // count 3, sum 10 and a mean of about 3.33. A time whose entries all lack fitness
                // still gets a key, mapped to null.
                if (generationFitness.get(entry.getKey()) != null)
                    fitness = generationFitness.get(entry.getKey()) / entry.getValue();
                result.put(entry.getKey(), fitness);
            }

            doubleDoubleCache.put(key, result);
        }

        // The returned map is the cached instance itself, so changes a caller makes to it are seen
        // by later calls for the same run.
        return result;
    }

    /**
     * Same averaging as getMeanFitnessTime, but keyed by the entry's generation number. Entries
     * sharing a generation number are averaged together, whichever of the two event types they
     * come from.
     */
    public Map<Long, Double> getMeanFitnessGenerations(Long runId)
    {
        Couple<Long, DataId> key = new Couple<Long, DataId>(runId,
                DataId.MEAN_FITNESS_OVER_GENERATIONS);
        Map<Long, Double> result = longDoubleCache.get(key);
        if (result == null)
        {
            result = new HashMap<Long, Double>();
            List<IndividualEntry> list = StatisticsCache.getInstance().getIndividuals(
                    runId, EventType.POPULATION_INITIATED,
                    EventType.INDIVIDUALS_INSERTED);

            Map<Long, Integer> generationIndCount = new HashMap<Long, Integer>();
            Map<Long, Double> generationFitness = new HashMap<Long, Double>();

            for (IndividualEntry entry : list)
            {
                Long generation = (long) entry.getGeneration();
                Integer count = generationIndCount.get(generation);
                if (count != null)
                    count++;
                else
                    count = 1;
                generationIndCount.put(generation, count);

                Double fitness = generationFitness.get(generation);
                Double newFitness = entry.getFitness();

                if (newFitness != null)
                {
                    if (fitness != null)
                        fitness += newFitness;
                    else
                        fitness = newFitness;

                    generationFitness.put(generation, fitness);
                }
            }

            for (Map.Entry<Long, Integer> entry : generationIndCount.entrySet())
            {
                Double fitness = null;
                if (generationFitness.get(entry.getKey()) != null)
                    fitness = generationFitness.get(entry.getKey())
                            / entry.getValue().doubleValue();
                result.put(entry.getKey(), fitness);
            }

            longDoubleCache.put(key, result);
        }
        return result;
    }

    /**
     * Keeps the highest non-null fitness per elapsed-time key, using result itself as the running
     * maximum. Unlike the mean, a time whose entries all lack fitness gets no key at all.
     */
    public Map<Double, Double> getMaxFitnessTime(Long runId)
    {
        Couple<Long, DataId> key = new Couple<Long, DataId>(runId,
                DataId.MAX_FITNESS_OVER_TIME);
        Map<Double, Double> result = doubleDoubleCache.get(key);
        if (result == null)
        {
            result = new HashMap<Double, Double>();
            List<IndividualEntry> list = StatisticsCache.getInstance().getIndividuals(
                    runId, EventType.POPULATION_INITIATED,
                    EventType.INDIVIDUALS_INSERTED);

            for (IndividualEntry entry : list)
            {
                Double time = (entry.getEvent().getDate().getTime() - entry
                        .getEvent().getEvaluationRun().getStarted().getTime()) / (double) 1000;

                Double fitness = result.get(time);
                Double newFitness = entry.getFitness();

                if (newFitness != null)
                {
                    if (fitness != null)
                    {
                        if (newFitness > fitness)
                            fitness = newFitness;
                    }
                    else
                        fitness = newFitness;

                    result.put(time, fitness);
                }
            }

            doubleDoubleCache.put(key, result);
        }
        return result;
    }

    /**
     * Same running maximum as getMaxFitnessTime, keyed by generation; generations with no non-null
     * fitness are absent from the map.
     */
    public Map<Long, Double> getMaxFitnessOverGenerations(Long runId)
    {
        Couple<Long, DataId> key = new Couple<Long, DataId>(runId,
                DataId.MAX_FITNESS_OVER_GENERATIONS);
        Map<Long, Double> result = longDoubleCache.get(key);
        if (result == null)
        {
            result = new HashMap<Long, Double>();
            List<IndividualEntry> list = StatisticsCache.getInstance().getIndividuals(
                    runId, EventType.POPULATION_INITIATED,
                    EventType.INDIVIDUALS_INSERTED);

            for (IndividualEntry entry : list)
            {
                Long generation = (long) entry.getGeneration();

                Double fitness = result.get(generation);
                Double newFitness = entry.getFitness();

                if (newFitness != null)
                {
                    if (fitness != null)
                    {
                        if (newFitness > fitness)
                            fitness = newFitness;
                    }
                    else
                        fitness = newFitness;

                    result.put(generation, fitness);
                }
            }

            longDoubleCache.put(key, result);
        }
        return result;
    }

    /**
     * Mirror of getMaxFitnessOverGenerations with the comparison reversed; on a tie the value
     * already stored is kept.
     */
    public Map<Long, Double> getMinFitnessOverGenerations(Long runId)
    {
        Couple<Long, DataId> key = new Couple<Long, DataId>(runId,
                DataId.MIN_FITNESS_OVER_GENERATIONS);
        Map<Long, Double> result = longDoubleCache.get(key);
        if (result == null)
        {
            result = new HashMap<Long, Double>();
            List<IndividualEntry> list = StatisticsCache.getInstance().getIndividuals(
                    runId, EventType.POPULATION_INITIATED,
                    EventType.INDIVIDUALS_INSERTED);

            for (IndividualEntry entry : list)
            {
                Long generation = (long) entry.getGeneration();

                Double fitness = result.get(generation);
                Double newFitness = entry.getFitness();

                if (newFitness != null)
                {
                    if (fitness != null)
                    {
                        if (newFitness < fitness)
                            fitness = newFitness;
                    }
                    else
                        fitness = newFitness;

                    result.put(generation, fitness);
                }
            }

            longDoubleCache.put(key, result);
        }
        return result;
    }

    /**
     * Counts how often each furniture id appears among the genes of all loaded entries. Each
     * insertion event stores a whole population (see GADatabaseLogger.individualsInserted), so an
     * individual present in several events is counted once per event. For example, a layout with
     * two genes of furniture 7, logged at initiation and in one insertion, adds 4 to key 7.
     */
    public Map<Long, Long> getFurnitureCount(Long runId)
    {
        Couple<Long, DataId> key = new Couple<Long, DataId>(runId, DataId.FURNID_COUNT);
        Map<Long, Long> result = longLongCache.get(key);

        if (result == null)
        {
            result = new HashMap<Long, Long>();
            List<IndividualEntry> list = StatisticsCache.getInstance().getIndividuals(
                    runId, EventType.POPULATION_INITIATED,
                    EventType.INDIVIDUALS_INSERTED);

            for (IndividualEntry individual : list)
            {
                for (GeneEntry gene : individual.getGenes())
                {
                    Long furnId = gene.getFurnId();
                    Long count = result.get(furnId);

                    if (count != null)
                        count++;
                    else
                        count = 1L;
                    result.put(furnId, count);
                }
            }

            longLongCache.put(key, result);
        }

        return result;
    }
}
