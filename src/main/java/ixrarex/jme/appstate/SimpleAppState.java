/*
 * Provides the per-frame services of a SimpleApplication inside an app state. On initialize it
 * gathers the engine services and builds its own camera, a main or post viewport for the inherited
 * root node, and a GUI viewport with FPS text and a statistics view. It then sets up a fly camera
 * and key bindings before handing control to the subclass's simpleInitAppState. Each frame, update
 * refreshes the FPS text, calls simpleUpdate, then updates both scene roots. Size overrides,
 * createViewPort and display flags set before initialize are read during it.
 */
package ixrarex.jme.appstate;

import com.jme3.app.Application;
import com.jme3.app.StatsView;
import com.jme3.app.state.AppStateManager;
import com.jme3.asset.AssetManager;
import com.jme3.font.BitmapFont;
import com.jme3.font.BitmapText;
import com.jme3.input.FlyByCamera;
import com.jme3.input.InputManager;
import com.jme3.input.KeyInput;
import com.jme3.input.controls.ActionListener;
import com.jme3.input.controls.KeyTrigger;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.renderer.Camera;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.Renderer;
import com.jme3.renderer.ViewPort;
import com.jme3.renderer.queue.RenderQueue.Bucket;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial.CullHint;
import com.jme3.system.AppSettings;
import com.jme3.system.JmeContext;
import com.jme3.system.JmeContext.Type;
import com.jme3.util.BufferUtils;

/**
 * AppState that provides the features of a SimpleApplication: its own
 * viewports, a GUI node, FPS text and a statistics view.
 */
public abstract class SimpleAppState extends RootNodeState {

	/**
	 * The listener below matches actions by these exact strings, so renaming one changes both the
	 * mapping and its handling.
	 */
	public static final String INPUT_MAPPING_EXIT = "SIMPLEAPP_Exit";
	public static final String INPUT_MAPPING_CAMERA_POS = "SIMPLEAPP_CameraPos";
	public static final String INPUT_MAPPING_MEMORY = "SIMPLEAPP_Memory";
	
	/**
	 * Chooses whether initCamera creates the scene view as a main view or as a post view in the
	 * render manager.
	 */
	public static enum VIEWPORT {POST, MAIN}

	protected ViewPort viewPort;
	protected ViewPort guiViewPort;
	protected Camera cam;
	protected Node guiNode = new Node("Gui Node");
	/**
	 * Seconds accumulated since the FPS text last changed; it is reset to zero each time it
	 * reaches one second.
	 */
	protected float secondCounter;
	protected BitmapText fpsText;
	protected BitmapFont guiFont;
	protected StatsView statsView;
	protected FlyByCamera flyCam;
	protected boolean showSettings = true;
	/**
	 * Read only in initCamera, so it must be set to MAIN or POST before initialize.
	 */
	protected VIEWPORT createViewPort = VIEWPORT.MAIN;
	protected Application app;
	protected RenderManager renderManager;
	protected Renderer renderer;

	/**
	 * jME AssetManager
	 */
	protected AssetManager assetManager;

	/**
	 * jME InputManager
	 */
	protected InputManager inputManager;

	/**
	 * jME JmeContext
	 */
	protected JmeContext context;

	/**
	 * jME AppSettings
	 */
	protected AppSettings settings;

	/**
	 * These flags are applied when the FPS text and statistics view are created, so they can be
	 * set before initialize.
	 */
	private boolean showStatistics = true;
	private boolean showFps = true;
	private boolean showStatsView = true;
	private final AppActionListener actionListener = new AppActionListener();
	/**
	 * Both stay null until setOverrideSize is called; initCamera uses them only when both are set
	 * and otherwise copies the application camera's size.
	 */
	private Integer overrideWidth, overrideHeight;

	/**
	 * Default constructor.
	 */
	public SimpleAppState() {
	}

	/**
	 * Changes the default {@link Camera} size to the indicated one.
	 * 
	 * @param width
	 *            new width of the camera
	 * @param height
	 *            new height of the camera
	 */
	public void setOverrideSize(int width, int height) {
		// Takes effect only if called before initialize, because the camera is built once in
		// initCamera.
		this.overrideWidth = width;
		this.overrideHeight = height;
	}

	/**
	 * Called once from initialize after the viewports, GUI elements, fly camera and key mappings
	 * exist, so subclasses can use all of them here.
	 */
	public abstract void simpleInitAppState();

	/**
	 * Hook run every frame before the scene graphs are updated; it is empty by default.
	 */
	public void simpleUpdate(float tpf) {
	}

	@Override
	public final void initialize(AppStateManager stage, Application app) {
		// These references must be gathered first, because initCamera and the loaders below read
		// renderManager, renderer and assetManager.
		this.app = app;
		this.assetManager = app.getAssetManager();
		this.inputManager = app.getInputManager();
		this.renderManager = app.getRenderManager();
		this.renderer = renderManager.getRenderer();
		this.context = app.getContext();
		this.settings = context.getSettings();

		initCamera();

		// setup the gui node
		guiNode.setQueueBucket(Bucket.Gui);
		// The GUI node and its children are never frustum-culled, so overlay text stays visible
		// regardless of what the GUI camera frames.
		guiNode.setCullHint(CullHint.Never);

		// load fps text and statistics view
		loadFPSText();
		// Must follow loadFPSText, since the statistics view is positioned using the FPS text's
		// line height.
		loadStatsView();

		viewPort.attachScene(rootNode);
		guiViewPort.attachScene(guiNode);

		// init input
		if (inputManager != null) {
			flyCam = new FlyByCamera(cam);
			flyCam.setMoveSpeed(1f);
			flyCam.registerWithInput(inputManager);
			// Escape exits only in Display contexts; other context types get no exit mapping.
			if (app.getContext().getType() == Type.Display) {
				inputManager.addMapping(INPUT_MAPPING_EXIT,
						new KeyTrigger(KeyInput.KEY_ESCAPE));
			}
			inputManager.addMapping(INPUT_MAPPING_CAMERA_POS, new KeyTrigger(
					KeyInput.KEY_C));
			inputManager.addMapping(INPUT_MAPPING_MEMORY, new KeyTrigger(
					KeyInput.KEY_M));
			// One listener serves all three mappings and tells them apart by name.
			inputManager.addListener(actionListener, new String[] {
					INPUT_MAPPING_EXIT, INPUT_MAPPING_CAMERA_POS,
					INPUT_MAPPING_MEMORY });
		}

		simpleInitAppState();

		// Updating geometric state here gives both roots valid world transforms and bounds before
		// their first render.
		rootNode.updateGeometricState();
		guiNode.updateGeometricState();

		// Called last, so the state is marked initialized only after all the setup above has run.
		super.initialize(stage, app);
	}
	
	private void initCamera() {
		// Both overrides must be set to win: setOverrideSize(640, 480) gives a 640x480 camera even
		// when the application camera is 800x600.
		boolean overrideSize = overrideWidth != null && overrideHeight != null;	
		int width = overrideSize ? overrideWidth : app.getViewPort().getCamera().getWidth();
		int height = overrideSize ? overrideHeight : app.getViewPort().getCamera().getHeight();
		
		cam = new Camera(width, height);
		// Sets a 45 degree field of view, a near plane of 0.1 and a far plane of 20; the aspect is
		// width over height, so 800x600 gives 1.333.
		cam.setFrustumPerspective(45f, (float)cam.getWidth()/cam.getHeight(), 0.1f, 20f);
		// The camera sits ten units out on +Z and looks at the origin with Y up.
		cam.setLocation(new Vector3f(0f, 0f, 10f));
        cam.lookAt(Vector3f.ZERO, Vector3f.UNIT_Y);
		if (createViewPort == VIEWPORT.MAIN) {
			viewPort = renderManager.createMainView("Main " + getClass().getSimpleName(), cam);			
		} else if (createViewPort == VIEWPORT.POST) {
			viewPort = renderManager.createPostView("Main " + getClass().getSimpleName(), cam);			
		}
		// Clears colour, depth and stencil, so this view does not show what earlier views drew.
		viewPort.setClearFlags(true, true, true);

		Camera guiCam = new Camera(cam.getWidth(), cam.getHeight());
		// Post views render after main views, and with every clear flag off the GUI is drawn over
		// the finished scene.
		guiViewPort = renderManager.createPostView("Gui " + getClass().getSimpleName(), guiCam);
		guiViewPort.setClearFlags(false, false, false);
	}
	
	public Camera getCamera() {
		return cam;
	}
	
	public FlyByCamera getFlyByCamera() {
		return flyCam;
	}
	
	public Node getGuiNode() {
		return guiNode;
	}

	/**
	 * This method is final and does not call super, so it alone updates both roots; subclasses
	 * hook in through simpleUpdate.
	 */
	@Override
	public final void update(float tpf) {
		// update the fps text
		if (showFps) {
			secondCounter += tpf;
			// The rate comes from this single frame's duration rather than an average: a tpf of
			// 0.016 gives (int) 62.5 = 62, and a tpf of zero gives infinity, which the cast turns
			// into Integer.MAX_VALUE.
			int fps = (int) (1f / tpf);
			// The text is rewritten about once per second, showing the rate of the frame that
			// crossed the threshold.
			if (secondCounter >= 1.0f) {
				fpsText.setText("Frames per second: " + fps);
				secondCounter = 0.0f;
			}
		}

		simpleUpdate(tpf);

		// Logical state (controls) runs before geometric state, so transforms changed by controls
		// take effect in the same frame.
		rootNode.updateLogicalState(tpf);
		guiNode.updateLogicalState(tpf);

		rootNode.updateGeometricState();
		guiNode.updateGeometricState();
	}

	private void loadFPSText() {
		guiFont = assetManager.loadFont("Interface/Fonts/Default.fnt");
		fpsText = new BitmapText(guiFont, false);
		// BitmapText grows downward from its translation, so raising it by one line height keeps
		// the text on screen at the bottom left.
		fpsText.setLocalTranslation(0, fpsText.getLineHeight(), 0);
		fpsText.setText("Frames per second");
		// Applies any visibility flag that was set before initialize to the newly created text.
		setDisplayFps(showFps);
		guiNode.attachChild(fpsText);
	}

	private void loadStatsView() {
		statsView = new StatsView("Statistics View", assetManager, renderer.getStatistics());
		statsView.setLocalTranslation(0, fpsText.getLineHeight(), 0);
		setDisplayStatView(showStatsView);
		guiNode.attachChild(statsView);
	}

	public BitmapText getFpsText() {
		return fpsText;
	}

	/**
	 * Sets both display flags at once; isShowStatistics returns only this stored value, so it can
	 * disagree with later calls to setDisplayFps or setDisplayStatView.
	 */
	public void setShowStatistics(boolean showStatistics) {
		this.showStatistics = showStatistics;
		setDisplayFps(showStatistics);
		setDisplayStatView(showStatistics);
		
	}

	public boolean isShowStatistics() {
		return showStatistics;
	}
	
	/**
	 * Sets if the frames per second (FPS) is displayed on the screen when
	 * {@link #setShowStatistics(boolean)} was called.
	 * 
	 * @param show
	 *            if the frames per second (FPS) should be shown or not.
	 */
	public void setDisplayFps(boolean show) {
		showFps = show;
		// Before initialize, fpsText is null and only the flag is kept; loadFPSText applies it
		// later.
		if (fpsText != null){
			// CullHint.Always hides the text without detaching it, and update stops refreshing it
			// while showFps is false.
			fpsText.setCullHint((show) ? CullHint.Never : CullHint.Always);
		}
	}

	/**
	 * Sets if the statistics are shown on the screen when
	 * {@link #setShowStatistics(boolean)} was called.
	 * 
	 * @param show
	 *            if the statistics are shown on the screen.
	 */
	public void setDisplayStatView(boolean show) {
		showStatsView = show;
		if (statsView != null) {
			// Disabling the view also stops it updating its statistics, rather than only hiding
			// it.
			statsView.setEnabled(show);
			statsView.setCullHint((show) ? CullHint.Never : CullHint.Always);
		}
	}
	
	public ViewPort getGuiViewPort() {
		return guiViewPort;
	}
	
	public ViewPort getViewPort() {
		return viewPort;
	}

	private class AppActionListener implements ActionListener {
		@Override
		public void onAction(String name, boolean value, float tpf) {
			// Only key presses are handled; releases arrive with value false and are ignored.
			if (!value) {
				return;
			}

			if (name.equals(INPUT_MAPPING_EXIT)) {
				// Stops the whole application, not just this state.
				app.stop();
			} else if (name.equals(INPUT_MAPPING_CAMERA_POS)) {
				if (cam != null) {
					@SuppressWarnings("unused")
					Vector3f loc = cam.getLocation();
					@SuppressWarnings("unused")
					Quaternion rot = cam.getRotation();
				}
			} else if (name.equals(INPUT_MAPPING_MEMORY)) {
				// Reports current direct buffer memory usage through BufferUtils.
				BufferUtils.printCurrentDirectMemory(null);
			}
		}
	}
}
