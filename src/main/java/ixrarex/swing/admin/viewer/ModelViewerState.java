/*
 * Runs a jME application state that shows one furniture model with a chase camera, optional
 * reference grids, a direction arrow and centered text with the name, triangle count and sizes.
 * Furniture arrives through setFurniture or from the model source, which the left and right arrow
 * keys step through via loadModel. The setters store their flag on the calling thread but pass
 * scene-graph changes to mainApp.enqueue, so those changes run on the render thread. setFurniture
 * rebuilds the grids and text and then reapplies the stored grid flags. simpleUpdate turns the
 * camera slowly while rotating is on and no mouse button is held, and the center and rotate
 * operations can save the changed model through FurnDBManager.
 */
package ixrarex.swing.admin.viewer;

import com.jme3.font.BitmapFont;
import com.jme3.font.BitmapFont.Align;
import com.jme3.font.BitmapText;
import com.jme3.font.Rectangle;
import com.jme3.input.ChaseCamera;
import com.jme3.input.InputManager;
import com.jme3.input.KeyInput;
import com.jme3.input.MouseInput;
import com.jme3.input.controls.ActionListener;
import com.jme3.input.controls.KeyTrigger;
import com.jme3.input.controls.MouseButtonTrigger;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;
import com.jme3.renderer.Camera;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.Spatial.CullHint;

import ixrarex.entities.Furniture;
import ixrarex.furndb.FurnDBManager;
import ixrarex.furndb.importer.DBModelSource;
import ixrarex.furndb.importer.IModelSource;
import ixrarex.jme.IxrarexApplication;
import ixrarex.jme.appstate.SimpleAppState;
import ixrarex.jme.node.Arrow;
import ixrarex.jme.node.Grid;
import ixrarex.util.CameraUtils;
import ixrarex.util.LightingUtil;
import ixrarex.util.ModelUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.concurrent.Callable;

/**
 * Main class for the visualization of 3D models.
 *
 */
public class ModelViewerState extends SimpleAppState implements IModelViewer {

    /**
     * Gives furniture by relative offset for the arrow keys, and setFurniture passes it each shown
     * item through seek.
     */
    private final IModelSource modelSource;
    private ChaseCam2 chaseCam;
    private Node camTarget;
    private Node modelNode;
    private Node axisNode;
    private Node arrowNode;
    /**
     * Red grid sized from the model's measured extents; it stays null until a furniture has been
     * shown.
     */
    private Node scaleGrid;
    /**
     * Green grid sized from the dimension in the furniture's metadata; it stays null until a
     * furniture has been shown.
     */
    private Node userScaleGrid;
    private BitmapText infoText;
    private BitmapText scaleText;
    private BitmapText userScaleText;
    private BitmapFont consoleFont;
    private Material redMaterial;
    private Material greenMaterial;
    private Material blueMaterial;
    private Furniture furniture;
    private boolean rotating;
    /**
     * True while a mouse button is held, which pauses the automatic turn so it does not work
     * against a drag.
     */
    private boolean manual;
    private boolean showGrid;
    private boolean showScaleGrid;
    private boolean showUserScaleGrid;
    /**
     * Starts true because the arrow is attached visible and nothing hides it during init.
     */
    private boolean showDirectionArrow = true;
    /**
     * Set by setFurniture so that simpleInitAppState skips its automatic load when a furniture was
     * given before the state started.
     */
    private boolean hasModel;
    /**
     * Two-decimal format for the shown extents: 1.5 prints as 1.50, using the default locale's
     * decimal separator.
     */
    private final NumberFormat floatFormat = new DecimalFormat("0.00");
    private final IxrarexApplication mainApp;

    /**
     * Creates the application
     *
     * @param modelSource Iterator over furniture to visualize
     */
    public ModelViewerState(IModelSource modelSource, IxrarexApplication app) {
        this.modelSource = modelSource;
        this.mainApp = app;
    }

    /**
     * Builds the scene once the state is attached: camera and input, materials, helper nodes,
     * lights and GUI text. It then loads a first model unless one was already set.
     */
    public void simpleInitAppState() {
        camTarget = new Node("Camera Target");
        modelNode = new Node("Model Node");
        // Switching the fly camera off leaves the chase camera as the only thing moving the view.
        flyCam.setEnabled(false);

        chaseCam = new ChaseCam2(cam, camTarget, inputManager);
        chaseCam.setMaxDistance(20.0f);
        chaseCam.setMinDistance(0.01f);
        // A minimum vertical angle of minus half pi lets the user look at the model from straight
        // below as well as from above.
        chaseCam.setMinVerticalRotation(-FastMath.HALF_PI);
        chaseCam.setInvertVerticalAxis(false);
        // A sensitivity of 20 is paired with ChaseCam2's zoom speed of 0.02, which shrinks each
        // wheel step before the base class applies the sensitivity.
        chaseCam.setZoomSensitivity(20.f);
        chaseCam.setZoomSpeed(0.02f);
        chaseCam.setRotationSensitivity(20f);
        // With drag-to-rotate the view turns only while a button is held, and smooth motion off
        // makes it follow the mouse at once.
        chaseCam.setDragToRotate(true);
        chaseCam.setSmoothMotion(false);
        viewPort.setBackgroundColor(ColorRGBA.White);
        // Any of the three mouse buttons maps to "manual", so the flag follows the press and
        // release of the buttons.
        inputManager.addMapping("manual", new MouseButtonTrigger(MouseInput.BUTTON_LEFT), new MouseButtonTrigger(MouseInput.BUTTON_RIGHT), new MouseButtonTrigger(MouseInput.BUTTON_MIDDLE));
        inputManager.addListener(new ActionListener() {
            public void onAction(String name, boolean isPressed, float tpf) {
                manual = isPressed;
            }
        }, "manual");
        inputManager.addMapping("nextModel", new KeyTrigger(KeyInput.KEY_RIGHT));
        inputManager.addMapping("previousModel", new KeyTrigger(KeyInput.KEY_LEFT));
        inputManager.addListener(new ActionListener() {
            public void onAction(String name, boolean isPressed, float tpf) {
                // Only presses are handled, so releasing the key does not step the model a second
                // time.
                if (isPressed) {
                    if ("nextModel".equals(name)) {
                        loadModel(+1);
                    } else if ("previousModel".equals(name)) {
                        loadModel(-1);
                    }
                }
            }
        }, "nextModel", "previousModel");

        rootNode.attachChild(camTarget);
        rootNode.attachChild(modelNode);

        // These unshaded materials have depth testing turned off, so the grid and arrow lines are
        // drawn even where model surfaces would hide them.
        greenMaterial = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        greenMaterial.getAdditionalRenderState().setDepthTest(false);
        greenMaterial.setColor("Color", ColorRGBA.Green);

        redMaterial = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        redMaterial.getAdditionalRenderState().setDepthTest(false);
        redMaterial.setColor("Color", ColorRGBA.Red);
                
        blueMaterial = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        blueMaterial.getAdditionalRenderState().setDepthTest(false);
        blueMaterial.setColor("Color", ColorRGBA.Blue);


        // This red grid is the node that setShowGrid shows or hides.
        axisNode = new Grid(new Vector3f(1f, 1f, 1f), 0.25f, 1f, assetManager);
        axisNode.setMaterial(redMaterial);
        rootNode.attachChild(axisNode);

        // The arrow is built from the origin and the +Z unit vector, and setShowDirection shows or
        // hides it.
        arrowNode = new Arrow(Vector3f.ZERO, Vector3f.UNIT_Z, 0.06f, 3f, assetManager);
        arrowNode.setMaterial(blueMaterial);
        rootNode.attachChild(arrowNode);
        
        // Hides the axis grid at start. The change is queued and runs after this method returns.
        setShowGrid(false);

        LightingUtil.createDefaultLights(rootNode);

        infoText = new BitmapText(guiFont, false);
        infoText.setText("");
        infoText.setColor(ColorRGBA.Black);

        consoleFont = assetManager.loadFont("Interface/Fonts/Console.fnt");
        scaleText = new BitmapText(consoleFont, false);
        scaleText.setText("");
        scaleText.setColor(ColorRGBA.Black);

        userScaleText = new BitmapText(consoleFont, false);
        userScaleText.setText("");
        userScaleText.setColor(ColorRGBA.Black);

        // Places the texts for the configured window size. The texts exist by now, so the null
        // check in arrangeText passes.
        arrangeText(mainApp.getAppSettings().getWidth(), mainApp.getAppSettings().getHeight());

        guiNode.attachChild(infoText);
        guiNode.attachChild(scaleText);
        guiNode.attachChild(userScaleText);

        // The statistics texts are recolored black so they stay readable on the white background
        // set above.
        fpsText.setColor(ColorRGBA.Black);
        setShowStatistics(isShowStatistics());
        for (Spatial sp : statsView.getChildren()) {
            if (sp instanceof BitmapText) {
                ((BitmapText) sp).setColor(ColorRGBA.Black);
            }
        }

        if (!hasModel) {
            // no furniture has been set explicitly yet,
            // so load one from the model source
            loadModel(0);
        }
    }

    @Override
    public void setShowGrid(final boolean show) {
        // The flag is stored at once so isShowGrid answers immediately, while the visibility
        // change waits in the render queue.
        showGrid = show;
        mainApp.enqueue(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // CullHint.Never always draws the node and CullHint.Always never draws it.
                axisNode.setCullHint((show) ? CullHint.Never : CullHint.Always);
                return null;
            }
        });
    }

    @Override
    public boolean isShowGrid() {
        return showGrid;
    }

    @Override
    public boolean isShowDirection() {
        return showDirectionArrow;
    }

    @Override
    public void setShowDirection(final boolean showDirectionArrow) {
        this.showDirectionArrow = showDirectionArrow;
        mainApp.enqueue(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                arrowNode.setCullHint((showDirectionArrow) ? CullHint.Never : CullHint.Always);
                return null;
            }
        });
    }

    @Override
    public boolean isRotating() {
        return rotating;
    }

    @Override
    public void setRotating(boolean rotating) {
        // simpleUpdate reads this flag every frame, so a change takes effect on the next frame.
        this.rotating = rotating;
    }

    public boolean isClosed() {
        // Also reports closed before the application has created its context.
        return !mainApp.getContext().isCreated();
    }

    private void loadModel(final int offset) {
        // An offset of 0 asks for the current item and ±1 for a neighbour. A null result leaves
        // the shown model unchanged.
        Furniture furn = modelSource.next(offset);
        if (furn != null) {
            setFurniture(furn);
        }
    }

    @Override
    public void setFurniture(final Furniture furn) {
        // Both fields are set on the calling thread. hasModel keeps simpleInitAppState from
        // replacing this choice with the source's item.
        furniture = furn;
        hasModel = true;
        mainApp.enqueue(new Callable<Void>() {

            public Void call() throws Exception {
                // The old model and grids are removed first, so a null furniture leaves the model
                // node empty.
                modelNode.detachAllChildren();
                if (furn != null) {
                    modelNode.attachChild(furn.getModel());
                    Vector3f extents = ModelUtil.getExtents(furn.getModel());
                    Vector3f halfExtents = extents.divide(2f);
                    Vector3f center = furn.getModel().getWorldBound().getCenter();
                    
                    scaleGrid = new Grid(extents, 0f, 0f, 2f, assetManager);
                    scaleGrid.setMaterial(redMaterial);
                    modelNode.attachChild(scaleGrid);
                    // The grid is placed at center minus half the extents, the minimum corner of
                    // the box. For example, extents (2,1,4) around center (0,0.5,0) give
                    // (-1,0,-2).
                    scaleGrid.setLocalTranslation(center.subtract(halfExtents));

                    // The green grid uses the stored dimension around the same center, so a gap
                    // between its lines and the red ones shows where the stored size and the
                    // measured size differ.
                    Vector3f userExtents = furn.getMetaData().getDimension();
                    userScaleGrid = new Grid(userExtents, 0f, 0f, 2f, assetManager);
                    userScaleGrid.setMaterial(greenMaterial);
                    modelNode.attachChild(userScaleGrid);
                    userScaleGrid.setLocalTranslation(center.subtract(userExtents.divide(2f)));

                    infoText.setText(furn.getName() + " ("
                            + furn.getModel().getTriangleCount() + " Triangles)");
                    scaleText.setText("scale: "
                            + floatFormat.format(extents.x) + ", "
                            + floatFormat.format(extents.y) + ", "
                            + floatFormat.format(extents.z));
                    userScaleText.setText("user scale: "
                            + floatFormat.format(userExtents.x) + ", "
                            + floatFormat.format(userExtents.y) + ", "
                            + floatFormat.format(userExtents.z));

                    // The new grids have no cull hint set, so the stored flags are reapplied here.
                    // These calls queue their change again rather than applying it directly.
                    setShowScaleGrid(showScaleGrid);
                    setShowUserScaleGrid(showUserScaleGrid);
                    
                    CameraUtils.adjustChaseCam(furn.getModel(), chaseCam, cam, camTarget);

                    // Passes the shown item to the source, so the next arrow-key step starts from
                    // it even when the furniture came from outside.
                    modelSource.seek(furn);

                } else {
                    infoText.setText("");
                    scaleText.setText("");
                    userScaleText.setText("");
                }

                // Refreshes bounds and transforms after the graph change so the new nodes are
                // current for the next render.
                rootNode.updateGeometricState();
                guiNode.updateGeometricState();

                return null;
            }
        });
    }

    @Override
    public boolean isShowScaleGrid() {
        return showScaleGrid;
    }

    @Override
    public void setShowScaleGrid(final boolean showScaleGrid) {
        this.showScaleGrid = showScaleGrid;
        mainApp.enqueue(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // setFurniture calls this for every new grid, so the stored flag carries over from
                // one model to the next.
                scaleGrid.setCullHint(showScaleGrid ? CullHint.Never : CullHint.Always);
                return null;
            }
        });
    }

    @Override
    public boolean isShowUserScaleGrid() {
        return showUserScaleGrid;
    }

    @Override
    public void setShowUserScaleGrid(final boolean showUserScaleGrid) {
        this.showUserScaleGrid = showUserScaleGrid;
        mainApp.enqueue(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                userScaleGrid.setCullHint(showUserScaleGrid ? CullHint.Never : CullHint.Always);
                return null;
            }
        });
    }

    public void simpleUpdate(float tpf) {
        // Turns the camera by 0.5 radian per second. At 60 frames per second tpf is about 0.0167,
        // so each frame adds about 0.0083, and a full turn takes about 12.6 seconds.
        if (!manual && rotating) {
            chaseCam.setDefaultHorizontalRotation(chaseCam.getHorizontalRotation() + .5f * tpf);
        }
    }

    @Override
    public void centerFurniture(final boolean save) {
        // Runs on the render thread through the queue, and does nothing if no furniture was set.
        mainApp.enqueue(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (furniture != null) {
                    Node n = furniture.getModel();
                    // After centering, the camera is refit so the recentered model stays framed.
                    ModelUtil.center(n);
                    CameraUtils.adjustChaseCam(n, chaseCam, cam, camTarget);
                    if (save) {
                        // With save, the node is set back on the furniture and the furniture is
                        // written through FurnDBManager.
                        furniture.setModel(n);
                        FurnDBManager.getInstance().saveFurniture(furniture, true);
                    }
                }
                return null;
            }
        });
    }

    @Override
    public void rotateFurniture(final float rotation, final boolean save) {
        mainApp.enqueue(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (furniture != null) {
                    Node n = furniture.getModel();
                    // Turns about the Y axis by rotation radians on top of the current
                    // orientation, then refits the camera to the new bounds.
                    n.rotate(0f, rotation, 0f);
                    CameraUtils.adjustChaseCam(n, chaseCam, cam, camTarget);
                    if (save) {
                        furniture.setModel(n);
                        FurnDBManager.getInstance().saveFurniture(furniture, true);
                    }
                }
                return null;
            }
        });
    }

    @Override
    public void arrangeText(final int width, final int height) {
        mainApp.enqueue(new Callable<Void>() {
        
            @Override
            public Void call() throws Exception{
                // Does nothing if called before simpleInitAppState has created the texts.
                if (infoText != null && scaleText != null && userScaleText != null) {
                    // GUI y grows upward and the text hangs below its translation, so y = height
                    // puts the name on the top line. Each later line drops by the line heights
                    // above it: with 20-pixel lines at height 600, the texts sit at 600, 580 and
                    // 560.
                    infoText.setLocalTranslation(0, height, 0);
                    // A box the full width of the view lets Center alignment center each line
                    // horizontally.
                    infoText.setBox(new Rectangle(0, 0, width, infoText.getLineHeight()));
                    infoText.setAlignment(Align.Center);

                    scaleText.setLocalTranslation(0, height - infoText.getLineHeight(), 0);
                    scaleText.setBox(new Rectangle(0, 0, width, scaleText.getLineHeight()));
                    scaleText.setAlignment(Align.Center);

                    userScaleText.setLocalTranslation(0, height - infoText.getLineHeight() - scaleText.getLineHeight(), 0);
                    userScaleText.setBox(new Rectangle(0, 0, width, userScaleText.getLineHeight()));
                    userScaleText.setAlignment(Align.Center);

                    guiNode.updateGeometricState();
                }
                return null;
            }});
    }

    /** A ChaseCamera with a zoom speed that scales each wheel step. */
    private final class ChaseCam2 extends ChaseCamera {

        /**
         * The default of 1 leaves zoom steps unchanged until setZoomSpeed is called.
         */
        private float zoomSpeed = 1f;

        public ChaseCam2(Camera cam, Node target, InputManager inputManager) {
            super(cam, target, inputManager);
        }

        /**
         * Sets the factor by which each zoom step is scaled before ChaseCamera applies its
         * zoomSensitivity.
         */
        public void setZoomSpeed(float zoomSpeed) {
            this.zoomSpeed = zoomSpeed;
        }

        @Override
        protected void zoomCamera(float value) {
            // For example, a wheel value of 1 with a speed of 0.02 reaches the base class as 0.02.
            super.zoomCamera(value * zoomSpeed);
        }
    }

    /**
     * Starts a standalone viewer over database furniture. The state is attached through the queue,
     * so it is attached once the application's update loop is running after start.
     */
    public static void main(String[] args) {
        IModelSource source = new DBModelSource();
        final IxrarexApplication app = new IxrarexApplication();
        final ModelViewerState state = new ModelViewerState(source, app);
        app.enqueue(new Callable<Void>() {

            public Void call() throws Exception {
                app.getStateManager().attach(state);
                return null;
            }

        });
        app.start();
    }
}
