/*
 * Runs a SummaryPostState in a headless TestApp over nine rated individuals. It checks three
 * things: the six best distinct layouts are shown in fitness order, a click on a panel dims the
 * others and opens a Swing details dialog, and the terminate action calls the menu listener. Probe
 * exposes the state's panel nodes and camera projection. The test reaches the scene through
 * app.call and app.run and advances it with app.frames, then stops the app in finally.
 */
package ixrarex.states;

import static ixrarex.ga.Furnishings.at;
import static ixrarex.ga.Furnishings.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jme3.input.event.MouseButtonEvent;
import com.jme3.input.event.MouseMotionEvent;
import com.jme3.math.Vector3f;
import com.jme3.niftygui.NiftyJmeDisplay;
import com.jme3.scene.Spatial;
import com.jme3.system.JmeContext;

import de.lessvoid.nifty.screen.Screen;

import ixrarex.ga.FurnLayoutIndividual;
import ixrarex.ga.FurnLayoutPhenotypeGenerator;
import ixrarex.ga.Furnishings;
import ixrarex.ga.operators.OnePointCrossoverOp;
import ixrarex.ga.operators.RealMutationOp;

import ga.core.algorithm.interactive.SIGA;
import ga.core.individual.population.ArrayListPopulation;
import ga.core.selection.TournamentSelector;
import ga.view.TestApp;
import ga.view.streaming.nodes.PanelNode;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Shows a Swing dialog: needs a display (xvfb-run). */
public class SummaryTest {

  /** Opens the state's camera and panels to the test. */
  static class Probe extends SummaryPostState<FurnLayoutIndividual> {
    Probe(RandomRatingState rating, SIGA<FurnLayoutIndividual> siga) {
      super(rating, siga, new FurnLayoutPhenotypeGenerator());
    }

    /**
     * Collects the PanelNode children of the root node in their order, which the test compares
     * with the ranking.
     */
    List<PanelNode<FurnLayoutIndividual>> panels() {
      List<PanelNode<FurnLayoutIndividual>> panels = new ArrayList<>();
      for (Spatial s : rootNode.getChildren()) {
        if (s instanceof PanelNode) {
          panels.add((PanelNode<FurnLayoutIndividual>) s);
        }
      }
      return panels;
    }

    /**
     * Projects a spatial's world position through the state's camera, giving the pixel at which
     * the mouse events are sent.
     */
    Vector3f onScreen(Spatial s) {
      return cam.getScreenCoordinates(s.getWorldTranslation());
    }
  }

  static FurnLayoutIndividual rated(int x, double fitness) {
    FurnLayoutIndividual ind = layout(at(Furnishings.chair, x, 0, 0));
    ind.setFitness(fitness);
    return ind;
  }

  @Test
  public void summaryShowsTheSixBestDistinctLayoutsAndTerminates() throws Exception {
    Furnishings.create();
    ArrayListPopulation<FurnLayoutIndividual> pop = new ArrayListPopulation<>(FurnLayoutIndividual::new, 0);
    List<FurnLayoutIndividual> ranked = new ArrayList<>();
    for (int i = 0; i < 8; i++) {
      // The fitness falls by 0.1 per step, from 0.9 for chair at x 0 down to 0.2 for chair at x
      // 70.
      ranked.add(rated(i * 10, 0.9 - i / 10.0));
    }
    pop.addIndividuals(ranked.get(5), ranked.get(7), rated(0, 0.9), ranked.get(2), ranked.get(0), ranked.get(6),
        ranked.get(1), ranked.get(4), ranked.get(3));
    RandomRatingState rating = new RandomRatingState();
    SIGA<FurnLayoutIndividual> siga = new SIGA<>(pop, rating, new TournamentSelector<>(3), new RealMutationOp(30),
        new OnePointCrossoverOp(80), false);
    // A one-element array lets the listener lambda count the calls.
    int[] nextState = new int[1];

    TestApp app = TestApp.launch(JmeContext.Type.Headless);
    try {
      Probe summary = new Probe(rating, siga);
      summary.setMenuListener(() -> nextState[0]++);
      app.run(() -> app.getStateManager().attach(summary));
      // Lets a few frames pass so the state has built its panels before they are read.
      app.frames(3);

      List<PanelNode<FurnLayoutIndividual>> panels = app.call(summary::panels);
      List<FurnLayoutIndividual> shown = new ArrayList<>();
      panels.forEach(p -> shown.add(p.getIndividual()));
      assertEquals(ranked.subList(0, 6), shown);

      // a click on a panel dims the others and opens the details; closing them brightens all again
      Vector3f at = app.call(() -> summary.onScreen(panels.get(1)));
      // Moves the mouse to the second panel, then presses and releases button 0 there.
      app.input(new MouseMotionEvent((int) at.x, (int) at.y, 0, 0, 0, 0),
          new MouseButtonEvent(0, true, (int) at.x, (int) at.y), new MouseButtonEvent(0, false, (int) at.x, (int) at.y));
      app.frames(20);
      assertEquals(1f, panels.get(1).getAlpha(), 1e-6);
      assertEquals(0.2f, panels.get(0).getAlpha(), 1e-6);
      JDialog dialog = null;
      // Polls up to 100 times, 50 ms apart, for the details dialog to show.
      for (int i = 0; i < 100 && dialog == null; i++) {
        Thread.sleep(50);
        for (Window w : Window.getWindows()) {
          dialog = w instanceof JDialog && w.isShowing() ? (JDialog) w : dialog;
        }
      }
      assertNotNull(dialog);
      JDialog details = dialog;
      // Hiding the dialog on the event thread stands in for closing it. After the wait and 20
      // frames, the first panel must be back at full alpha.
      SwingUtilities.invokeAndWait(() -> details.setVisible(false));
      Thread.sleep(300);
      app.frames(20);
      assertEquals(1f, panels.get(0).getAlpha(), 1e-6);

      // Finds the Nifty display among the GUI viewport's processors and takes its current screen.
      Screen screen = app.call(() -> app.getGuiViewPort().getProcessors().stream()
          .filter(p -> p instanceof NiftyJmeDisplay).map(p -> ((NiftyJmeDisplay) p).getNifty().getCurrentScreen())
          .findFirst().get());
      assertEquals("summary", screen.getScreenId());
      assertNotNull(screen.findElementById("terminate"));
      // Calls the controller's terminate handler directly, and the listener count must reach
      // exactly 1.
      app.run(() -> ((SummaryUIController<?>) screen.getScreenController()).onTerminate());
      assertEquals(1, nextState[0]);
    } finally {
      app.stop(true);
    }
  }
}
