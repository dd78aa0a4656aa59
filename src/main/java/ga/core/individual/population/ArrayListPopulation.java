package ga.core.individual.population;

import ga.core.GA;
import ga.core.algorithm.util.RandomSingleton;
import ga.core.evaluation.IFitnessEvaluator;
import ga.core.individual.IIndividual;
import ga.core.individual.IIndividualFactory;
import ga.core.individual.IndividualList;
import ga.core.validation.GAContext;
import ga.core.validation.IValidator;

import java.util.Iterator;
import java.util.Random;

/**
 * Represents the currect population of individuals in use for a given generation.
 * This class stores the current individuals in an ArrayList and supports the following features:
 * <ul>
 *  <li>Initializing themselves using an {@link IIndividualFactory}</li>
 *  <li>Initializing themselves using a special Individual template and random properties</li>
 *  <li>Setting evaluators that are used to evaluate the individuals</li>
 * </ul>
 *
 * @param <T> Type Parameter limiting instances to those implementing {@link IIndividual}
 */
public class ArrayListPopulation<T extends IIndividual<T>> implements IPopulation<T>
{
    /** Random generator */
    private final Random rnd = RandomSingleton.getRandom();
    
    /** Individuals currently in the population */
    private final IndividualList<T> pop = new IndividualList<>();
    
    /** Individual factory used to create the random individuals of the population */
    private final IIndividualFactory<T> factory;
    
    /** Fitness evaluator used to evaluate the fitness of individuals */
    private IFitnessEvaluator<T> evaluator;
    
    /** Count of individuals used to initialize the population with */
    private int initIndividualCount = 40;

    /** Flag which determines if duplicates are allowed or not */
    private boolean allowDuplicates;
    
    /**
     * Primary constructor, initializes dependencies and state.
     *
     * @param factory Individual Factory used to initialize the population with
     * @param initIndividualCount Initial number of individuals used to initialize the population with
     */
    public ArrayListPopulation(IIndividualFactory<T> factory,
            int initIndividualCount)
    {
        // Duplicates are allowed by default.
        this(factory, initIndividualCount, true);
    }

    /**
     * Secondary constructor, initializes dependencies and state.
     *
     * @param factory Individual Factory used to initialize the population with
     * @param initIndividualCount Initial number of individuals used to initialize the population with
     * @param allowDuplicates Flag for handling duplicates - true to allow them
     */
    public ArrayListPopulation(IIndividualFactory<T> factory,
            int initIndividualCount, boolean allowDuplicates)
    {
        this.factory = factory;
        this.initIndividualCount = initIndividualCount;
        this.allowDuplicates = allowDuplicates;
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
            // An unchecked cast: a context value of another type fails here and skips the template
            // step, just as a missing template does.
            T template = (T)context.get(GA.KEY_INIT_INDIVIDUAL);            
            if (template != null && (validator == null || validator.isValid(template, context)))
            {
                // The template takes this percentage of the initial count, limited to 1 to 100
                // copies. For 40 individuals, 10% gives 4 copies, and the default 1% gives 0,
                // which is raised to 1.
                int percentage = context.getInt(GA.KEY_INIT_INDIVIDUAL_PERCENTAGE, 1);
                int count = Math.min(Math.max(percentage * 
                        initIndividualCount / 100, 1), 100);
                for (int i=0; i<count; i++)
                {
                    // The same template instance is added each time; a population without
                    // duplicates takes it once.
                    if (allowDuplicates || !pop.contains(template))
                        pop.add(template);
                }
            }
        }
        catch (Exception ex) { /* Nothing to do here */ }
        
        // Random individuals fill only the slots left after the template copies. If the population
        // already holds that many, none are created.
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
            // The check uses contains, which is a linear scan of the population. Because the scan
            // runs after each add, repeats within one call are also dropped.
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
    }

    @Override
    public void evaluateAutomatic()
    {
        // The evaluator must be set first. Individuals that are already evaluated are skipped, so
        // repeat calls only evaluate new individuals.
        for (T ind : pop)
        {
            if (!ind.isEvaluated())
                evaluator.evaluate(ind);
        }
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
        // This drops the trailing newline, and an empty population gives an empty string.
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
        return getFittestIndividual();
    }

    @Override
    public T getRandomIndividualForEvaluation()
    {
        // On an empty population, nextInt throws because its bound is zero.
        return pop.get(rnd.nextInt(pop.size()));
    }

    @Override
    public T getRandomIndividualForSelection()
    {
        return getRandomIndividualForEvaluation();
    }
    
    @Override
    public IndividualList<T> getUnevaluatedIndividuals()
    {
        IndividualList<T> list = new IndividualList<>();
        for (T ind : pop)
        {
            if (!ind.isEvaluated())
                list.add(ind);
        }
        return list;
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
    
    
}
