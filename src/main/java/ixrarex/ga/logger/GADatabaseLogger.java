/*
 * Persists each genetic-algorithm event of one run through StatisticsDBManager, as a LogEvent plus
 * one IndividualEntry per individual involved. evaluationStarted must be called first: it creates
 * and saves the run record on the caller's thread, and every later callback attaches its event to
 * that run. Each callback converts the individuals into entries on the caller's thread and hands
 * only the saving to a four-thread pool. exit marks the run ended, waits for the pool to drain and
 * closes the manager.
 */
package ixrarex.ga.logger;

import ixrarex.ga.FurnEntry;
import ixrarex.ga.FurnLayoutIndividual;
import ixrarex.ga.logger.entities.EvaluationRunEntry;
import ixrarex.ga.logger.entities.EventType;
import ixrarex.ga.logger.entities.GeneEntry;
import ixrarex.ga.logger.entities.IndividualEntry;
import ixrarex.ga.logger.entities.LogEvent;

import ga.core.individual.IndividualList;
import ga.core.individual.population.IPopulation;
import ga.core.logging.IGALogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class GADatabaseLogger implements IGALogger<FurnLayoutIndividual>
{
    /**
     * Set by evaluationStarted and read by every other callback; a callback arriving before it
     * would create events with a null run.
     */
    private EvaluationRunEntry run;

    /**
     * Fixed pool of four threads, so tasks from different callbacks may run at the same time and
     * finish in any order. Within each task the event is saved before its individuals.
     */
    private final ExecutorService executor;

    public GADatabaseLogger()
    {
        this.executor = Executors.newFixedThreadPool(4);
    }

    @Override
    public void evaluationStarted()
    {
        run = new EvaluationRunEntry();
        run.setStarted(new Date());
        // Saved synchronously, before any queued task can refer to this run.
        StatisticsDBManager.getInstance().saveEvaluationRun(run, false);
    }

    /**
     * No database record is made for this callback.
     */
    @Override
    public void allIndividualsEvaluated(int generation,
            IPopulation<FurnLayoutIndividual> population)
    {

    }

    @Override
    public void populationInitiated(final int generation,
            final IPopulation<FurnLayoutIndividual> population)
    {
        // One timestamp shared by every entry from this callback; DataCache turns it into the
        // elapsed-time key.
        final LogEvent event = new LogEvent(new Date(), run,
                EventType.POPULATION_INITIATED);

        final List<IndividualEntry> list = new ArrayList<IndividualEntry>();

        for (FurnLayoutIndividual ind : population)
        {
            // Genes go into a HashSet, so two genes that GeneEntry treats as equal are stored once
            // per individual.
            Set<GeneEntry> genes = new HashSet<GeneEntry>();
            for (FurnEntry entry : ind.getFurnitures())
            {
                genes.add(new GeneEntry(entry.getVector(), entry.getFurniture().getId()));
            }
            // Entries are built here rather than inside the task, so the stored fitness is the one
            // the individual has when the callback fires.
            IndividualEntry indEntry = new IndividualEntry(generation, event, genes,
                    ind.getFitness());
            list.add(indEntry);
        }

        // The task only saves what was prepared above; event and list are final so the anonymous
        // Runnable can capture them.
        executor.execute(new Runnable()
        {

            @Override
            public void run()
            {
                StatisticsDBManager.getInstance().saveLogEvent(event);
                for (IndividualEntry indEntry : list)
                {
                    StatisticsDBManager.getInstance().saveIndividualEntry(indEntry);
                }
            }

        });
    }

    /**
     * Same conversion and queued save as populationInitiated, over the individuals passed in,
     * tagged INDIVIDUALS_SELECTED.
     */
    @Override
    public void individualsSelected(int generation,
            IndividualList<FurnLayoutIndividual> individuals)
    {
        final LogEvent event = new LogEvent(new Date(), run,
                EventType.INDIVIDUALS_SELECTED);
        final List<IndividualEntry> list = new ArrayList<IndividualEntry>();

        for (FurnLayoutIndividual ind : individuals)
        {
            Set<GeneEntry> genes = new HashSet<GeneEntry>();
            for (FurnEntry entry : ind.getFurnitures())
            {
                genes.add(new GeneEntry(entry.getVector(), entry.getFurniture().getId()));
            }
            IndividualEntry indEntry = new IndividualEntry(generation, event, genes,
                    ind.getFitness());
            list.add(indEntry);
        }

        executor.execute(new Runnable()
        {

            @Override
            public void run()
            {
                StatisticsDBManager.getInstance().saveLogEvent(event);

                for (IndividualEntry indEntry : list)
                {
                    StatisticsDBManager.getInstance().saveIndividualEntry(indEntry);
                }
            }

        });
    }

    /**
     * Same pattern, over the individuals passed in, tagged INDIVIDUALS_CROSSED.
     */
    @Override
    public void individualsCrossed(int generation,
            IndividualList<FurnLayoutIndividual> individuals)
    {
        final LogEvent event = new LogEvent(new Date(), run,
                EventType.INDIVIDUALS_CROSSED);
        final List<IndividualEntry> list = new ArrayList<IndividualEntry>();

        for (FurnLayoutIndividual ind : individuals)
        {
            Set<GeneEntry> genes = new HashSet<GeneEntry>();
            for (FurnEntry entry : ind.getFurnitures())
            {
                genes.add(new GeneEntry(entry.getVector(), entry.getFurniture().getId()));
            }
            IndividualEntry indEntry = new IndividualEntry(generation, event, genes,
                    ind.getFitness());
            list.add(indEntry);
        }

        executor.execute(new Runnable()
        {

            @Override
            public void run()
            {
                StatisticsDBManager.getInstance().saveLogEvent(event);

                for (IndividualEntry indEntry : list)
                {
                    StatisticsDBManager.getInstance().saveIndividualEntry(indEntry);
                }
            }

        });
    }

    /**
     * Same pattern, over the individuals passed in, tagged INDIVIDUALS_MUTATED.
     */
    @Override
    public void individualsMutated(int generation,
            IndividualList<FurnLayoutIndividual> individuals)
    {
        final LogEvent event = new LogEvent(new Date(), run,
                EventType.INDIVIDUALS_MUTATED);

        final List<IndividualEntry> list = new ArrayList<IndividualEntry>();

        for (FurnLayoutIndividual ind : individuals)
        {
            Set<GeneEntry> genes = new HashSet<GeneEntry>();
            for (FurnEntry entry : ind.getFurnitures())
            {
                genes.add(new GeneEntry(entry.getVector(), entry.getFurniture().getId()));
            }
            IndividualEntry indEntry = new IndividualEntry(generation, event, genes,
                    ind.getFitness());
            list.add(indEntry);
        }

        executor.execute(new Runnable()
        {

            @Override
            public void run()
            {
                StatisticsDBManager.getInstance().saveLogEvent(event);
                for (IndividualEntry indEntry : list)
                {
                    StatisticsDBManager.getInstance().saveIndividualEntry(indEntry);
                }
            }

        });
    }

    @Override
    public void individualsInserted(int generation,
            IndividualList<FurnLayoutIndividual> individuals,
            IPopulation<FurnLayoutIndividual> population)
    {
        final LogEvent event = new LogEvent(new Date(), run,
                EventType.INDIVIDUALS_INSERTED);
        final List<IndividualEntry> list = new ArrayList<IndividualEntry>();

        // Iterates population rather than the individuals argument, so each INDIVIDUALS_INSERTED
        // event is a snapshot of the whole population after insertion. DataCache's per-generation
        // statistics are built from these snapshots and the initial population.
        for (FurnLayoutIndividual ind : population)
        {
            Set<GeneEntry> genes = new HashSet<GeneEntry>();
            for (FurnEntry entry : ind.getFurnitures())
            {
                genes.add(new GeneEntry(entry.getVector(), entry.getFurniture().getId()));
            }
            IndividualEntry indEntry = new IndividualEntry(generation, event, genes,
                    ind.getFitness());
            list.add(indEntry);
        }

        executor.execute(new Runnable()
        {

            @Override
            public void run()
            {
                StatisticsDBManager.getInstance().saveLogEvent(event);

                for (IndividualEntry indEntry : list)
                {
                    StatisticsDBManager.getInstance().saveIndividualEntry(indEntry);
                }
            }

        });
    }

    /**
     * Logs a single individual, so the task saves one event and one entry.
     */
    @Override
    public void individualSelectedForEvaluation(int generation,
            FurnLayoutIndividual individual)
    {
        final LogEvent event = new LogEvent(new Date(), run,
                EventType.INDIVIDUALS_SELECTED_FOR_EVALUATION);

        Set<GeneEntry> genes = new HashSet<GeneEntry>();
        for (FurnEntry entry : individual.getFurnitures())
        {
            genes.add(new GeneEntry(entry.getVector(), entry.getFurniture().getId()));
        }

        final IndividualEntry indEntry = new IndividualEntry(generation, event, genes,
                individual.getFitness());

        executor.execute(new Runnable()
        {

            @Override
            public void run()
            {
                StatisticsDBManager.getInstance().saveLogEvent(event);
                StatisticsDBManager.getInstance().saveIndividualEntry(indEntry);
            }

        });
    }

    /**
     * Same single-individual pattern, tagged INDIVIDUAL_EVALUATED, giving one event per evaluated
     * individual.
     */
    @Override
    public void individualEvaluated(int generation, FurnLayoutIndividual individual)
    {
        final LogEvent event = new LogEvent(new Date(), run,
                EventType.INDIVIDUAL_EVALUATED);

        Set<GeneEntry> genes = new HashSet<GeneEntry>();
        for (FurnEntry entry : individual.getFurnitures())
        {
            genes.add(new GeneEntry(entry.getVector(), entry.getFurniture().getId()));
        }

        final IndividualEntry indEntry = new IndividualEntry(generation, event, genes,
                individual.getFitness());

        executor.execute(new Runnable()
        {

            @Override
            public void run()
            {
                StatisticsDBManager.getInstance().saveLogEvent(event);
                StatisticsDBManager.getInstance().saveIndividualEntry(indEntry);
            }

        });
    }

    @Override
    public void exit()
    {
        // The run's end time is saved, then the queued tasks finish writing before the manager's
        // exit() closes the database.
        run.setEnded(new Date());

        StatisticsDBManager.getInstance().saveEvaluationRun(run, true);

        // After shutdown the executor accepts no new tasks, so a callback arriving after exit
        // would have its task rejected.
        executor.shutdown();
        try
        {
            // Waits at most one minute; if tasks are still running by then, the method carries on
            // and closes the manager anyway.
            executor.awaitTermination(1, TimeUnit.MINUTES);
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt flag and still goes on to close the manager.
            Thread.currentThread().interrupt();
        }

        StatisticsDBManager.getInstance().exit();
        System.out.println("logger exited");
    }
}
