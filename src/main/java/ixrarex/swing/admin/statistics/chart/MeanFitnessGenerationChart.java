/*
 * Plots the mean fitness of each generation of a run as a line chart. DataCache supplies a map
 * from generation number to mean, and each entry becomes one point. The XYSeries sorts the points
 * by generation, whatever order the map yields.
 */
package ixrarex.swing.admin.statistics.chart;

import ixrarex.ga.logger.DataCache;

import java.util.Map;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class MeanFitnessGenerationChart implements IChartSettings {

	@Override
	public JFreeChart createChart(long runId) {
		XYSeries series = new XYSeries("Fitness(mean) over generations");

		for (Map.Entry<Long, Double> entry : DataCache.getInstance()
				.getMeanFitnessGenerations(runId).entrySet()) {
			series.add(entry.getKey(), entry.getValue());
		}

		XYDataset xyDataset = new XYSeriesCollection(series);

		// The title is null, a legend and tooltips are shown, and URLs are off.
		JFreeChart chart = ChartFactory.createXYLineChart(null, "Generation",
				"Fitness", xyDataset, PlotOrientation.VERTICAL, true, true,
				false);

		return chart;
	}

	@Override
	public String toString() {
		return "Fitness(mean) / Generations";
	}
}
