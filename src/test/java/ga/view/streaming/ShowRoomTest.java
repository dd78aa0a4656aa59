/*
 * Exercises the streaming show room. A factory builds a BoxShowRoom from width, length and height
 * settings, centred on the origin, and its bounds answer containment and wall-distance queries.
 * Orthographic camera settings frame the whole room from above. A PanelNode shows an individual's
 * cost text and moves its alpha towards a target at a set speed. A ShowRoomState renders a newly
 * given root node in an enabled view of its own in a headless app. The asset manager and app
 * settings are static and are shared by every test.
 */
package ga.view.streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jme3.asset.DesktopAssetManager;
import com.jme3.font.BitmapText;
import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;
import com.jme3.renderer.Camera;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.system.AppSettings;
import com.jme3.system.JmeContext;

import ga.core.individual.ICostInfo;
import ga.view.TestApp;
import ga.view.examples.simple.SimpleObjectIndividual;
import ga.view.streaming.nodes.PanelNode;
import ga.view.streaming.showroom.BoxShowRoom;
import ga.view.streaming.showroom.CameraSettings;
import ga.view.streaming.showroom.ShowRoom;
import ga.view.streaming.showroom.ShowRoomFactory;
import ga.view.streaming.showroom.ShowRoomSettings;

import math.geom2d.polygon.Rectangle2D;

import org.junit.Test;

public class ShowRoomTest {
  static final DesktopAssetManager ASSETS = new DesktopAssetManager(true);
  static final AppSettings SETTINGS = new AppSettings(true);

  /**
   * Settings for a box room with the given width along x and length along z, and a fixed height of
   * 2.6.
   */
  static ShowRoomSettings box(float width, float length) {
    ShowRoomSettings s = new ShowRoomSettings();
    s.put("type", ShowRoomSettings.ShowRoomType.BOX);
    s.put("width", width);
    s.put("length", length);
    s.put("height", 2.6f);
    return s;
  }

  /** An individual with a price. */
  static class Priced extends SimpleObjectIndividual implements ICostInfo {
    @Override public double getCosts() { return 12.5; }
    @Override public String getCostString() { return "12.50 Euro"; }
  }

  @Test
  public void boxRoomIsCentredAndHoldsOnePhenotype() {
    // createShowRoom builds a new room on each call, as the assertNotSame below shows.
    ShowRoomFactory factory = new ShowRoomFactory(ASSETS, SETTINGS, box(6, 4));
    ShowRoom room = factory.createShowRoom();
    assertTrue(room instanceof BoxShowRoom);
    assertNotSame(room, factory.createShowRoom());
    // For 6 x 4 the bounds start at (-3, -2), which is half the width and half the length on the
    // negative side.
    Rectangle2D bounds = room.getOutterBounds();
    assertEquals(-3, bounds.getX(), 1e-6);
    assertEquals(-2, bounds.getY(), 1e-6);
    assertEquals(6, bounds.getWidth(), 1e-6);
    assertEquals(4, bounds.getHeight(), 1e-6);

    // setPhenotype replaces the previous phenotype: two calls add only one child, and that child
    // is the second one.
    int children = room.getQuantity();
    room.setPhenotype(new Node("first"));
    Spatial second = new Node("second");
    room.setPhenotype(second);
    assertEquals(children + 1, room.getQuantity());
    assertSame(room, second.getParent());
  }

  @Test
  public void footprintsInsideTheRoomAndDistancesToTheWalls() {
    ShowRoom room = new BoxShowRoom(ASSETS, SETTINGS, box(6, 4));
    // A 1 x 1 footprint at the corner fits. Starting at x = 2.5 it reaches 3.5, past the wall at
    // 3, and starting at y = -2.5 it lies below -2.
    assertTrue(room.contains(new Rectangle2D(-3, -2, 1, 1)));
    assertFalse(room.contains(new Rectangle2D(2.5, 0, 1, 1)));
    assertFalse(room.contains(new Rectangle2D(0, -2.5, 1, 1)));

    Rectangle2D piece = new Rectangle2D(0, 0, 1, 1);
    // The piece spans 0 to 1 on both axes. That leaves gaps of 2 and 3 to the walls at x = 3 and x
    // = -3, and gaps of 1 and 2 to the walls at y = 2 and y = -2. A quarter turn gives the 3-metre
    // gap, a half turn the 1-metre gap, and an angle that is not a multiple of a quarter turn
    // gives Float.MAX_VALUE.
    assertEquals(2, room.minDistanceToWall(piece, 0), 1e-6);
    assertEquals(3, room.minDistanceToWall(piece, FastMath.HALF_PI), 1e-6);
    assertEquals(1, room.minDistanceToWall(piece, FastMath.PI), 1e-6);
    assertEquals(2, room.minDistanceToWall(piece, FastMath.PI * 1.5f), 1e-6);
    assertEquals(Float.MAX_VALUE, room.minDistanceToWall(piece, 1f), 0);
  }

  @Test
  public void orthographicCameraSeesTheWholeRoomFromAbove() {
    // An 8 x 2 room has its floor corners at x = ±4 and z = ±1, and those corners are projected
    // below.
    ShowRoom room = new BoxShowRoom(ASSETS, SETTINGS, box(8, 2));
    Camera cam = new Camera(SETTINGS.getWidth(), SETTINGS.getHeight());
    CameraSettings.getOrthographicSettings(room, SETTINGS).apply(cam);
    assertTrue(cam.isParallelProjection());
    assertEquals(-1, cam.getDirection().y, 1e-6);
    for (Vector3f corner : new Vector3f[] { new Vector3f(-4, 0, -1), new Vector3f(4, 0, 1) }) {
      Vector3f s = cam.getScreenCoordinates(corner);
      // Both opposite floor corners land within the screen, so the whole room is in the picture.
      assertTrue(s.toString(), s.x >= 0 && s.x <= cam.getWidth() && s.y >= 0 && s.y <= cam.getHeight());
    }
    // negative z is at the top of the picture
    assertTrue(cam.getScreenCoordinates(new Vector3f(0, 0, -1)).y > cam.getScreenCoordinates(Vector3f.ZERO).y);
  }

  @Test
  public void panelShowsTheCostsAndFadesTowardsItsTarget() {
    ShowRoom room = new BoxShowRoom(ASSETS, SETTINGS, box(6, 4));
    // Priced supplies the cost string that the COSTS info type shows.
    PanelNode<SimpleObjectIndividual> panel = new PanelNode<>(ASSETS, SETTINGS, room,
        CameraSettings.getOrthographicSettings(room, SETTINGS), new Priced());
    panel.setInfoStringType(PanelNode.InfoStringType.COSTS);
    String text = null;
    for (Spatial s : panel.getChildren()) {
      // The loop keeps the text of the last BitmapText child.
      text = s instanceof BitmapText ? ((BitmapText) s).getText() : text;
    }
    assertEquals("12.50 Euro", text);
    assertEquals(512, panel.getProcessor().getTexture().getImage().getWidth());

    // At speed 10 per second, a 0.05 s step moves alpha by 0.5, from 1 to 0.5. The next step would
    // reach 0 but stops at the target 0.2. Raising the target to 1 and stepping 1 s moves up by up
    // to 10, which is held at 1.
    panel.setFadeSpeed(10);
    panel.setFadeToAlpha(0.2f);
    panel.updateLogicalState(0.05f);
    assertEquals(0.5f, panel.getAlpha(), 1e-6);
    panel.updateLogicalState(0.05f);
    assertEquals(0.2f, panel.getAlpha(), 1e-6);
    panel.setFadeToAlpha(1f);
    panel.updateLogicalState(1f);
    assertEquals(1f, panel.getAlpha(), 1e-6);
  }

  @Test
  public void showRoomStateRendersTheRoomItIsGivenInAViewOfItsOwn() throws Exception {
    TestApp app = TestApp.launch(JmeContext.Type.Headless);
    try {
      ShowRoomState<SimpleObjectIndividual> state = app.call(() -> {
        ShowRoom room = new BoxShowRoom(ASSETS, SETTINGS, box(6, 4));
        // The state is built and attached inside app.call, with the camera settings of a 6 x 4
        // room.
        ShowRoomState<SimpleObjectIndividual> s = new ShowRoomState<>(null,
            CameraSettings.getOrthographicSettings(room, SETTINGS));
        app.getStateManager().attach(s);
        return s;
      });
      app.frames(2);
      ShowRoom room = app.call(() -> {
        ShowRoom r = new BoxShowRoom(ASSETS, SETTINGS, box(5, 5));
        // The state is disabled just before the new root is set, yet two frames later it must
        // report enabled.
        state.setEnabled(false);
        state.setRootNode(r);
        return r;
      });
      app.frames(2);
      assertTrue(state.isEnabled());
      // Looks for an enabled main view with a parallel camera whose first scene holds the new
      // room.
      boolean shown = app.call(() -> app.getRenderManager().getMainViews().stream()
          .anyMatch(v -> v.isEnabled() && v.getCamera().isParallelProjection()
              && ((Node) v.getScenes().get(0)).hasChild(room)));
      assertTrue(shown);
    } finally {
      // Stopping in finally ends the headless app even when an assertion fails.
      app.stop(true);
    }
  }
}
