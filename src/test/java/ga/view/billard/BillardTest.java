/*
 * Drives a billard evaluation state inside a headless test app and clicks its objects with
 * synthetic mouse events. The Probe subclass exposes the state's camera, root node and viewport,
 * so the test can project an object to screen pixels and check the scene graph. Calls that touch
 * the state go through app.run or app.call, and app.frames then advances frames so queued work
 * takes effect. The test checks how pausing, breeding and ageing affect the population, the
 * placement of a new node, the removal of a faded node, and that the view survives toggling the
 * state.
 */
package ga.view.billard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jme3.input.KeyInput;
import com.jme3.input.event.KeyInputEvent;
import com.jme3.input.event.MouseButtonEvent;
import com.jme3.input.event.MouseMotionEvent;
import com.jme3.math.Vector3f;
import com.jme3.renderer.ViewPort;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.shape.Box;
import com.jme3.system.JmeContext;

import ga.core.algorithm.interactive.SIGA;
import ga.core.individual.IIndividualFactory;
import ga.core.individual.population.ArrayListPopulation;
import ga.core.selection.TournamentSelector;
import ga.view.TestApp;
import ga.view.billard.nodes.BillardObjectNode;
import ga.view.examples.simple.SimpleObjectCrossoverOp;
import ga.view.examples.simple.SimpleObjectIndividual;
import ga.view.examples.simple.SimpleObjectMutationOp;
import ga.view.examples.simple.SimpleObjectPhenotypeGenerator;

import org.junit.After;
import org.junit.Test;

public class BillardTest {
  private TestApp app;

  /** Opens the state's camera and objects to the test. */
  static class Probe extends BillardEvaluationState<SimpleObjectIndividual> {
    Probe(IIndividualFactory<SimpleObjectIndividual> factory) {
      // Each individual's phenotype comes from a SimpleObjectPhenotypeGenerator.
      super(factory, new SimpleObjectPhenotypeGenerator());
    }

    Vector3f onScreen(Spatial s) {
      // Projects the spatial's world position through the state's camera, so x and y are screen
      // pixels that click can use.
      return cam.getScreenCoordinates(s.getWorldTranslation());
    }

    Node objects() {
      // The table's objects hang under the root child named "Panels", and the cast requires that
      // child to be a Node.
      return (Node) rootNode.getChild("Panels");
    }

    ViewPort view() {
      return viewPort;
    }
  }

  @After
  public void stop() {
    app.stop(true);
  }

  private void click(Probe state) throws Exception {
    // Takes the first object on the table and projects it inside app.call, because the camera
    // belongs to the running app.
    Vector3f screen = app.call(() -> state.onScreen(state.objects().getChild(0)));
    int x = (int) screen.x, y = (int) screen.y;
    // A move to the point, then a press and a release of button 0, make one click on that object.
    app.input(new MouseMotionEvent(x, y, 0, 0, 0, 0), new MouseButtonEvent(0, true, x, y),
        new MouseButtonEvent(0, false, x, y));
  }

  @Test
  public void aClickBreedsTheObjectWithAPartnerAndEveryoneAges() throws Exception {
    app = TestApp.launch(JmeContext.Type.Headless);
    IIndividualFactory<SimpleObjectIndividual> factory = context -> new SimpleObjectIndividual();
    Probe state = new Probe(factory);
    // The population starts with size 0. The checks below expect more than ten individuals after
    // three frames, with one object node for each individual.
    SIGA<SimpleObjectIndividual> siga = new SIGA<>(new ArrayListPopulation<>(factory, 0), state,
        new TournamentSelector<>(3), new SimpleObjectMutationOp(30), new SimpleObjectCrossoverOp(80), true);
    app.run(() -> app.getStateManager().attach(state));
    app.frames(3);
    int count = siga.getPopulation().size();
    assertTrue(count > 10);
    assertEquals(count, state.objects().getQuantity());

    // SPACE pauses; the next click only resumes
    app.input(new KeyInputEvent(KeyInput.KEY_SPACE, ' ', true, false),
        new KeyInputEvent(KeyInput.KEY_SPACE, ' ', false, false));
    // While paused, this click only resumes, so the population size stays at count.
    click(state);
    assertEquals(count, siga.getPopulation().size());

    click(state);
    // The second click adds exactly one individual. With count + 1 members, each normalized age
    // must be 1 / (count + 1), for example 20 objects give 21 and an age of about 0.0476.
    assertEquals(count + 1, siga.getPopulation().size());
    assertEquals(count + 1, state.objects().getQuantity());
    for (SimpleObjectIndividual ind : siga.getPopulation()) {
      assertEquals(1f / (count + 1), ind.getAgeNormalized(), 1e-6);
    }
    // The new object's node is appended last, at index count.
    assertTrue(state.objects().getChild(count) instanceof BillardObjectNode);

    // a node stands where its geometry stood
    Geometry box = new Geometry("box", new Box(1, 1, 1));
    box.setLocalTranslation(1, 2, 3);
    // The node built around the geometry takes over its translation of (1, 2, 3).
    assertEquals(new Vector3f(1, 2, 3), new BillardObjectNode<>(null, box, new SimpleObjectIndividual()).getLocalTranslation());

    // an object that has faded out leaves the table
    BillardObjectNode<?> old = (BillardObjectNode<?>) state.objects().getChild(0);
    app.run(() -> {
      old.doFadeOut();
      // A single 6-second update follows the start of the fade-out, and two frames later the node
      // must have no parent.
      state.update(6f);
    });
    app.frames(2);
    assertNull(old.getParent());

    // switching the state off and on keeps its view, and with it the effects
    ViewPort view = app.call(state::view);
    app.run(() -> {
      state.setEnabled(false);
      state.setEnabled(true);
    });
    assertTrue(app.call(() -> app.getRenderManager().getMainViews().contains(view)));
  }
}
