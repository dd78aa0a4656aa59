/*
 * Draws two lines for a run, the minimum and the maximum fitness, each plotted against the
 * generation number. Both series are read from DataCache and share one dataset and one pair of
 * axes.
 */
package ixrarex.swing.admin.statistics.chart;

import ixrarex.ga.logger.DataCache;

import java.util.Map;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Line chart of the lowest and the best fitness per generation for one run, taken from DataCache.
 */
public class MinMaxFitnessGenerationChart implements IChartSettings {

	@Override
	public JFreeChart createChart(long runId) {
		XYSeries min = new XYSeries("Fitness(min) over generations");
		for (Map.Entry<Long, Double> entry : DataCache.getInstance().getMinFitnessOverGenerations(runId).entrySet()) {
			// The generation number is the x value and the fitness is the y value. By default, an
			// XYSeries keeps its points sorted by x.
			min.add(entry.getKey(), entry.getValue());
		}
		XYSeries max = new XYSeries("Fitness(max) over generations");
		for (Map.Entry<Long, Double> entry : DataCache.getInstance().getMaxFitnessOverGenerations(runId).entrySet()) {
			max.add(entry.getKey(), entry.getValue());
		}

		// The min series is added first and the max series second, so the two lines are drawn in
		// that order.
		XYSeriesCollection dataset = new XYSeriesCollection(min);
		dataset.addSeries(max);

		// The legend is on so the two lines can be told apart.
		return ChartFactory.createXYLineChart(null, "Generation", "Fitness", dataset, PlotOrientation.VERTICAL,
				true, true, false);
	}

	@Override
	public String toString() {
		return "Fitness(min/max) / Generations";
	}
}
