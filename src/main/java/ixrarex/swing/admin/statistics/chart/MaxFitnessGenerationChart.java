/*
 * Plots the highest fitness of each generation of a run as a bar chart. Values are read from
 * DataCache keyed by generation. The XYSeries keeps its points sorted by x, so the map's iteration
 * order does not matter. The dataset is an IntervalXYDataset because the XY bar chart needs one.
 */
package ixrarex.swing.admin.statistics.chart;

import ixrarex.ga.logger.DataCache;

import java.util.Map;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class MaxFitnessGenerationChart implements IChartSettings {

	@Override
	public JFreeChart createChart(long runId) {
		XYSeries series = new XYSeries("Fitness(max) over generations");

		for (Map.Entry<Long, Double> entry : DataCache.getInstance()
				.getMaxFitnessOverGenerations(runId).entrySet()) {
			series.add(entry.getKey(), entry.getValue());
		}

		IntervalXYDataset xyDataset = new XYSeriesCollection(series);

		// Passing false for the date-axis flag keeps the generation axis numeric.
		JFreeChart chart = ChartFactory.createXYBarChart(null, "Generation", false,
				"Fitness", xyDataset, PlotOrientation.VERTICAL, true, true,
				false);

		return chart;
	}

	@Override
	public String toString() {
		return "Fitness(max) / Generations";
	}
}
