package ixrarex.ga.logger;

import ixrarex.ga.logger.entities.EventType;
import ixrarex.ga.logger.entities.IndividualEntry;
import ixrarex.ga.tuples.Couple;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Remembers the individuals of a run for given event types, as read from the statistics database.
 * A failed read is not remembered.
 */
public final class StatisticsCache
{
    private static final StatisticsCache INSTANCE = new StatisticsCache();

    /**
     * Entries are never removed. Lists compare in order, so the same types given in another order
     * are read and stored separately.
     */
    private final Map<Couple<Long, List<EventType>>, List<IndividualEntry>> cache = new HashMap<>();

    private StatisticsCache()
    {
    }

    public static StatisticsCache getInstance()
    {
        return INSTANCE;
    }

    /**
     * @return the individuals of the run with an event of one of the types; never null
     */
    public synchronized List<IndividualEntry> getIndividuals(Long runId, EventType... types)
    {
        Couple<Long, List<EventType>> key = new Couple<Long, List<EventType>>(runId, Arrays.asList(types));
        List<IndividualEntry> result = cache.get(key);
        if (result == null)
        {
            result = StatisticsDBManager.getInstance().getIndividuals(runId, types);
            if (result == null)
            {
                return new ArrayList<IndividualEntry>();
            }
            // The stored list itself is handed to every later caller for this key.
            cache.put(key, result);
        }
        return result;
    }
}
