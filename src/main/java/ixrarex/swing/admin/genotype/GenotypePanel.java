/*
 * Shows a furniture layout, built from a genotype string the user can edit, in a 3D canvas
 * embedded in a Swing panel. The constructor runs checkInit once: it queues setup work on the
 * render thread (a validator, a box room, genome length bounds in the shared context, and the
 * showroom state), creates and starts the canvas, and lays out the controls. Changing a width or
 * length spinner sets a dirty flag, and a repeating timer then rebuilds the room and redraws the
 * layout if it no longer validates. The buttons randomize, load, parse or save the single
 * individual `ind`, which both the Swing thread and the render thread read.
 */
package ixrarex.swing.admin.genotype;

import com.jme3.app.SimpleApplication;
import com.jme3.system.AppSettings;
import com.jme3.system.JmeCanvasContext;

import ixrarex.ga.FurnLayoutIndividual;
import ixrarex.ga.FurnLayoutPhenotypeGenerator;
import ixrarex.ga.rules.FurnitureIntersectionRule;
import ixrarex.ga.rules.RoomContainsRule;
import ixrarex.ga.util.FurnLayoutIOUtil;
import ixrarex.jme.IxrarexApplication;

import ga.core.individual.IIndividual;
import ga.core.validation.GAContext;
import ga.core.validation.RuleValidator;
import ga.view.streaming.ShowRoomState;
import ga.view.streaming.showroom.BoxShowRoom;
import ga.view.streaming.showroom.CameraSettings;
import ga.view.streaming.showroom.ShowRoom;
import ga.view.streaming.showroom.ShowRoomSettings;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.util.Locale;
import java.util.concurrent.Callable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GenotypePanel extends JPanel implements ChangeListener {

    private Canvas canvas;
    private SimpleApplication app;
    private final AppSettings settings;
    private ShowRoomState<FurnLayoutIndividual> srState;
    private final FurnLayoutPhenotypeGenerator phenotypeGenerator = new FurnLayoutPhenotypeGenerator();
    private RuleValidator<FurnLayoutIndividual> validator;
    private ShowRoom showRoom;
    /**
     * Set only at the end of checkInit, so later calls to checkInit, such as the one from the
     * focus listener, return at once.
     */
    private boolean initialized;
    /**
     * Raised by stateChanged and cleared by updateShowroom, so any number of spinner changes
     * between two timer ticks causes only one room rebuild.
     */
    private boolean showRoomNeedsUpdate;
    
    private JTextArea genotypeField;
    private JSpinner widthSpinner, lengthSpinner, minCountSpinner, maxCountSpinner;
    /**
     * Sizes are held in centimetres and divided by 100f when the room is built, so the default 500
     * becomes a 5.0 by 5.0 room with a fixed height of 2.6.
     */
    private int roomWidth = 500, roomLength = 500;
    private int minCount = 2, maxCount = 5;
    
    /**
     * Shared by the validator and the individual; it holds the current room under
     * "ValidationSpace" and the genome length bounds.
     */
    private final GAContext context = new GAContext();
    /**
     * The one individual this panel edits; randomize, load and parse all change it in place rather
     * than replacing it.
     */
    private final FurnLayoutIndividual ind = new FurnLayoutIndividual(context);
    private Timer timer;
    
    private final File lastDir = new File(".");

    public GenotypePanel() {
        settings = new AppSettings(true);
        settings.setRenderer("LWJGL-OpenGL2");
        settings.setTitle("");

        // Changes the JVM-wide default locale, so any locale-sensitive formatting elsewhere in the
        // process uses English conventions.
        Locale.setDefault(Locale.ENGLISH);
        
        checkInit();
    }

    /**
     * The count spinners also report to this listener, but only width and length are compared
     * here, so count changes take effect only when Random genotype is pressed.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        int newWidth = (Integer) widthSpinner.getValue();
        int newLength = (Integer) lengthSpinner.getValue();
        
        if (newWidth != roomWidth || newLength != roomLength) {
            roomWidth = newWidth;
            roomLength = newLength;
            showRoomNeedsUpdate = true;
            // Restarting resets the 2-second delay, so a run of quick spinner clicks leads to a
            // single rebuild after the last one.
            timer.restart();
        }
    }
    
    /**
     * Builds everything in a set order: queue the render-thread setup, create the canvas, start
     * the loop, then queue the step that sets the root node. The jME task queue runs callables in
     * order, so the second callable can rely on srState and showRoom from the first.
     */
    private void checkInit() {
        if (initialized) {
            return;
        }
        
        app = new IxrarexApplication();
        
        app.setSettings(settings);
        
        // Set up validator, room and showroom state
        app.enqueue(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The validator is created here on the render thread, so until this runs it is
                // null and randomizeInd does nothing.
                validator = new RuleValidator<>();
                validator.addRule(new FurnitureIntersectionRule());
                validator.addRule(new RoomContainsRule());

                // Create the room and put it in context for validation
                ShowRoomSettings srSettings = new ShowRoomSettings();
                srSettings.put("type", ShowRoomSettings.ShowRoomType.BOX);
                srSettings.put("width", roomWidth / 100f);
                srSettings.put("length", roomLength / 100f);
                srSettings.put("height", 2.6f);
                showRoom = new BoxShowRoom(app.getAssetManager(), settings, srSettings);
                context.put("ValidationSpace", showRoom);

                // Register min and max genome length into context for later use
                context.put("GenomeMinLength", minCount);
                context.put("GenomeMaxLength", maxCount);

                // Initialize the phenotype generator with asset manager
                phenotypeGenerator.setAssetManager(app.getAssetManager());
                
                
                // Set up the showroom state/camera etc.
                CameraSettings camSettings = CameraSettings.getOrthographicSettings(showRoom, settings);
                // The root node starts as null and is set by the second queued callable, once
                // showRoom exists.
                srState = new ShowRoomState<>(null, camSettings);
                srState.setSettings(settings);
                app.getStateManager().attach(srState);
                
                return null;
            }
        });

        // don't pause on lost focus
        app.setPauseOnLostFocus(false);
        
        // don't display the settings panel
        app.setShowSettings(false);
        
        // createCanvas must come before getContext, because the canvas context exists only after
        // it.
        app.createCanvas(); // Create canvas with graphics context
        JmeCanvasContext context = (JmeCanvasContext) app.getContext();
        canvas = context.getCanvas();

        app.startCanvas(); // Start main loop

        // Once the application runs, set the showroom as root node
        app.enqueue(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Wait about a second, then lay out and randomize
                new SwingWorker<Void, Void>() {
                    @Override
                    protected Void doInBackground() throws Exception {
                        Thread.sleep(1000);
                        return null;
                    }
                    
                    @Override
                    protected void done() {
                        invalidate();
                        validate();

                        randomizeInd();
                    }
                }.execute();

                // Set the showroom as root node of the state
                srState.setRootNode(showRoom);
                
                return null;
            }
        });
        
        setLayout(new GridBagLayout());

        GridBagConstraints constraints = new GridBagConstraints();
        
        constraints.insets = new Insets(5, 5, 5, 5);
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1;
        constraints.weighty = 1;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        add(createGenotypePanel(), constraints);

        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.gridx = 0;
        constraints.gridy++;
        constraints.weightx = 0;
        constraints.weighty = 0;
        add(new JLabel("Room Width (cm)"), constraints);

        constraints.gridx++;
        // Width and length can range from 50 to 5000 cm in steps of 5, that is from 0.5 to 50
        // units once divided by 100.
        SpinnerNumberModel model = new SpinnerNumberModel(roomWidth, 50, 5000, 5);
        widthSpinner = new JSpinner(model);
        model.addChangeListener(this);
        add(widthSpinner, constraints);

        constraints.gridx++;
        add(new JLabel("Room Length (cm)"), constraints);

        constraints.gridx++;
        model = new SpinnerNumberModel(roomLength, 50, 5000, 5);
        lengthSpinner = new JSpinner(model);
        model.addChangeListener(this);
        add(lengthSpinner, constraints);

        constraints.gridx++;
        add(Box.createHorizontalGlue(), constraints);

        constraints.gridx = 0;
        constraints.gridy++;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 1;
        constraints.weighty = 1;
        // The canvas gets a fixed 800 by 400 preferred and maximum size, so the layout does not
        // stretch it beyond that.
        canvas.setPreferredSize(new Dimension(800, 400));
        canvas.setMaximumSize(canvas.getPreferredSize());
        canvas.setSize(canvas.getPreferredSize());
        add(canvas, constraints);
        
        updateGenotypeField();
        
        // When focus is gained, call the init function
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                checkInit();
            }
        });
        
        invalidate();
        validate();
        repaint();

        // Fires every 2 seconds for the life of the panel; updateShowroom does nothing unless a
        // size change is pending.
        timer = new Timer(2000, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateShowroom();
            }
        });
        timer.setRepeats(true);
        timer.start();
        
        initialized = true;
    }

    /**
     * Min and max genome counts are limited to 1 through 12 each, but the two are not kept in
     * order here; the Random genotype action does that.
     */
    private JPanel createCountPanel() {
        JPanel panel = new JPanel();
        
        panel.setLayout(new GridBagLayout());

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.BOTH;
        panel.add(new JLabel("Min Count"), constraints);

        constraints.gridx++;
        SpinnerNumberModel model = new SpinnerNumberModel(minCount, 1, 12, 1);
        minCountSpinner = new JSpinner(model);
        model.addChangeListener(this);
        panel.add(minCountSpinner, constraints);

        constraints.gridx = 0;
        constraints.gridy++;
        panel.add(new JLabel("Max Count"), constraints);

        constraints.gridx++;
        model = new SpinnerNumberModel(maxCount, 1, 12, 1);
        maxCountSpinner = new JSpinner(model);
        model.addChangeListener(this);
        panel.add(maxCountSpinner, constraints);
        
        return panel;
    }
    
    /**
     * The text area spans three rows in column 0. Column 1 and beyond hold the count panel in row
     * 0, Random and Load in row 1, and Update View and Save in row 2.
     */
    private JPanel createGenotypePanel() {
        JPanel panel = new JPanel();
        
        panel.setLayout(new GridBagLayout());

        GridBagConstraints constraints = new GridBagConstraints();
        
        constraints.insets = new Insets(5, 5, 5, 5);
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1;
        constraints.weighty = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 3;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.NORTHEAST;
        genotypeField = new JTextArea(5, 80);
        genotypeField.setLineWrap(true);
        genotypeField.setWrapStyleWord(true);
        genotypeField.setMinimumSize(new Dimension(800, 100));
        panel.add(genotypeField, constraints);

        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.NORTHEAST;
        constraints.gridx++;
        panel.add(createCountPanel(), constraints);
        
        constraints.gridy++;
        panel.add(new JButton(new ActionCreateRandomGenotype()), constraints);

        constraints.gridx++;
        panel.add(new JButton(new ActionLoadGenotype()), constraints);

        constraints.gridx = 1;
        constraints.gridy++;
        panel.add(new JButton(new ActionUpdateView()), constraints);
        
        constraints.gridx++;
        panel.add(new JButton(new ActionSaveGenotype()), constraints);
        
        return panel;
    }
    
    /**
     * Writes the current individual's genotype string into the text area, replacing whatever the
     * user typed.
     */
    private void updateGenotypeField() {
        genotypeField.setText(ind.getGenotypeString());
    }
    
    /**
     * Clears the flag before queueing the work, so the next timer ticks do not queue the same
     * rebuild again.
     */
    private void updateShowroom() {
        if (showRoomNeedsUpdate && initialized) {
            showRoomNeedsUpdate = false;
            
            app.enqueue(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // Create the room and put it in context for validation
                    ShowRoomSettings srSettings = new ShowRoomSettings();
                    srSettings.put("type", ShowRoomSettings.ShowRoomType.BOX);
                    srSettings.put("width", roomWidth / 100f);
                    srSettings.put("length", roomLength / 100f);
                    srSettings.put("height", 2.6f);
                    // A new room is built from the current sizes and replaces the old one in the
                    // context, so later validity checks measure against the new dimensions.
                    showRoom = new BoxShowRoom(app.getAssetManager(), settings, srSettings);
                    context.put("ValidationSpace", showRoom);

                    // Set up the showroom state/camera etc.
                    CameraSettings camSettings = CameraSettings.getOrthographicSettings(showRoom, settings);
                    srState.setEnabled(false);
                    srState.setCamSettings(camSettings);
                    srState.setRootNode(showRoom);

                    // The current individual is shown unchanged in the new room first; whether it
                    // still fits is checked only after the delay below.
                    showRoom.setPhenotype(phenotypeGenerator.createPhenotype(ind));

                    new SwingWorker<Void, Void>() {
                        @Override
                        protected Void doInBackground() throws Exception {
                            Thread.sleep(1000);
                            return null;
                        }

                        @Override
                        protected void done() {
                            // For example, if the room shrinks from 500 to 200 cm and the current
                            // layout no longer passes the validator in the smaller room, a new
                            // random layout that fits is drawn.
                            if (! validator.isValid(ind, context)) {
                                randomizeInd();
                            }

                            invalidate();
                            validate();
                            revalidate();
                        }
                    }.execute();

                    return null;
                }
            });
        }
    }
    
    /**
     * Regenerates the 3D phenotype from `ind` on the render thread and reattaches the room as
     * root. Callers first change `ind` on the Swing thread.
     */
    private void updateView() {
        app.enqueue(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                showRoom.setPhenotype(phenotypeGenerator.createPhenotype(ind));
                srState.setRootNode(showRoom);

                return null;
            }
        });
    }
    
    /**
     * Draws random layouts until one passes the validator. The counter is tested after each draw,
     * so it trips on the 100002nd failing draw: that draw is replaced by an empty layout without
     * being checked, and the loop stops.
     */
    private void randomizeInd() {
        if (validator == null) {
            return;
        }
        
        // Retry until valid; after too many attempts fall back to an empty layout
        int i = 100000;
        do {
            ind.initRandomly();

            if (i-- < 0) {
                ind.getFurnitures().clear();
                break;
            }
        } while (! validator.isValid(ind, context));

        // Both the text area and the 3D view are refreshed whether the loop ended on a valid draw
        // or on the empty fallback.
        updateGenotypeField();
        updateView();
    }
 
    private class ActionCreateRandomGenotype extends AbstractAction {
        public ActionCreateRandomGenotype() {
            super("Random genotype");
            putValue(Action.SHORT_DESCRIPTION, "Create a random genotype");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            minCount = (Integer) minCountSpinner.getValue();
            maxCount = (Integer) maxCountSpinner.getValue();
            
            // Ensure min <= max
            minCount = Math.min(minCount, maxCount);
            minCountSpinner.setValue(minCount);
            
            context.put("GenomeMinLength", minCount);
            context.put("GenomeMaxLength", maxCount);

            randomizeInd();
        }
    }
    
    private class ActionSaveGenotype extends AbstractAction {
        public ActionSaveGenotype() {
            super("Save");
            putValue(Action.SHORT_DESCRIPTION, "Save this genotype to a file");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Saving is refused unless the current individual passes the validator against the
            // current room.
            if (validator.isValid(ind, context)) {
                // Prompt for file location and write
                FurnLayoutIOUtil.saveGenotype(GenotypePanel.this, ind);
            } else {
                JOptionPane.showMessageDialog(GenotypePanel.this, "Individual is invalid, create a valid individual first!", "Error writing file", JOptionPane.WARNING_MESSAGE);
            }
        }
    }
    
    private class ActionLoadGenotype extends AbstractAction {
        public ActionLoadGenotype() {
            super("Load");
            putValue(Action.SHORT_DESCRIPTION, "Load a genotype from a file");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // `ind` is passed to the loader; a null result leaves the text area and the view as
            // they were.
            FurnLayoutIndividual newInd = FurnLayoutIOUtil.loadGenotype(GenotypePanel.this, ind);

            if (newInd != null) {
                updateGenotypeField();
                updateView();
            }
        }
    }
    
    private class ActionUpdateView extends AbstractAction {
        public ActionUpdateView() {
            super("Update View");
            putValue(Action.SHORT_DESCRIPTION, "Create a random genotype");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The text is parsed into `ind`, and the validator runs only if parsing succeeds. On
            // success, the text area is rewritten from `ind`.
            if (FurnLayoutIOUtil.parse(ind, genotypeField.getText())
                    && validator.isValid(ind, context)) {
                updateGenotypeField();
                updateView();
            } else {
                // On a parse or validation failure the text flashes five times, 300 ms red then
                // 200 ms dark red, which is about 2.5 seconds, and then turns black again in
                // done().
                SwingWorker<Void, Void> sw = new SwingWorker<Void, Void>() {
                    @Override
                    protected Void doInBackground() throws Exception {
                        for (int i = 0; i < 5; i++) {
                            // The color changes are posted to the Swing thread, because this loop
                            // runs on a background thread where it can sleep without freezing the
                            // UI.
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    genotypeField.setForeground(Color.RED);
                                }
                            });
                            Thread.sleep(300);
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    genotypeField.setForeground(Color.RED.darker().darker());
                                }
                            });
                            Thread.sleep(200);
                        }

                        return null;
                    }

                    @Override
                    protected void done() {
                        genotypeField.setForeground(Color.BLACK);
                    }
                };

                sw.execute();
            }
        }
    }
}
