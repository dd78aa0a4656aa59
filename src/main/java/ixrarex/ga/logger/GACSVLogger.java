/*
 * Records the minimum, mean and maximum fitness of the population after each full evaluation
 * round. Each round rewrites a semicolon-separated file holding every row collected so far. Only
 * allIndividualsEvaluated and exit do any work; the other callbacks are empty, so the file
 * reflects completed rounds only.
 */
package ixrarex.ga.logger;

import ixrarex.ga.FurnLayoutIndividual;

import ga.core.algorithm.util.PopulationUtil;
import ga.core.individual.IndividualList;
import ga.core.individual.population.IPopulation;
import ga.core.logging.IGALogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GACSVLogger implements IGALogger<FurnLayoutIndividual>
{
    private final static String DEFAULT_FILE = "fitness.csv";

    /**
     * One array per completed evaluation round, in call order; the list only grows and is written
     * out in full each time.
     */
    private final List<double[]> data;
    private final String csvFileName;

    public GACSVLogger()
    {
        this.data = new ArrayList<double[]>();
        // Relative path, so the file is created in the process's working directory.
        this.csvFileName = DEFAULT_FILE;
    }

    public GACSVLogger(String csvFileName)
    {
        this.data = new ArrayList<double[]>();
        this.csvFileName = csvFileName;
    }

    @Override
    public void evaluationStarted()
    {
        System.out.println("Evaluation started on " + new Date());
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
    public void allIndividualsEvaluated(int generation,
            IPopulation<FurnLayoutIndividual> population)
    {
        this.data.add(PopulationUtil.getMinMeanMaxFitness(population));
        System.out.println("Writing CSV file");
        // The whole history is rewritten on every round, so the file stays complete even if exit
        // is never reached.
        writeCSV(this.data.toArray(new double[data.size()][]), this.csvFileName);
    }

    @Override
    public void individualSelectedForEvaluation(int generation,
            FurnLayoutIndividual individuals)
    {

    }

    @Override
    public void individualEvaluated(int generation, FurnLayoutIndividual individuals)
    {

    }

    @Override
    public void exit()
    {
        System.out.println("Writing CSV file");
        writeCSV(this.data.toArray(new double[data.size()][]), this.csvFileName);
        System.out.println("Logger closed");
    }

    /**
     * Overwrites the file. Rows are numbered by their position in data, not by the generation
     * passed to the callback. Values use String.format's default locale with digit grouping, so
     * 1234.5 becomes 1,234.50 in an English locale; fields are separated by semicolons so such
     * commas stay unambiguous. Each row also ends with a semicolon.
     */
    private static void writeCSV(double[][] data, String filename)
    {
        File csvFile = new File(filename);
        BufferedWriter bw = null;
        try
        {
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
                    csvFile)));
            bw.write("i;fit_min;fit_mean;fit_max\n");
            for (int i = 0; i < data.length; i++)
            {
                // A failure on one row, such as an array with fewer than three values, is printed
                // and the remaining rows are still written.
                try
                {
                    bw.write(String.format("%d;%,.2f;%,.2f;%,.2f;\n", i, data[i][0],
                            data[i][1], data[i][2]));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // If opening the stream failed, bw is still null, and the exception thrown by close is
            // swallowed here.
            try
            {
                bw.close();
            }
            catch (Exception e)
            {
                // Ignore
            }
        }
    }

}
