/*
 * Writes a single run with three chairs of fitness 0, 1 and 2 to a temporary statistics database
 * through GADatabaseLogger, then opens StatisticsFrame and inspects its two lists. There must be
 * seven chart types with distinct names, each able to build a chart even for a run id with no
 * data. There must also be exactly one run, the one just written. Choosing two chart types with
 * that run must open two internal frames, "Grid" must move them apart, and "Close all" must hide
 * them.
 */
package ixrarex.swing.admin.statistics;

import static ixrarex.ga.Furnishings.at;
import static ixrarex.ga.Furnishings.layout;
import static ixrarex.swing.SwingTests.await;
import static ixrarex.swing.SwingTests.button;
import static ixrarex.swing.SwingTests.find;
import static ixrarex.swing.SwingTests.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ixrarex.ga.FurnLayoutIndividual;
import ixrarex.ga.Furnishings;
import ixrarex.ga.logger.GADatabaseLogger;
import ixrarex.ga.logger.StatisticsDBManager;
import ixrarex.swing.admin.statistics.chart.FitnessHistogramChart;
import ixrarex.swing.admin.statistics.chart.IChartSettings;

import ga.core.individual.population.ArrayListPopulation;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JList;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.XYPlot;
import org.junit.Test;

/** Shows a window: needs a display (xvfb-run). */
public class StatisticsFrameTest {

  @Test
  public void chosenChartTypeAndRunOpenAChartFrame() throws Exception {
    Furnishings.create();
    // A fresh temp directory keeps runs from earlier test executions out of the run list.
    String db = new File(Files.createTempDirectory("stats").toFile(), "statistics").getAbsolutePath();
    StatisticsDBManager.getInstance().setCustomFilename(db);
    GADatabaseLogger logger = new GADatabaseLogger();
    logger.evaluationStarted();
    ArrayListPopulation<FurnLayoutIndividual> pop = new ArrayListPopulation<>(FurnLayoutIndividual::new, 0);
    for (int i = 0; i < 3; i++) {
      // Chairs are placed 300 apart on x; their fitness values 0, 1 and 2 give the mean of 1.0
      // checked below.
      FurnLayoutIndividual ind = layout(at(Furnishings.chair, i * 300, 0, 0));
      ind.setFitness(i);
      pop.addIndividual(ind);
    }
    logger.populationInitiated(0, pop);
    logger.exit();
    StatisticsDBManager.getInstance().setCustomFilename(db);
    // get(0) takes the only run, since the temp database was empty before this test.
    long run = StatisticsDBManager.getInstance().getRunEntries().get(0);

    StatisticsFrame frame = onEdt(() -> {
      StatisticsFrame f = new StatisticsFrame();
      f.setVisible(true);
      return f;
    });
    // The chart-type list is picked out by its seven entries, and the run list is any other JList.
    JList<?> charts = find(frame, JList.class, l -> l.getModel().getSize() == 7);
    JList<?> runs = find(frame, JList.class, l -> l != charts);
    Set<String> labels = new HashSet<>();
    for (int i = 0; i < 7; i++) {
      IChartSettings chart = (IChartSettings) charts.getModel().getElementAt(i);
      labels.add(chart.toString());
      // a run without individuals still gives a chart
      assertNotNull(chart.createChart(run + 1000));
    }
    // Seven distinct labels in the set means no two chart types share a name.
    assertEquals(7, labels.size());
    assertEquals(1, runs.getModel().getSize());
    assertEquals(run, runs.getModel().getElementAt(0));
    // the fitness histogram shows the generation's mean fitness, (0 + 1 + 2) / 3
    XYPlot histogram = new FitnessHistogramChart().createChart(run).getXYPlot();
    assertEquals(1.0, histogram.getDataset().getXValue(0, 0), 1e-9);

    JDesktopPane desktop = find(frame, JDesktopPane.class, d -> true);
    for (int i = 0; i < 2; i++) {
      // The copy gives the lambda an effectively final index.
      int chart = i;
      onEdt(() -> {
        charts.setSelectedIndex(chart);
        // For each chart type the run is selected after it, and each pairing is expected to open
        // one internal frame.
        runs.setSelectedIndex(0);
        return null;
      });
    }
    // Also waits until the first frame's ChartPanel actually holds a chart, not only until the
    // frames exist.
    assertTrue(await(() -> desktop.getAllFrames().length == 2
        && find(desktop.getAllFrames()[0], ChartPanel.class, p -> p.getChart() != null) != null));
    JInternalFrame first = desktop.getAllFrames()[0];
    onEdt(() -> {
      button(frame, "Grid").doClick();
      return null;
    });
    // After "Grid" the two frames must differ in x or in y, so they no longer sit on top of each
    // other.
    assertTrue(await(() -> desktop.getAllFrames()[0].getX() != desktop.getAllFrames()[1].getX()
        || desktop.getAllFrames()[0].getY() != desktop.getAllFrames()[1].getY()));
    onEdt(() -> {
      button(frame, "Close all").doClick();
      return null;
    });
    // The first frame is checked through the reference kept earlier, since a closed frame may no
    // longer appear in getAllFrames.
    assertTrue(await(() -> !first.isVisible()));
  }
}
