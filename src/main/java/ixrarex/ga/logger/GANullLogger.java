/*
 * Accepts every logging callback and does nothing with it, so it can be passed wherever an
 * IGALogger is required without writing any file or database record. All ten methods have empty
 * bodies, and the class keeps no state.
 */
package ixrarex.ga.logger;

import ixrarex.ga.FurnLayoutIndividual;

import ga.core.individual.IndividualList;
import ga.core.individual.population.IPopulation;
import ga.core.logging.IGALogger;

/**
 * Unlike GADatabaseLogger, it needs no evaluationStarted call first, and callbacks may arrive in
 * any order.
 */
public class GANullLogger implements IGALogger<FurnLayoutIndividual>
{

    @Override
    public void evaluationStarted()
    {

    }
    
    @Override
    public void populationInitiated(int generation,
            IPopulation<FurnLayoutIndividual> population)
    {

    }

    @Override
    public void individualsSelected(int generation,
            IndividualList<FurnLayoutIndividual> individual)
    {

    }
    
    @Override
    public void allIndividualsEvaluated(int generation,
            IPopulation<FurnLayoutIndividual> population)
    {
        
    }

    @Override
    public void individualsCrossed(int generation,
            IndividualList<FurnLayoutIndividual> individuals)
    {

    }

    @Override
    public void individualsMutated(int generation,
            IndividualList<FurnLayoutIndividual> individuals)
    {

    }

    @Override
    public void individualsInserted(int generation,
            IndividualList<FurnLayoutIndividual> individuals,
            IPopulation<FurnLayoutIndividual> population)
    {

    }

    @Override
    public void individualSelectedForEvaluation(int generation,
            FurnLayoutIndividual individual)
    {

    }

    @Override
    public void individualEvaluated(int generation,
            FurnLayoutIndividual individuals)
    {

    }

    /**
     * Nothing to flush or close, so exit can be called any number of times.
     */
    @Override
    public void exit()
    {

    }

}
