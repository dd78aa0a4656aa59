/*
 * Plots the highest fitness of a run against elapsed time as a line chart. DataCache supplies a
 * map from time to fitness, and its keys become the x values on the axis labelled in seconds. The
 * XYSeries keeps the points sorted by x.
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

public class MaxFitnessTimeChart implements IChartSettings {

	@Override
	public JFreeChart createChart(long runId) {
		XYSeries series = new XYSeries("Fitness(max) over time");

		for (Map.Entry<Double, Double> entry : DataCache.getInstance()
				.getMaxFitnessTime(runId).entrySet()) {
			series.add(entry.getKey(), entry.getValue());
		}

		XYDataset xyDataset = new XYSeriesCollection(series);

		// The title is null, a legend and tooltips are shown, and URLs are off.
		JFreeChart chart = ChartFactory.createXYLineChart(null, "Time in seconds",
				"Fitness", xyDataset, PlotOrientation.VERTICAL, true, true,
				false);

		return chart;
	}

	@Override
	public String toString() {
		return "Fitness(max) / Time";
	}
}
