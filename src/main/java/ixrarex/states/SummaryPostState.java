/*
 * Sorts the algorithm's population, keeps up to six distinct individuals and shows each as a
 * scaled PanelNode that renders its phenotype inside its own show room through an offscreen
 * processor added to this viewport. The room shape comes from a ShowRoom stored under
 * "ValidationSpace" in the algorithm context; otherwise a default box is used. Releasing the left
 * mouse button over a panel dims the other panels, disables the mouse listener and opens a Swing
 * dialog with the genotype, fitness and costs. Once the dialog closes, a task queued on the render
 * thread restores the panels and re-enables the listener. A SummaryUIState is attached in
 * initialize, detached in cleanup, and follows this state's enabled flag.
 */
package ixrarex.states;

import com.jme3.app.Application;
import com.jme3.app.state.AppStateManager;
import com.jme3.collision.CollisionResult;
import com.jme3.collision.CollisionResults;
import com.jme3.input.MouseInput;
import com.jme3.input.controls.MouseButtonTrigger;
import com.jme3.light.AmbientLight;
import com.jme3.light.DirectionalLight;
import com.jme3.math.Ray;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.system.AppSettings;

import ixrarex.ga.FurnLayoutIndividual;
import ixrarex.ga.util.FurnLayoutIOUtil;

import ga.core.algorithm.interactive.ISIGA;
import ga.core.evaluation.IInteractiveFitnessEvaluator;
import ga.core.individual.IIndividual;
import ga.core.individual.IndividualList;
import ga.view.appstate.SceneState;
import ga.view.appstate.menu.MenuListener;
import ga.view.interfaces.IPhenotypeGenerator;
import ga.view.interfaces.IPostEvaluationState;
import ga.view.interfaces.MouseListener;
import ga.view.processor.OffscreenProcessor;
import ga.view.streaming.nodes.PanelNode;
import ga.view.streaming.showroom.CameraSettings;
import ga.view.streaming.showroom.ShowRoom;
import ga.view.streaming.showroom.ShowRoomFactory;
import ga.view.streaming.showroom.ShowRoomSettings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Final state of the interactive GA with an enhanced summary of the best individuals.
 *
 * @param <T>
 *            The individual type
 */
public class SummaryPostState<T extends IIndividual<T>> extends SceneState implements IPostEvaluationState {

	/**
	 * Upper bound on panels; the layout loop in initialize places exactly this many in a
	 * three-by-two grid without overlap.
	 */
	private static final int INDIVIDUAL_COUNT = 6;

	/**
	 * Panels in creation order, used to dim and restore every panel except the selected one.
	 */
	private final List<PanelNode<T>> menuNodes = new ArrayList<>();
	private final IPhenotypeGenerator<T, Node> phenotypeGenerator;
	private final IInteractiveFitnessEvaluator<T> evaluator;
	private final ISIGA<T> algorithm;

	/**
	 * initialize hands the current value to SummaryUIState, so setMenuListener must be called
	 * before this state is initialized.
	 */
	private MenuListener menuListener;
	private SummaryUIState<T> uiState;
	private SummaryMouseListener summaryMouseListener;

	public SummaryPostState(IInteractiveFitnessEvaluator<T> evaluator, ISIGA<T> algorithm,
			IPhenotypeGenerator<T, Node> phenotypeGenerator) {
		this.evaluator = evaluator;
		this.algorithm = algorithm;
		this.phenotypeGenerator = phenotypeGenerator;
	}

	@Override
	public void initialize(AppStateManager stateManager, Application app) {
		super.initialize(stateManager, app);

		// setup camera
		cam.setLocation(new Vector3f(0, 4.5f, 0));
		// Looking straight down from 4.5 units with -Z as up, the panels spread over X and Z
		// appear as a flat grid on screen.
		cam.lookAt(Vector3f.ZERO, Vector3f.UNIT_Z.negate());
		cam.setFrustumFar(50);

		inputManager.addMapping("choosePostInd", new MouseButtonTrigger(MouseInput.BUTTON_LEFT));
		summaryMouseListener = new SummaryMouseListener();
		inputManager.addListener(summaryMouseListener, "choosePostInd");

		// get context of ISIGA, e.g. for creating ShowRooms
		Object o = algorithm.getContext().get("ValidationSpace");
		// get ShowRoom settings from context,
		// if not explicitly given, use default box room
		ShowRoomSettings srSettings;
		// A show room found in the context lends its settings to every summary room; any other
		// value, or none, falls back to a 6 by 4 by 2.6 box.
		if (o != null && o instanceof ShowRoom) {
			srSettings = ((ShowRoom) o).getShowRoomSettings();
		} else {
			srSettings = new ShowRoomSettings();
			srSettings.put("type", ShowRoomSettings.ShowRoomType.BOX);
			srSettings.put("width", 6.0f);
			srSettings.put("length", 4.0f);
			srSettings.put("height", 2.6f);
		}

		AppSettings settings = app.getContext().getSettings();
		ShowRoomFactory showRoomFactory = new ShowRoomFactory(this.assetManager, settings, srSettings);

		// get best individuals
		IndividualList<T> popIndividuals = new IndividualList<T>(this.algorithm.getPopulation().getIndividuals());
		IndividualList<T> bestIndividuals = new IndividualList<T>();

		// The first INDIVIDUAL_COUNT entries in sorted order that are not already in
		// bestIndividuals are kept; with fewer distinct individuals, fewer panels are built.
		popIndividuals.sort(true);
		for (T ind : popIndividuals) {
			if (!bestIndividuals.contains(ind)) {
				bestIndividuals.add(ind);
				if (bestIndividuals.size() >= INDIVIDUAL_COUNT) {
					break;
				}
			}
		}

		// Positions step along X and wrap to the second row once x passes 2, giving (-2,-1),
		// (0,-1), (2,-1), then (-2,1), (0,1), (2,1).
		float x = -2f;
		float z = -1f;
		for (T ind : bestIndividuals) {
			ShowRoom showRoom = showRoomFactory.createShowRoom();
			// Each individual gets a fresh show room and orthographic camera settings, so
			// phenotypes never share a room.
			CameraSettings camSettings = CameraSettings.getOrthographicSettings(showRoom, settings);

			Spatial phenotype = phenotypeGenerator.createPhenotype(ind);
			showRoom.setPhenotype(phenotype);

			PanelNode<T> node = new PanelNode<T>(this.assetManager, settings, showRoom, camSettings, ind);
			node.setInfoStringType(PanelNode.InfoStringType.COSTS);
			node.setLocalTranslation(new Vector3f(x, 0f, z));
			node.scale(0.65f);
			// Starting fade speed; a selection raises it to 10 for the panels it dims.
			node.setFadeSpeed(5);

			// attach processor to render node in offscreen buffer
			OffscreenProcessor processor = node.getProcessor();
			this.viewPort.addProcessor(processor);

			this.menuNodes.add(node);
			this.rootNode.attachChild(node);

			x += 2f;
			if (x > 2f) {
				x = -2f;
				z = 1f;
			}
		}

		// setup lights
		this.rootNode.addLight(new AmbientLight());
		DirectionalLight dl = new DirectionalLight();
		dl.setDirection(Vector3f.UNIT_Y.negate());
		this.rootNode.addLight(dl);

		this.uiState = new SummaryUIState<T>(this.evaluator, this.menuListener);
		stateManager.attach(this.uiState);
	}

	public void setMenuListener(MenuListener menuListener) {
		this.menuListener = menuListener;
	}

	/**
	 * Returns all hits along the view ray through the cursor; the caller uses only the closest.
	 */
	private CollisionResults findPick(Node node) {
		// cast a ray from the cursor into the scene
		Vector3f origin = this.cam.getWorldCoordinates(this.inputManager.getCursorPosition(), 0f);
		Vector3f direction = this.cam.getWorldCoordinates(this.inputManager.getCursorPosition(), 0.3f);
		// Two points under the cursor at projected depths 0 and 0.3; their difference, normalized,
		// is the direction of the view ray through the cursor.
		direction.subtractLocal(origin).normalizeLocal();

		Ray ray = new Ray(origin, direction);
		CollisionResults results = new CollisionResults();
		node.collideWith(ray, results);

		return results;
	}

	/**
	 * Null checks cover calls made before initialize has created the listener and the UI state.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (this.summaryMouseListener != null) {
			this.summaryMouseListener.setEnabled(enabled);
		}
		if (this.uiState != null) {
			this.uiState.setEnabled(enabled);
		}
	}

	@Override
	public void cleanup() {
		super.cleanup();
		this.stateManager.detach(this.uiState);
	}

	/**
	 * Custom mouse listener for interactively inspecting menu items and their genotypes.
	 */
	private class SummaryMouseListener extends MouseListener {
		@Override
		public void onAction(String name, boolean keyPressed, boolean isDoubleClick, float tpf) {
			// Acts only on button release, so a single click selects once.
			if (!keyPressed) {
				CollisionResults results = findPick(rootNode);

				PanelNode<T> selectedNode = null;
				CollisionResult r = results.getClosestCollision();
				// A hit counts only when the geometry's direct parent is a PanelNode; hits on
				// deeper children or other scene geometry select nothing.
				if (r != null && r.getGeometry() != null && r.getGeometry().getParent() != null
						&& r.getGeometry().getParent() instanceof PanelNode) {
					selectedNode = (PanelNode<T>) r.getGeometry().getParent();
				}

				if (selectedNode != null) {
					// Resolves to the listener's own setEnabled, so further clicks are ignored
					// until the queued task re-enables it.
					setEnabled(false);
					final PanelNode<T> fSelectedNode = selectedNode;
					// The dialog is built on the Swing event thread; showMessageDialog blocks that
					// runnable until it is closed, while the render loop keeps running.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							// The dialog assumes furniture-layout individuals; any other
							// individual type throws ClassCastException here.
							final FurnLayoutIndividual ind = FurnLayoutIndividual.class.cast(fSelectedNode
									.getIndividual());

							// The grid holds three rows: label, genotype, copy and save buttons;
							// then fitness; then costs.
							JPanel panel = new JPanel(new GridBagLayout());
							GridBagConstraints constraints = new GridBagConstraints();
							constraints.insets = new Insets(5, 5, 5, 5);
							constraints.fill = GridBagConstraints.BOTH;
							constraints.weightx = 1.0d;
							constraints.gridx = 0;
							constraints.gridy = 0;

							// genotype label + clipboard button + save button
							panel.add(new JLabel("Genotype:"), constraints);
							constraints.gridx++;
							panel.add(new JLabel(ind.getGenotypeString()), constraints);
							constraints.gridx++;
							panel.add(new JButton(new AbstractAction("Copy to Clipboard") {
								@Override
								public void actionPerformed(ActionEvent e) {
									StringSelection stringSelection = new StringSelection(ind.getGenotypeString());
									Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
									clipboard.setContents(stringSelection, null);
								}
							}), constraints);
							constraints.gridx++;
							panel.add(new JButton(new AbstractAction("Save") {
								@Override
								public void actionPerformed(ActionEvent e) {
									FurnLayoutIOUtil.saveGenotype(panel, ind);
								}
							}), constraints);

							// fitness
							constraints.gridx = 0;
							constraints.gridy++;
							panel.add(new JLabel("Fitness:"), constraints);
							constraints.gridx++;
							// Locale.ENGLISH keeps a dot as the decimal mark, so 3.14159 shows as
							// "3.14".
							panel.add(new JLabel(String.format(Locale.ENGLISH, "%.2f", ind.getFitness())), constraints);

							// costs
							constraints.gridx = 0;
							constraints.gridy++;
							panel.add(new JLabel("Costs:"), constraints);
							constraints.gridx++;
							panel.add(new JLabel(ind.getCostString()), constraints);

							// display panel
							JOptionPane.showMessageDialog(null, panel, "Individual details",
									JOptionPane.PLAIN_MESSAGE);

							// Scene changes are handed back to the render thread; the selected
							// node needs no restore because it was never dimmed.
							app.enqueue(new Callable<Void>() {
								@Override
								public Void call() throws Exception {
									for (PanelNode<T> node : menuNodes) {
										if (node != fSelectedNode) {
											node.setFadeToAlpha(1f);
										}
									}
									SummaryMouseListener.this.setEnabled(true);
									return null;
								}
							});
						}
					});

					// Runs at once on the render thread, dimming the other panels to alpha 0.2 at
					// speed 10; that speed stays in effect when they fade back.
					for (PanelNode<T> node : menuNodes) {
						if (node != fSelectedNode) {
							node.setFadeSpeed(10);
							node.setFadeToAlpha(0.2f);
						}
					}
				}
			}
		}
	}
}
