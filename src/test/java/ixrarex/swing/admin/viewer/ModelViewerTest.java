/*
 * Stores three boxes in a temporary database, starts a headless jME application and attaches
 * ModelViewerState backed by a DBModelSource. Raised key events then check which model is shown:
 * the viewer starts on "c", right goes to "a" then "b", and left goes back to "a" then "c",
 * wrapping at both ends. GUI texts confirm the triangle count and scale, and a mouse wheel event
 * must pull the camera about 0.48 closer to the camera target.
 */
package ixrarex.swing.admin.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jme3.font.BitmapText;
import com.jme3.input.KeyInput;
import com.jme3.input.event.KeyInputEvent;
import com.jme3.input.event.MouseMotionEvent;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.system.AppSettings;
import com.jme3.system.JmeContext;

import ixrarex.furndb.TestDB;
import ixrarex.furndb.importer.DBModelSource;
import ixrarex.jme.IxrarexApplication;

import ga.view.TestApp;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ModelViewerTest {

  /**
   * Runs the callable on the render thread, waits at most 30 seconds for its result, then sleeps
   * 300 ms so the following frames can apply its effects.
   */
  static <V> V onRender(IxrarexApplication app, java.util.concurrent.Callable<V> c) throws Exception {
    V v = app.enqueue(c).get(30, TimeUnit.SECONDS);
    Thread.sleep(300);
    return v;
  }

  /**
   * Builds the name of the first model under "Model Node", a space, then each GUI BitmapText
   * followed by "|", for example "c c (12 Triangles)|…".
   */
  static String shown(IxrarexApplication app, ModelViewerState state) throws Exception {
    return onRender(app, () -> {
      Node models = (Node) state.getRootNode().getChild("Model Node");
      String text = "";
      for (Spatial s : state.getGuiNode().getChildren()) {
        text += s instanceof BitmapText ? ((BitmapText) s).getText() + "|" : "";
      }
      return models.getChild(0).getName() + " " + text;
    });
  }

  /**
   * Raises a key press on the render thread and returns the shown model name, the part before the
   * first space.
   */
  static String browse(IxrarexApplication app, ModelViewerState state, int key) throws Exception {
    onRender(app, () -> {
      TestApp.raise(app.getInputManager(), new KeyInputEvent(key, ' ', true, false));
      return Boolean.TRUE;
    });
    return shown(app, state).split(" ")[0];
  }

  @Test
  public void viewerShowsTheStoredFurnitureOneAtATimeWithWrapAroundAndZoomsInShortSteps() throws Exception {
    TestDB.useTempDb();
    TestDB.saveBox("a", 1, 2, 3);
    TestDB.saveBox("b", 1, 1, 1);
    TestDB.saveBox("c", 1, 1, 1);
    IxrarexApplication app = new IxrarexApplication();
    AppSettings settings = new AppSettings(true);
    settings.setAudioRenderer(null);
    app.setSettings(settings);
    // The audio renderer is null and the context is headless, so the test can run without sound or
    // a window.
    app.start(JmeContext.Type.Headless);
    try {
      ModelViewerState state = new ModelViewerState(new DBModelSource(), app);
      onRender(app, () -> app.getStateManager().attach(state));
      Thread.sleep(500);
      String first = shown(app, state);
      assertTrue(first, first.startsWith("c ") && first.contains("|c (12 Triangles)|"));
      // Right from "c" gives "a", so "c" is last in the order and browsing wraps to the start.
      assertEquals("a", browse(app, state, KeyInput.KEY_RIGHT));
      String a = shown(app, state);
      // Box "a" was saved with 1, 2, 3, and both the scale and the user scale must show those
      // values.
      assertTrue(a, a.contains("scale: 1.00, 2.00, 3.00|") && a.contains("user scale: 1.00, 2.00, 3.00|"));
      assertEquals("b", browse(app, state, KeyInput.KEY_RIGHT));
      assertEquals("a", browse(app, state, KeyInput.KEY_LEFT));
      assertEquals("c", browse(app, state, KeyInput.KEY_LEFT));

      // one wheel notch (a step of 1.2) moves the camera by the step times the sensitivity (20)
      // and the zoom speed (0.02)
      Spatial target = state.getRootNode().getChild("Camera Target");
      float before = onRender(app, () -> state.getCamera().getLocation().distance(target.getWorldTranslation()));
      onRender(app, () -> {
        TestApp.raise(app.getInputManager(), new MouseMotionEvent(0, 0, 0, 0, 120, 120));
        return Boolean.TRUE;
      });
      float after = onRender(app, () -> state.getCamera().getLocation().distance(target.getWorldTranslation()));
      // The expected distance is before minus 0.48, so a positive wheel value moves the camera
      // toward the target.
      assertEquals(before - 0.48f, after, 0.01f);
    } finally {
      // stop(true) waits for the application to end, and the finally block makes sure this happens
      // even when an assertion fails.
      app.stop(true);
    }
  }
}
