/*
 * Builds a vertical bar chart with one category per furniture id, each showing that id's
 * occurrence count for a run. The counts come from DataCache, and the labels come from names
 * looked up in FurnCache.
 */
package ixrarex.swing.admin.statistics.chart;

import ixrarex.entities.Furniture;
import ixrarex.furndb.FurnCache;
import ixrarex.ga.logger.DataCache;

import java.util.Map;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Bar chart of how often each furniture occurs in the logged populations of one run, taken from
 * DataCache.
 */
public class FurnitureHistogramChart implements IChartSettings {

	@Override
	public JFreeChart createChart(long runId) {
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		for (Map.Entry<Long, Long> entry : DataCache.getInstance().getFurnitureCount(runId).entrySet()) {
			// Returns null for an id the cache does not know. The label is then just the id, as in
			// "42", rather than a name with the id, as in "Chair (42)".
			Furniture f = FurnCache.getInstance().getFurniture(entry.getKey());
			dataset.addValue(entry.getValue(), "Occurrences", f != null ? f.getName() + " (" + entry.getKey() + ")"
					: String.valueOf(entry.getKey()));
		}
		// The legend is off because the only series is "Occurrences". Tooltips are on and URLs are
		// off.
		return ChartFactory.createBarChart(null, "Furniture", "Occurrences", dataset, PlotOrientation.VERTICAL,
				false, true, false);
	}

	@Override
	public String toString() {
		return "Furniture histogram";
	}
}
