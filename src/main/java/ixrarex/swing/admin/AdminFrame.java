/*
 * Builds a jME application that renders into an AWT canvas, then builds the Swing admin window
 * around that canvas. The canvas is created first, because the canvas and its context only exist
 * after that call. The model viewer state is queued for attachment before the render loop starts.
 * The Swing window is assembled later on the event dispatch thread. A single ModelViewerState is
 * shared by the render thread, the switch panel and the browser tab. Swing calls into it from the
 * event thread while jME draws it on the render thread.
 */
package ixrarex.swing.admin;

import com.jme3.math.FastMath;
import com.jme3.system.AppSettings;
import com.jme3.system.JmeCanvasContext;

import ixrarex.furndb.importer.DBModelSource;
import ixrarex.jme.IxrarexApplication;
import ixrarex.swing.admin.genotype.GenotypePanel;
import ixrarex.swing.admin.importer.ImporterPanel;
import ixrarex.swing.admin.viewer.IModelViewer;
import ixrarex.swing.admin.viewer.ModelViewerState;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * The admin window: the model viewer with its switches, and the browser, importer and genotype
 * panels.
 */
public class AdminFrame {

    /**
     * Discards the returned application; the window's close operation ends the process.
     */
    public static void main(String[] args) {
        start();
    }

    /** Starts the viewer's application, then shows the window; returns the application. */
    static IxrarexApplication start() {
        // Returned to the caller so that code starting the window can still reach the running
        // application.
        final IxrarexApplication app = new IxrarexApplication();
        // The viewer draws the statistics that its Statistics switch governs, so the application
        // shows none of its own.
        app.setDisplayFps(false);
        app.setDisplayStatView(false);
        // The viewer gets the database model source and the application it is attached to below.
        final ModelViewerState viewer = new ModelViewerState(new DBModelSource(), app);
        AppSettings settings = new AppSettings(true);
        settings.setWidth(640);
        settings.setHeight(480);
        app.setSettings(settings);
        // Without this, the canvas would stop updating whenever focus moves to a Swing component
        // beside it.
        app.setPauseOnLostFocus(false);
        // Skips the jME settings dialog, so the size set above is used as is.
        app.setShowSettings(false);
        // Must come before the context is cast to JmeCanvasContext, which only holds once a canvas
        // context exists.
        app.createCanvas();
        // State manager changes are queued to run on the render thread; the task runs once the
        // loop started below is updating.
        app.enqueue(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                app.getStateManager().attach(viewer);
                return null;
            }
        });
        // The same canvas is sized here and placed into the Swing panel later.
        final Canvas canvas = ((JmeCanvasContext) app.getContext()).getCanvas();
        canvas.setPreferredSize(new Dimension(640, 480));
        // Starts the render loop; the window showing the canvas is built afterwards.
        app.startCanvas();

        // Swing components are built on the event dispatch thread, so start returns before the
        // window exists.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JPanel viewerPanel = new JPanel(new BorderLayout());
                viewerPanel.add(canvas, BorderLayout.CENTER);
                // The switches sit under the canvas and act on the same viewer the browser tab
                // uses.
                viewerPanel.add(createControls(viewer), BorderLayout.SOUTH);

                JTabbedPane tabs = new JTabbedPane();
                tabs.addTab("Browser", new BrowserPanel(viewer));
                tabs.addTab("Importer", new ImporterPanel(app));
                tabs.addTab("Genotype", new GenotypePanel());

                JFrame frame = new JFrame("Furniture admin");
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                // The viewer goes on the left and the tabs on the right; pack sizes the frame from
                // the canvas's preferred 640 by 480.
                frame.add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, viewerPanel, tabs));
                frame.pack();
                frame.setVisible(true);
            }
        });
        return app;
    }

    /**
     * Each switch starts from the viewer's current value and writes back on every click.
     */
    private static JPanel createControls(final IModelViewer viewer) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        addSwitch(panel, "Grid", viewer::isShowGrid, viewer::setShowGrid);
        addSwitch(panel, "Rotating", viewer::isRotating, viewer::setRotating);
        addSwitch(panel, "Statistics", viewer::isShowStatistics, viewer::setShowStatistics);
        addSwitch(panel, "Scale grid", viewer::isShowScaleGrid, viewer::setShowScaleGrid);
        addSwitch(panel, "User scale grid", viewer::isShowUserScaleGrid, viewer::setShowUserScaleGrid);
        addSwitch(panel, "Direction", viewer::isShowDirection, viewer::setShowDirection);
        // Both buttons read this box when they are clicked, not when they are created.
        final JCheckBox save = new JCheckBox("Save changes");
        panel.add(new JButton(new AbstractAction("Center") {
            @Override
            public void actionPerformed(ActionEvent e) {
                viewer.centerFurniture(save.isSelected());
            }
        }));
        panel.add(new JButton(new AbstractAction("Rotate 90\u00b0") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Turns the furniture by half pi radians, a quarter turn, saving only if the box
                // is ticked at that moment.
                viewer.rotateFurniture(FastMath.HALF_PI, save.isSelected());
            }
        }));
        panel.add(save);
        return panel;
    }

    /**
     * Reads the getter once, for the initial tick. Later changes made to the viewer by other code
     * do not update the box.
     */
    private static void addSwitch(JPanel panel, String name, Supplier<Boolean> getter, final Consumer<Boolean> setter) {
        final JCheckBox box = new JCheckBox(name, getter.get());
        // The setter is called on the event dispatch thread, with the box's state after the click.
        box.addActionListener(e -> setter.accept(box.isSelected()));
        panel.add(box);
    }
}
