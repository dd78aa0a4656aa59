/*
 * Runs an interactive evolution in which each member of the algorithm's population appears as a
 * physics-driven object on a walled table seen from above. initialize builds the walls, floor and
 * an invisible ceiling, fills a grid with random individuals, and maps the left mouse button and
 * the space, D and C keys. A click casts a camera ray, breeds the hit object with a randomly drawn
 * other object through the algorithm's crossover and mutation operators, and places the child near
 * its parents. Every individual then ages; old ones leave the population, nodeMap and the physics
 * space at once, fade out, and are detached later in update. The algorithm must be set before
 * attaching, because initObjects adds to its population.
 */
package ga.view.billard;

import com.jme3.app.Application;
import com.jme3.app.state.AppStateManager;
import com.jme3.bullet.BulletAppState;
import com.jme3.bullet.PhysicsSpace;
import com.jme3.bullet.collision.shapes.BoxCollisionShape;
import com.jme3.bullet.control.RigidBodyControl;
import com.jme3.collision.CollisionResult;
import com.jme3.collision.CollisionResults;
import com.jme3.input.KeyInput;
import com.jme3.input.MouseInput;
import com.jme3.input.controls.ActionListener;
import com.jme3.input.controls.KeyTrigger;
import com.jme3.input.controls.MouseButtonTrigger;
import com.jme3.input.controls.Trigger;
import com.jme3.light.AmbientLight;
import com.jme3.light.DirectionalLight;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Ray;
import com.jme3.math.Vector3f;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.shape.Box;
import com.jme3.system.AppSettings;

import ga.core.algorithm.interactive.ISIGA;
import ga.core.algorithm.util.RandomSingleton;
import ga.core.evaluation.EvaluationListener;
import ga.core.evaluation.IInteractiveFitnessEvaluator;
import ga.core.individual.IAgeIndividual;
import ga.core.individual.IIndividualFactory;
import ga.view.appstate.SceneState;
import ga.view.appstate.menu.IMenuListenerParent;
import ga.view.appstate.menu.MenuListener;
import ga.view.billard.nodes.BillardObjectNode;
import ga.view.factory.EffectsFactory;
import ga.view.interfaces.IPhenotypeGenerator;
import ga.view.interfaces.MouseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Interactive evaluation state that shows the individuals as physical objects
 * on a billard table.
 * 
 * Clicking an object breeds it with a randomly chosen partner; the offspring
 * is added to the table and individuals that got too old are removed.
 * 
 * @param <T> the individual type
 */
public class BillardEvaluationState<T extends IAgeIndividual<T>> extends SceneState implements IInteractiveFitnessEvaluator<T>, IMenuListenerParent {

	private final static Logger LOGGER = Logger.getLogger(BillardEvaluationState.class.getSimpleName());
	
	// helping nodes to store the plates
	private Node objectsNode;
	
	/**
	 * Owns the physics space that the walls and object nodes are added to; it is attached in
	 * initialize and detached in cleanup.
	 */
	private final BulletAppState bulletAppState;	
	private ClickListener clickListener;

	// scene dimension
	private final float scale = 1.5f;
	/**
	 * Half the table depth: the upper and lower walls sit at z = -7.5 and z = +7.5.
	 */
	private final float sceneHeight = 7.5f;
	/**
	 * Half the table width, set in initialize from the window's aspect ratio, so a 1280x720 window
	 * gives 7.5 * 1.777 = 13.33.
	 */
	private float sceneWidth;
	private final float wallHeight = 3f;
	private final float wallThickness = 0.1f;

	private ISIGA<T> algorithm;
	private final IPhenotypeGenerator<T, Geometry> phenotypeGenerator;
	private final IIndividualFactory<T> factory;

	private MenuListener menuListener;
	private final List<EvaluationListener<T>> listeners = new ArrayList<>();
	/**
	 * Links each individual to its node. The aging loop dereferences the node it looks up for
	 * every population member, so each member needs an entry here.
	 */
	private final Map<T, BillardObjectNode<T>> nodeMap = new HashMap<>();

	private boolean paused;
	/**
	 * Toggled by the C key; chooses where a child is placed in ClickListener.
	 */
	private boolean useCentering;
	/**
	 * Toggled by the D key; when set, every breeding pauses the scene until the next click.
	 */
	private boolean debug;
	
	
	public BillardEvaluationState(IIndividualFactory<T> factory, IPhenotypeGenerator<T, Geometry> phenotypeGenerator) {		
		this.factory = factory;
		this.phenotypeGenerator = phenotypeGenerator;
		bulletAppState = new BulletAppState();
		
		// The physics steps in its own thread, in parallel with rendering.
		bulletAppState.setThreadingType(BulletAppState.ThreadingType.PARALLEL);
	}
	

	@Override
	public void initialize(AppStateManager stateManager, Application app) {
		super.initialize(stateManager, app);
		// Must run before initObjects, which creates the first phenotypes.
		phenotypeGenerator.setAssetManager(assetManager);
		
		AppSettings settings = app.getContext().getSettings();
		// The cast avoids integer division, which would turn 1280/720 into 1.
		float aspectRatio = (float) settings.getWidth() / settings.getHeight();
		sceneWidth = sceneHeight * aspectRatio;
		
		// Attaching starts the physics and creates the space that initTable and initObjects add
		// bodies to.
		stateManager.attach(bulletAppState);
		
		// Sets the physics step length to 0.003 seconds.
		bulletAppState.getPhysicsSpace().setAccuracy(0.003f);

		objectsNode = new Node("Panels");
		rootNode.attachChild(objectsNode);

		// background light
		DirectionalLight dl = new DirectionalLight();
		dl.setDirection(new Vector3f(0, -1, 0));
		rootNode.addLight(dl);
		
		rootNode.addLight(new AmbientLight());

		// Order matters: initTable needs sceneWidth, and initObjects needs the physics space, the
		// asset manager and the algorithm.
		initCam();
		initTable();
		initObjects();
		
	    clickListener = new ClickListener();
	    // The listener is kept in a field so setEnabled can switch it on and off with the state.
	    inputManager.addMapping("drag", new Trigger[] {new MouseButtonTrigger(MouseInput.BUTTON_LEFT)});
	    inputManager.addListener(clickListener, "drag");
	    inputManager.addMapping("paused", new Trigger[] {new KeyTrigger(KeyInput.KEY_SPACE)});
	    inputManager.addListener(new PausedListener(), "paused");
	    inputManager.addMapping("debug", new Trigger[] {new KeyTrigger(KeyInput.KEY_D)});
	    inputManager.addListener(new DebugListener(), "debug");	    
	    inputManager.addMapping("centering", new Trigger[] {new KeyTrigger(KeyInput.KEY_C)});
	    inputManager.addListener(new CenteringListener(), "centering");
	    
	    EffectsFactory.addShadowProcessor(assetManager, settings, viewPort, new Vector3f(0, 1, 0.1f));
	    EffectsFactory.addLightScatteringProcessor(assetManager, inputManager, settings, viewPort, Vector3f.ZERO);
		EffectsFactory.addSSAOProcessor(assetManager, inputManager, settings, viewPort);
	}
	
	
	@Override
	public void cleanup() {
		// Removes all four mappings registered in initialize, so a later initialize can add them
		// again.
		stateManager.detach(bulletAppState);
		for (String mapping : new String[] {"drag", "paused", "debug", "centering"}) {
			inputManager.deleteMapping(mapping);
		}
		super.cleanup();
	}


	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		
		// Enabling restarts the physics even while the paused flag is set; the flag itself is left
		// unchanged.
		bulletAppState.setEnabled(enabled);
		
		// setEnabled can run before initialize, when the listener and the view do not exist yet.
		if (clickListener != null) {
			clickListener.setEnabled(enabled);	
		}
				
		if (viewPort != null) {
			if (enabled) {
				// Disabling keeps the main view with its effect processors (SceneState only switches
				// it off); only a view removed elsewhere is built anew with the scene attached.
				if (!renderManager.getMainViews().contains(viewPort)) {
					viewPort = renderManager.createMainView("Scene", cam);
				    viewPort.setClearFlags(true, true, true);
				    viewPort.attachScene(rootNode);
				}								  
			}
		}
	}

	
	@Override
	public void update(float tpf) {	
		
		// Detaches nodes whose fade-out finished. The children list's iterator walks a snapshot, so
		// a node may leave its parent meanwhile.
		Iterator<Spatial> it = objectsNode.getChildren().iterator();
		while (it.hasNext()) {
			Spatial s = it.next();
			if (s instanceof BillardObjectNode) {
				if (((BillardObjectNode) s).mustRemove()) {
					s.removeFromParent();
				}
			}
		}
		
		// freeze state if paused
		super.update(paused ? 0f : tpf);
	}

	
	/**
	 * The flag also makes the next click only resume, and makes update pass a zero time step.
	 */
	public void setPaused(boolean paused) {
		this.paused = paused;
		// freeze simulation
		bulletAppState.setEnabled(!paused);
	}
	
	
	/**
	 * Define the algorithm. This must be called before the state gets attached.
	 * 
	 * @param algorithm the algorithm
	 */
	public void setAlgorithm(ISIGA<T> algorithm) {
		this.algorithm = algorithm;
	}
	

	
	/**
	 * Get the algorithm this state uses.
	 * 
	 * @return the siga used
	 */
	public ISIGA<T> getAlgorithm() {
		return algorithm;
	}


	/**
	 * Position the camera above the table.
	 */
	private void initCam() {	    
		// 19.5 units above the table, looking straight down with world -Z as screen up, so the
		// upper wall at -sceneHeight shows at the top.
		cam.setLocation(new Vector3f(0, 19.5f, 0));
	    cam.lookAt(Vector3f.ZERO, Vector3f.UNIT_Z.negate());
	    cam.setFrustumFar(100f);
	}
	
	
	/**
	 * Initialize the billard table.
	 */
	private void initTable() {		
		Material mat = new Material(assetManager, "Common/MatDefs/Light/Lighting.j3md");        
		mat.setFloat("Shininess", 0.1f);  // [0,128]		
		mat.setBoolean("UseMaterialColors", true);
		mat.setColor("Ambient", ColorRGBA.Black);
		mat.setColor("Diffuse", ColorRGBA.LightGray);
		mat.setColor("Specular", ColorRGBA.Black);
		
		Material planeMat = new Material(assetManager, "Common/MatDefs/Light/Lighting.j3md");	
		planeMat.setFloat("Shininess", 0.0f);
		planeMat.setBoolean("UseMaterialColors", true);
		planeMat.setColor("Ambient", ColorRGBA.Black);
		planeMat.setColor("Diffuse", ColorRGBA.LightGray);
		planeMat.setColor("Specular", ColorRGBA.Black);
						
		// upper wall
        Vector3f halfExtends = new Vector3f(sceneWidth, wallHeight, wallThickness);
        Geometry geo  = new Geometry("upperbox", new Box(halfExtends.x, halfExtends.y, halfExtends.z));        
        geo.setMaterial(mat);
        geo.setLocalTranslation(0, 0, -sceneHeight);
        // Mass 0 makes the body static: it collides but never moves.
        RigidBodyControl control = new RigidBodyControl(new BoxCollisionShape(halfExtends.clone()), 0f);        
		geo.addControl(control);		
        rootNode.attachChild(geo);
        getPhysicsSpace().add(control);
        
        // lower wall
        geo = new Geometry("lowerbox", new Box(halfExtends.x, halfExtends.y, halfExtends.z));
        geo.setLocalTranslation(0, 0, sceneHeight);
        geo.setMaterial(mat);        
        control = new RigidBodyControl(new BoxCollisionShape(halfExtends), 0f);
        geo.addControl(control);
		rootNode.attachChild(geo);
        getPhysicsSpace().add(control);
        
        // left wall
        halfExtends = new Vector3f(wallThickness, wallHeight, sceneHeight);
        geo = new Geometry("leftbox", new Box(halfExtends.x, halfExtends.y, halfExtends.z));
        geo.setLocalTranslation(sceneWidth, 0, 0);
        geo.setMaterial(mat);        
        control = new RigidBodyControl(new BoxCollisionShape(halfExtends), 0f);
        geo.addControl(control);
		rootNode.attachChild(geo);
        getPhysicsSpace().add(control);
        
        // right wall
        geo = new Geometry("rightbox", new Box(halfExtends.x, halfExtends.y, halfExtends.z));
        geo.setLocalTranslation(-sceneWidth, 0, 0);
        geo.setMaterial(mat);        
        control = new RigidBodyControl(new BoxCollisionShape(halfExtends), 0f);
        geo.addControl(control);
		rootNode.attachChild(geo);
        getPhysicsSpace().add(control);
        
        // The floor is centred at y = 0 with a half thickness of 0.1, so its top face lies at y =
        // 0.1.
        halfExtends = new Vector3f(sceneWidth, wallThickness, sceneHeight);
        geo = new Geometry("plane", new Box(halfExtends.x, halfExtends.y, halfExtends.z));
        geo.setMaterial(planeMat);
        control = new RigidBodyControl(new BoxCollisionShape(halfExtends), 0f);
        geo.addControl(control);
        
        geo.setShadowMode(RenderQueue.ShadowMode.Receive);      
        rootNode.attachChild(geo);
        getPhysicsSpace().add(control);
        
        // invisible upper plane that keeps the objects on the table
        Node n = new Node("upper plane node");
        // The node has no geometry, only a collision box with the floor's extents; its underside
        // at about y = 2.6 caps the space where objects spawn at y = 2.0.
        n.setLocalTranslation(0, 2.6999998f, 0);        
        control = new RigidBodyControl(new BoxCollisionShape(halfExtends), 0f);
        n.addControl(control);
		rootNode.attachChild(n);
        getPhysicsSpace().add(control);
	}
	
	
	private void initObjects() {
		
		int count = 0;
		// create objects -------------------------------------------------------------------------
		// distribute objects regularly
		for (float x = -sceneWidth * 0.7f; x < sceneWidth - 1f; x += sceneHeight / 2f) {
			for (float z = -sceneHeight * 0.7f; z < sceneHeight; z += sceneHeight / 2f) {
				count++;
				addRandomObject(x, z);				
			}
		}		
		
		// inform algorithm about count of objects (population size)
		for (T soi : algorithm.getPopulation()) {
			// Each member of the population gets the grid count as its max age.
			soi.setMaxAge(count);
		}
	}
	

	@SuppressWarnings("unchecked")
	private void addRandomObject(float x, float z) {

		// create a random object
		T newInd = factory.newIndividual(null);
		// The node wraps the phenotype geometry; ClickListener finds the node again as that
		// geometry's parent.
		Geometry geo = phenotypeGenerator.createPhenotype(newInd);
		BillardObjectNode<T> newNode = new BillardObjectNode<>(assetManager, geo, newInd);
		// Spawned at y = 2.0, between the floor top and the invisible ceiling.
		newNode.setLocalTranslation(x, 2.0f, z);
        
		algorithm.getPopulation().addIndividual(newInd);
        objectsNode.attachChild(newNode);
        getPhysicsSpace().add(newNode);
        nodeMap.put(newInd, newNode);
	}

	
    private CollisionResults findPick(Node node) {
    	// Refreshes world bounds so the ray is tested against current positions, since physics
    	// moves the nodes.
    	node.updateGeometricState();
        Vector3f pickOrigin = cam.getWorldCoordinates(inputManager.getCursorPosition(), 0);
        // Unprojecting the cursor at two depths and subtracting the points gives the direction of
        // a ray through the cursor.
        Vector3f pickDirection = cam.getWorldCoordinates(inputManager.getCursorPosition(), 0.3f);
        pickDirection.subtractLocal(pickOrigin).normalizeLocal();
        Ray ray = new Ray(pickOrigin, pickDirection);
        CollisionResults results = new CollisionResults();
        node.collideWith(ray, results);
        return results;
    }
    

	private PhysicsSpace getPhysicsSpace() {
		return bulletAppState.getPhysicsSpace();
	}

	/**
	 * Informs the listeners that a new individual is requested.
	 */
	public void fireNewIndividualRequested() {
		for (EvaluationListener<T> l : listeners) {
			l.newIndividualRequested();		
		}
	}
	
	
	/**
	 * Call this to inform listeners that an individual has been evaluated.
	 * 
	 * @param individual the evaluated individual
	 */
	@Override
	public void fireIndividualEvaluated(T individual) {		
		for (EvaluationListener<T> l : listeners) {
			l.individualEvaluated(individual);		
		}
	}
	

	/**
	 * Adds the given listener.
	 * 
	 * @param listener the listener
	 */
	public void addEvaluationListener(EvaluationListener<T> listener) {
		listeners.add(listener);
	}
	
	
	/**
	 * Deletes the given listener.
	 * 
	 * @param listener the listener
	 */	
	public void removeEvaluationListener(EvaluationListener<T> listener) {
		listeners.remove(listener);
	}

	
	/**
	 * Does nothing; individuals are evaluated by clicking on their objects.
	 * 
	 * @param individual the individual
	 */
	@Override
	public void evaluate(T individual) {
	}
	

	/**
	 * Define the menu listener used.
	 * 
	 * @param menuListener the menu listener to inform
	 */
	@Override
	public void setMenuListener(MenuListener menuListener) {
		this.menuListener = menuListener;
	}


	private class ClickListener extends MouseListener {
		@Override
		public void onAction(String name, boolean keyPressed, boolean isDoubleClick, float tpf) {
			// Acts only on press; the release of the same button is ignored.
			if (keyPressed) { 
				// While paused, a click only resumes and breeds nothing.
				if (paused) {
					// resume if paused
					setPaused(false);
					return;
				}
				
				// fill breed pool with "winning ga"
				CollisionResults results = findPick(objectsNode);		
				
				// only if clicked on an object
				if (results.size() > 0) {										
				    CollisionResult closest = results.getClosestCollision();
				    // The hit geometry's parent is checked to be an object node, so a ray that
				    // hits something else does nothing.
				    final Node n = closest.getGeometry().getParent();
				    
				    if (n instanceof BillardObjectNode) {											
						// select winner individual
				    	@SuppressWarnings("unchecked")
						BillardObjectNode<T> node1 = (BillardObjectNode<T>) n;
				    				    				    	
				    	LOGGER.info("Objects count: " + objectsNode.getChildren().size());
				    	
				    	// get second parent for breed
				    	BillardObjectNode<T> node2;
				    	do {
				    		// Repeats until the draw differs from the clicked node, so it ends
				    		// only when objectsNode has another child. Nodes still fading out stay
				    		// children until update detaches them, so the partner can be an
				    		// individual already removed from the population.
				    		int i = RandomSingleton.getRandom().nextInt(objectsNode.getChildren().size());
					    	node2 = (BillardObjectNode<T>) objectsNode.getChild(i);	
				    	} while (node2 == n);

				    	// do crossover and mutation
				    	T ind1 = node1.getIndividual();
				    	T ind2 = node2.getIndividual();
				    	// One of the crossover results, index 0 or 1, is taken at random; the list
				    	// must therefore hold at least two.
				    	T newInd = algorithm.getCrossoverOp().crossover(ind1, ind2, algorithm.getContext()).get(RandomSingleton.getRandom().nextInt(2));
				    	newInd = algorithm.getMutationOp().mutate(newInd, algorithm.getContext());
				    	
				    	Geometry geo = phenotypeGenerator.createPhenotype(newInd);				    	
				    	final BillardObjectNode<T> newNode = new BillardObjectNode<>(assetManager, geo, newInd);
				    	
				    	Vector3f loc;
				    	if (useCentering) {
					    	// move new node to the centre between 2 parents
					    	loc = node1.getLocalTranslation().add(node2.getLocalTranslation()).mult(0.5f);
				    	} else {
					    	// move new node close to the parent node, towards the scene center
					    	loc = node1.getLocalTranslation().add(node1.getLocalTranslation().negate().normalize());
				    	}
				    	
				    	newNode.setLocalTranslation(loc);
						node1.doSelect();
						node2.doSelect();
				    	
						// add node to scene graph
				        getPhysicsSpace().add(newNode);
				        objectsNode.attachChild(newNode);
				        
				        // add individual to population
				        algorithm.getPopulation().addIndividual(newInd);
				        nodeMap.put(newInd, newNode);
				        
				        newNode.doFadeIn();
				        
				        // The population size after the child was added, so 24 objects plus one
				        // child give each individual a max age of 25.
				        int maxAge = algorithm.getPopulation().size();
						
						// increase age and remove old ga
				        Iterator<T> it = algorithm.getPopulation().iterator();
						while (it.hasNext()) {
							T soi = it.next();
							soi.setMaxAge(maxAge);
							soi.incAge();							
							BillardObjectNode<T> son = nodeMap.get(soi);
							son.updateSizeByAge();

							// remove individual out of population if too old
							if (soi.isOld()) {
								// Removal goes through the iterator, which keeps the loop valid
								// while the population shrinks.
								it.remove();
								nodeMap.remove(soi);
								// The node leaves the physics space at once, so it stops
								// colliding, but stays in the scene until its fade-out ends and
								// update detaches it.
								getPhysicsSpace().remove(son);
								son.doFadeOut();
							}							
						}

				    	// In debug mode each breeding freezes the scene for inspection; the next
				    	// click resumes.
				    	if (debug) {
				    		setPaused(true);
				    	}
				    }
				}
			}			
		}
	}
	
	
	private class DebugListener implements ActionListener {
		@Override
	    public void onAction(String name, boolean keyPressed, float tpf) {
	        // Toggles on release, so one key press flips the flag once.
	        if (!keyPressed) {
	        	debug = !debug;
				LOGGER.log(Level.INFO, "debug enabled: " + debug);	        	
	        }
	    }
	}

	
	private class PausedListener implements ActionListener {
		@Override
	    public void onAction(String name, boolean keyPressed, float tpf) {
	        if (!keyPressed) {
	        	// Goes through setPaused so the physics is frozen or resumed along with the flag.
	        	setPaused(!paused);
				LOGGER.log(Level.INFO, "paused: " + paused);	        	
	        }
	    }
	}
	
	
	private class CenteringListener implements ActionListener {
		@Override
	    public void onAction(String name, boolean keyPressed, float tpf) {
	        if (!keyPressed) {
	        	// Takes effect with the next child placed by ClickListener.
	        	useCentering = !useCentering;
				LOGGER.log(Level.INFO, "use centering: " + useCentering);	        	
	        }
	    }
	}
	
}
