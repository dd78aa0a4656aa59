/*
 * Chart type: toString labels it, createChart builds one run's chart.
 */
package ixrarex.swing.admin.statistics.chart;

import org.jfree.chart.JFreeChart;

public interface IChartSettings {

    public String toString();

    public JFreeChart createChart(long runId);
}
