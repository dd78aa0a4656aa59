package ga.core.individual.population;

import ga.core.GA;
import ga.core.algorithm.util.ClusterUtil;
import ga.core.algorithm.util.RandomSingleton;
import ga.core.evaluation.IFitnessEvaluator;
import ga.core.individual.IClusterableIndividual;
import ga.core.individual.IDebugInfo;
import ga.core.individual.IIndividualFactory;
import ga.core.individual.IndividualList;
import ga.core.validation.GAContext;
import ga.core.validation.IValidator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.math.stat.clustering.Cluster;
import org.apache.commons.math.stat.clustering.KMeansPlusPlusClusterer;

/**
 * A population of individuals which uses the KMeansPlusPlus algorithm
 * @param <T> Individual type
 */
public class KMeansClusterPopulation<T extends IClusterableIndividual<T>> implements IClusterPopulation<T>
{
    private static final Logger LOGGER = Logger.getLogger(KMeansClusterPopulation.class.getName());
    
    /** Random generator instance */
    private final Random rnd = RandomSingleton.getRandom();
    
    /** The list of individuals in the population */
    private final IndividualList<T> pop = new IndividualList<>();
    
    /** The individual factory used to init the population */
    private final IIndividualFactory<T> factory;
    
    /** The fitness evaluator used to evaluate the centroid of the individuals */
    private IFitnessEvaluator<T> evaluator;
    
    /** The number of initial individuals to create */
    private int initIndividualCount = 100;

    /** The list of calculated clusters used to divide and evaluate the population */
    private List<Cluster<T>> clusters = new ArrayList<>();

    /** Flag which determines if duplicates are allowed or not */
    private boolean allowDuplicates;

    /** The number of clusters to create */
    private int clusterCount = 10;

    /** KMeans clusterer instance */
    private final KMeansPlusPlusClusterer<T> clusterer;

    /** Maximum number of iterations for the KMeans clustering algorithm */
    private static final int MAX_ITERATIONS = 100;
    
    /**
     * Primary constructor, initializes dependencies and state.
     * @param factory Individual factory used to init the population
     * @param initIndividualCount Initial number of individuals
     * @param clusterCount Number of clusters to use
     */
    public KMeansClusterPopulation(IIndividualFactory<T> factory,
            int initIndividualCount, int clusterCount)
    {
        // Duplicates are allowed by default.
        this(factory, initIndividualCount, clusterCount, true);
    }

    /**
     * Secondary constructor, initializes given dependencies and state.
     * @param factory Individual factory used to init the population
     * @param initIndividualCount Initial number of individuals
     * @param clusterCount Number of clusters to use
     * @param allowDuplicates Flag for handling duplicates - true to allow them
     */
    public KMeansClusterPopulation(IIndividualFactory<T> factory,
            int initIndividualCount, int clusterCount, boolean allowDuplicates)
    {
        this.factory = factory;
        this.initIndividualCount = initIndividualCount;
        this.clusterCount = clusterCount;
        this.allowDuplicates = allowDuplicates;
        // The clusterer shares the global random source, so its seeding is reproducible together
        // with the rest of the run.
        clusterer = new KMeansPlusPlusClusterer(RandomSingleton.getRandom());
    }
    
    @Override
    public void setEvaluator(IFitnessEvaluator<T> evaluator)
    {
        this.evaluator = evaluator;
    }

    @Override
    public void initRandomly(IValidator<T> validator, GAContext context)
    {
        try
        {
            T template = (T)context.get(GA.KEY_INIT_INDIVIDUAL);            
            if (template != null && (validator == null || validator.isValid(template, context)))
            {
                int percentage = context.getInt(GA.KEY_INIT_INDIVIDUAL_PERCENTAGE, 1);
                // The template takes this percentage of the initial count, limited to 1 to 100
                // copies. For 100 individuals, 5% gives 5 copies, and the default 1% gives 1.
                int count = Math.min(Math.max(percentage * 
                        initIndividualCount / 100, 1), 100);
                for (int i=0; i<count; i++)
                {
                    // The same template instance is added each time, so clustering sees identical
                    // points; a population without duplicates takes it once.
                    if (allowDuplicates || !pop.contains(template))
                        pop.add(template);
                }
            }
        }
        catch (Exception ex) { ex.printStackTrace(); }
        
        while (pop.size() < initIndividualCount)
        {
            T ind = factory.newIndividual(context);
            // The individual is re-randomized until the validator accepts it, so this loop never
            // ends if no valid individual can be produced.
            do {
                ind.initRandomly();
            } while (validator != null && !validator.isValid(ind, context));
            pop.add(ind);
        }
        
        // Clustering runs once the population is full, so cluster-based methods can be used
        // straight after initialization.
        doClustering();
    }

    @Override
    public IndividualList<T> getIndividuals()
    {
        return pop;
    }

    @Override
    public void addIndividuals(T... individuals)
    {
        for (T ind : individuals)
        {
            // Individuals added after clustering belong to no cluster, and receive no propagated
            // fitness until doClustering runs again.
            if (allowDuplicates || !pop.contains(ind))
                pop.add(ind);
        }
    }

    @Override
    public void addIndividual(T individual)
    {
        if (allowDuplicates || !pop.contains(individual))
            pop.add(individual);
    }
    
    @Override
    public void addIndividuals(IndividualList<T> individuals)
    {
        for (T ind : individuals)
        {
            if (allowDuplicates || !pop.contains(ind))
                pop.add(ind);
        }
    }
    
    @Override
    public void clear()
    {
        pop.clear();
        // Emptying the clusters makes the next evaluateAutomatic re-cluster rather than use stale
        // groups.
        if (clusters != null)
            clusters.clear();
    }

    @Override
    public void evaluateAutomatic()
    {
        // If clustering fails here, clusters stays as it was, empty before the first clustering,
        // and the loop below evaluates no center.
        if (clusters == null || clusters.isEmpty())
            doClustering();
        // Only the cluster centers are evaluated directly
        for (Cluster<T> c : clusters)
        {
            T ind = c.getCenter();
            if (!ind.isEvaluated())
                evaluator.evaluate(ind);
        }
        
        // The fitness of each center is spread to the other members of its cluster. This must
        // follow the center evaluation, or unevaluated fitness values would be copied.
        assignFitness();
    }
    
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        for (T ind : pop)
        {
            sb.append(ind);
            sb.append('\n');
        }
        if (sb.length() > 0)
            sb.setLength(sb.length() - 1);
        return sb.toString();
    }
    
    @Override
    public int size()
    {
        return pop.size();
    }

    @Override
    public T getUnfittestIndividual()
    {
        if (pop.size() == 0)
            return null;
        // The population list is sorted in place, so this reorders the list returned by
        // getIndividuals and by the iterator.
        pop.sort(false);
        return pop.get(0);
    }
    
    @Override
    public T getFittestIndividual()
    {
        if (pop.size() == 0)
            return null;
        pop.sort(true);
        return pop.get(0);
    }

    @Override
    public T getEliteIndividual()
    {
        // At least one cluster is required. Only cluster centers are compared, and on equal
        // fitness the earlier cluster wins.
        T ind = clusters.get(0).getCenter();
        for (Cluster<T> c : clusters)
        {
            T t = c.getCenter();
            if (t.getFitness() > ind.getFitness())
                ind = t;
        }
        return ind;
    }

    @Override
    public T getRandomIndividualForEvaluation()
    {
        // Evaluation draws only cluster centers, because their fitness is then propagated to the
        // cluster.
        return clusters.get(rnd.nextInt(clusters.size())).getCenter();
    }

    @Override
    public T getRandomIndividualForSelection()
    {
        // Selection draws from the whole population, not just the centers.
        return pop.get(rnd.nextInt(pop.size()));
    }
    
    @Override
    public IndividualList<T> getUnevaluatedIndividuals()
    {
        IndividualList<T> list = new IndividualList<>();
        for (Cluster<T> c : clusters)
        {
            T ind = c.getCenter();
            if (!ind.isEvaluated())
                list.add(ind);
        }
        return list;
    }
    
    public String toClusterString()
    {
        if (clusters == null || clusters.isEmpty())
            return "";
        
        StringBuilder sb = new StringBuilder();
        for (Cluster<T> c : clusters)
        {
            boolean first = true;
            T center = c.getCenter();
            if (center instanceof IDebugInfo)
            {
                // Each line starts with the cluster center, followed by its other members.
                sb.append(center.getId() + ": " + ((IDebugInfo)center).getGenotypeString());
            }
            else
            {
                sb.append(center.toString());
            }
            for (T ind : c.getPoints())
            {
                // The center is skipped among the points so that it is not printed twice.
                if (!ind.equals(center))
                {
                    sb.append(", ");
                    if (ind instanceof IDebugInfo)
                        sb.append(ind.getId() + ": " + ((IDebugInfo)ind).getGenotypeString());
                    else
                        sb.append(ind.toString());
                }
            }
            sb.append('\n');
        }
        
        return sb.toString();
    }

    @Override
    public boolean isEmpty()
    {
        return pop.isEmpty();
    }

    @Override
    public boolean isAllowDuplicates()
    {
        return allowDuplicates;
    }

    @Override
    public int getEvaluatedIndividualCount()
    {
        int i = 0;
        for (T ind : pop)
        {
            if (ind.isEvaluated())
                i++;
        }
        return i;
    }

    @Override
    public boolean containsAny(IndividualList<T> list)
    {
        for (T ind : list)
        {
            if (pop.contains(ind))
                return true;
        }
        return false;
    }

    @Override
    public Iterator<T> iterator()
    {
        return pop.iterator();
    }

    @Override
    public int getInitIndividualCount()
    {
        return initIndividualCount;
    }

    @Override
    public void setInitIndividualCount(int individualCount)
    {
        this.initIndividualCount = individualCount;
    }

    @Override
    public void assignFitness(T centroid)
    {
        ClusterUtil.assignFitness(clusters, centroid);
    }

    @Override
    public void assignFitness()
    {
        for (Cluster<T> c : clusters)
        {
            assignFitness(c.getCenter());
        }
    }

    @Override
    public void doClustering()
    {
        try {
            // This replaces the whole cluster list, so a previous cluster list is not updated in
            // place. It needs at least clusterCount individuals.
            clusters = clusterer.cluster(pop, clusterCount, MAX_ITERATIONS);
        }
        catch (Exception ex)
        {
            // A failure is only logged, and the previous clusters are kept unchanged.
            LOGGER.log(Level.SEVERE, "Clustering failed. Population size: " 
                    + pop.size() + ", cluster count: " + clusterCount 
                    + ", Max iterations: " + MAX_ITERATIONS, ex);
        }
    }
}
