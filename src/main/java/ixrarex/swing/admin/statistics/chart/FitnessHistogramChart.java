/*
 * Builds a histogram of mean fitness per generation from the individuals that StatisticsCache
 * returns for a run, limited to population-initiated and individuals-inserted events. The first
 * pass fills two maps keyed by generation: one counts entries, the other sums fitness. The second
 * pass divides each sum by its count and adds one series per generation.
 */
package ixrarex.swing.admin.statistics.chart;

import ixrarex.ga.logger.StatisticsCache;
import ixrarex.ga.logger.entities.EventType;
import ixrarex.ga.logger.entities.IndividualEntry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.statistics.HistogramDataset;

/**
 * One series is added per generation, and its single value is the mean fitness of the individuals
 * logged in that generation.
 */
public class FitnessHistogramChart implements IChartSettings {

    @Override
    public JFreeChart createChart(long runId) {
        List<IndividualEntry> list =
            StatisticsCache.getInstance().getIndividuals(runId, new EventType[] { EventType.POPULATION_INITIATED,
                EventType.INDIVIDUALS_INSERTED });

        HistogramDataset dataset = new HistogramDataset();

        Map<Integer, Integer> generationIndCount = new HashMap<Integer, Integer>();
        Map<Integer, Double> generationFitness = new HashMap<Integer, Double>();

        for (IndividualEntry entry : list) {
            int generation = entry.getGeneration();
            
            // The count covers every entry of the generation, whether or not it has a fitness
            // value.
            Integer count = generationIndCount.get(generation);
            if (count != null) {
                count++;
            } else {
                count = 1;
            }
            generationIndCount.put(generation, count);
            
            // The sum stays null until the generation has its first non-null fitness. For example,
            // fitnesses 2.0 and 4.0 give a sum of 6.0, a count of 2 and a mean of 3.0.
            Double fitness = generationFitness.get(generation);
            Double newFitness = entry.getFitness();
            if (newFitness != null) {
                if (fitness != null) {
                    fitness += newFitness;
                } else {
                    fitness = newFitness;
                }
            }
            generationFitness.put(generation, fitness);
        }
        
        // HashMap iteration order is not guaranteed, so the order in which series are added
        // follows the map, not the generation numbers.
        for (Map.Entry<Integer, Integer> entry : generationIndCount.entrySet()) {
            Double meanFitness;
            if (generationFitness.get(entry.getKey()) != null) {
                meanFitness = generationFitness.get(entry.getKey()) / entry.getValue();
            } else {
                meanFitness = null;
            }
            
            // One bin per series; the generation number is the series key. A generation without
            // fitness values has no mean to show.
            if (meanFitness != null) {
                dataset.addSeries(entry.getKey(), new double[] {meanFitness}, 1);
            }
        }

        // The title is null, the axis labels are Fitness and Generations, a legend and tooltips
        // are on, and URLs are off.
        JFreeChart chart =
            ChartFactory.createHistogram(null, "Fitness", "Generations", dataset, PlotOrientation.VERTICAL, true, true,
                false);
        return chart;
    }

    @Override
    public String toString() {
        return "Fitness histogram";
    }
}
