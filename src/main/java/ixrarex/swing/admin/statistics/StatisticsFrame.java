/*
 * Shows the statistics database as a desktop of chart windows. On the left, a split pane holds a
 * list of chart types above a list of logged run ids. On the right, a desktop pane sits below
 * Grid, Cascade and Close all buttons. Each list listener stores its selection in a field and
 * calls openChartFrame, which does nothing until both a chart type and a run are chosen. A new
 * chart opens as an internal frame that first shows a busy label; a SwingWorker then builds the
 * JFreeChart off the event thread and swaps in a ChartPanel.
 */
package ixrarex.swing.admin.statistics;

import ixrarex.ga.logger.StatisticsDBManager;
import ixrarex.swing.admin.statistics.chart.FitnessHistogramChart;
import ixrarex.swing.admin.statistics.chart.FurnitureHistogramChart;
import ixrarex.swing.admin.statistics.chart.IChartSettings;
import ixrarex.swing.admin.statistics.chart.MaxFitnessGenerationChart;
import ixrarex.swing.admin.statistics.chart.MaxFitnessTimeChart;
import ixrarex.swing.admin.statistics.chart.MeanFitnessGenerationChart;
import ixrarex.swing.admin.statistics.chart.MeanFitnessTimeChart;
import ixrarex.swing.admin.statistics.chart.MinMaxFitnessGenerationChart;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.JXBusyLabel;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

public class StatisticsFrame extends JFrame {

    private final JList chartList;
    private final ChartListModel chartModel;
    private final JList runList;
    private final RunListModel runModel;
    /**
     * Created by createRightPanel. Chart frames are added to it, and all three arrange actions
     * read its frames and size.
     */
    private JDesktopPane desktop;
    private JPanel rightPanel;

    // these are updated from list selection listeners
    private Long runId;
    /**
     * Both stay null until their list gets its first selection, and openChartFrame opens nothing
     * until both are set.
     */
    private IChartSettings settings;

    public StatisticsFrame() {
        super("Statistics DB");

        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setLayout(new GridBagLayout());

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.insets = new Insets(5, 5, 5, 5);
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;

        chartModel = new ChartListModel();
        chartList = new JList(chartModel);
        chartList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        chartList.addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                // Skips the intermediate events fired while a selection is still changing, so only
                // the settled choice opens a frame.
                if (!e.getValueIsAdjusting()) {
                    // The model returns the IChartSettings instance itself, and its toString is
                    // the text shown in the list.
                    settings = (IChartSettings) chartModel.getElementAt(chartList.getSelectedIndex());
                    openChartFrame();
                }
            }
        });

        runModel = new RunListModel();
        runList = new JList(runModel);
        runList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        runList.addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    // The run model returns the boxed run id, so the cast to Long matches what it
                    // stores.
                    runId = (Long) runModel.getElementAt(runList.getSelectedIndex());
                    openChartFrame();
                }
            }
        });

        // Chart types go on top and run ids go below, each scrollable, with the divider 300 pixels
        // from the top.
        JSplitPane splitPane =
            new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(chartList), new JScrollPane(runList));
        splitPane.setDividerLocation(300);

        // Set before createRightPanel builds the JDesktopPane, so the desktop takes this default
        // when its UI is installed and matches the list background.
        UIManager.put("Desktop.background", chartList.getBackground());
        createRightPanel();

        // The vertical split built above becomes the left side of the outer split, and the left
        // side gets 200 pixels of width.
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, splitPane, rightPanel);
        splitPane.setDividerLocation(200);
        add(splitPane, constraints);

        pack();
        // Replaces the packed preferred size with a fixed 800 by 600 window, and passing null
        // centres it on the screen.
        setSize(800, 600);
        setLocationRelativeTo(null);
    }

    /**
     * Row 0 holds the three buttons and glue with zero weights, so they keep their preferred size.
     * Row 1 has full weight, so the desktop takes all remaining space. This must run before the
     * constructor adds rightPanel to the split pane.
     */
    private void createRightPanel() {
        rightPanel = new JPanel();
        rightPanel.setLayout(new GridBagLayout());

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0;
        constraints.weighty = 0;

        rightPanel.add(new JButton(new ActionTileViews()), constraints);

        constraints.gridx++;
        rightPanel.add(new JButton(new ActionCascadeViews()), constraints);

        constraints.gridx++;
        rightPanel.add(new JButton(new ActionCloseAllViews()), constraints);

        constraints.gridx++;
        rightPanel.add(Box.createHorizontalGlue(), constraints);

        constraints.gridx = 0;
        constraints.gridy++;
        // Lets the desktop span every column used by the button row above.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 1;
        constraints.weighty = 1;
        constraints.fill = GridBagConstraints.BOTH;
        desktop = new JDesktopPane();
        rightPanel.add(desktop, constraints);
    }

    /**
     * The title doubles as the frame's identity, for example "Fitness(max) / Time evaluation run
     * 42". A visible frame with that title is restored and brought forward instead of opening a
     * second one.
     */
    private void openChartFrame() {
        if (runId != null && settings != null) {
            String title = settings.toString() + " evaluation run " + runId;

            for (JInternalFrame frame : desktop.getAllFrames()) {
                if (frame.getTitle().equals(title) && frame.isVisible()) {
                    try {
                        // Un-minimizes the frame. A veto is only printed, and the frame is still
                        // moved to the front.
                        frame.setIcon(false);
                    } catch (PropertyVetoException e) {
                        e.printStackTrace();
                    }
                    frame.moveToFront();
                    return;
                }
            }

            // The four flags make the frame resizable, closable, maximizable and iconifiable.
            final JInternalFrame frame = new JInternalFrame(title, true, true, true, true);
            final JXBusyLabel busyLabel = new JXBusyLabel(new Dimension(50, 50));

            busyLabel.setHorizontalAlignment(SwingConstants.CENTER);
            busyLabel.setBusy(true);
            frame.add(busyLabel);
            // Staggers new frames by the desktop's component count: with two components already
            // present, the frame goes to (50, 40) at 400 by 300.
            frame.setBounds(desktop.getComponentCount() * 25, desktop.getComponentCount() * 20, 400, 300);
            // The frame is added here and made visible before this call returns, so selecting the
            // same pair again finds it rather than opening a duplicate.
            desktop.add(frame);
            // The worker builds the chart of this frame's title, whatever is selected meanwhile.
            final IChartSettings chartSettings = settings;
            final Long chartRunId = runId;

            SwingWorker<Void, Void> sw = new SwingWorker<Void, Void>() {

                private JFreeChart chart;

                @Override
                protected Void doInBackground() throws Exception {
                    try {
                        chart = chartSettings.createChart(chartRunId);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void done() {
                    // Runs on the event thread once the background step finishes, so changing the
                    // frame's components here is allowed.
                    ChartPanel chartPanel = new ChartPanel(chart);
                    frame.remove(busyLabel);
                    frame.add(chartPanel);
                    frame.setSize(frame.getSize());
                }

            };

            // Starts the worker, then shows the frame straight away so the busy label is visible
            // while the chart is built.
            sw.execute();
            frame.setVisible(true);
        }
    }

    /**
     * Arranges the frames in a grid of nx columns and ny rows. For 5 frames: nx = 2, ny = 3, and
     * the last row holds 1 frame. That frame spans the full width at y = 2h, and frames 0 to 3
     * fill two rows at half width each.
     */
    private class ActionTileViews extends AbstractAction {

        public ActionTileViews() {
            super("Grid");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            Dimension d = desktop.getSize();
            JInternalFrame[] frames = desktop.getAllFrames();

            int n = frames.length;
            if (n == 0) return;
            // we need nx and ny for gridding (nx = number in x column).
            int nx = (int) Math.sqrt(n);
            int ny = (int) Math.ceil(frames.length / (double) nx);

            // ymax is how many frames go in the last row: n minus the frames in the ny - 1 rows
            // above it.
            int w, h, x, y, ymax = frames.length - nx * (ny - 1);
            // first deal with the last row, which may be incomplete
            if (ymax == 0) {
                y = --ny;
                h = d.height / ny;
            } else {
                h = d.height / ny;
                if (ymax < ny) {
                    // Takes the last row out of the full-row loop by reducing ny, while y keeps
                    // that row's index for placement.
                    y = --ny;
                    // spread the frames of the last row over the full width
                    w = d.width / ymax;
                    for (x = 0; x < ymax; x++) {
                        frames[nx * y + x].setBounds(x * w, y * h, w, h);
                        try {
                            frames[nx * y + x].setMaximum(false);
                            frames[nx * y + x].setIcon(false);
                        } catch (PropertyVetoException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }

            // full rows
            w = d.width / nx;
            // Each frame is also un-maximized and un-minimized, so the grid bounds apply to a
            // normal window; a veto is printed and tiling continues.
            for (y = 0; y < ny; y++) {
                for (x = 0; x < nx; x++) {
                    frames[x + y * nx].setBounds(x * w, y * h, w, h);
                    try {
                        frames[x + y * nx].setMaximum(false);
                        frames[x + y * nx].setIcon(false);
                    } catch (PropertyVetoException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Steps each frame down and right by s, and sizes every frame to the desktop minus (n - 1)
     * steps. For an 800 by 600 desktop with 3 frames and s = 25, each frame is 750 by 550, at
     * offsets 0, 25 and 50.
     */
    private class ActionCascadeViews extends AbstractAction {

        public ActionCascadeViews() {
            super("Cascade");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            Dimension d = desktop.getSize();
            JInternalFrame[] frames = desktop.getAllFrames();
            int n = frames.length;
            if (n == 0) return;
            // The step is the vertical offset of the first frame's root pane inside that frame.
            int s = frames[0].getRootPane().getLocation().y;
            int m = n * s, w = d.width - m, h = d.height - m;

            for (int i = 0; i < n; i++) {
                try {
                    frames[n - i - 1].setMaximum(false);
                    frames[n - i - 1].setIcon(false);
                } catch (PropertyVetoException ex) {
                    ex.printStackTrace();
                }
                // Walks the array from its last entry, so frames[n - 1] sits at the origin and
                // frames[0] gets the largest offset.
                frames[n - i - 1].setBounds(i * s, i * s, w + s, h + s);
            }
        }
    }

    private class ActionCloseAllViews extends AbstractAction {

        public ActionCloseAllViews() {
            super("Close all");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            JInternalFrame[] frames = desktop.getAllFrames();
            for (JInternalFrame frame : frames) {
                try {
                    // A frame that vetoes closing is only printed, and the loop goes on to the
                    // remaining frames.
                    frame.setClosed(true);
                } catch (PropertyVetoException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Serves a fixed list of chart types through getElementAt and getSize. The order of the adds
     * below is the order shown in the list.
     */
    private class ChartListModel extends DefaultListModel {

        private final List<IChartSettings> settings = new ArrayList<IChartSettings>();

        public ChartListModel() {
            settings.add(new MinMaxFitnessGenerationChart());
            settings.add(new MaxFitnessGenerationChart());
            settings.add(new MaxFitnessTimeChart());
            settings.add(new MeanFitnessGenerationChart());
            settings.add(new MeanFitnessTimeChart());
            settings.add(new FitnessHistogramChart());
            settings.add(new FurnitureHistogramChart());
        }

        @Override
        public Object getElementAt(int index) {
            return settings.get(index);
        }

        @Override
        public int getSize() {
            return settings.size();
        }
    }

    private class RunListModel extends DefaultListModel {

        private final List<Long> runIds;

        public RunListModel() {
            // The run ids come from a single getRunEntries call made when the frame builds this
            // model.
            runIds = StatisticsDBManager.getInstance().getRunEntries();
        }

        @Override
        public Object getElementAt(int index) {
            return runIds.get(index);
        }

        @Override
        public int getSize() {
            return runIds.size();
        }
    }


    /**
     * Builds and shows the frame on the event dispatch thread, as Swing requires.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                new StatisticsFrame().setVisible(true);
            }
        });
    }
}
