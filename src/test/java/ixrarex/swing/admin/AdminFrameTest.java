/*
 * Starts the admin application over a temp database holding one box. Once its StatsAppState is
 * initialized, it reads the cull hint of every child of the GUI node on the application thread
 * through enqueue. All four are expected to be Always, so none of the statistics overlay shows.
 */
package ixrarex.swing.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jme3.app.StatsAppState;
import com.jme3.scene.Spatial;
import com.jme3.scene.Spatial.CullHint;

import ixrarex.furndb.TestDB;
import ixrarex.jme.IxrarexApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Shows the admin window: needs a display (xvfb-run). */
public class AdminFrameTest {

  @Test
  public void adminApplicationShowsNoStatisticsOfItsOwn() throws Exception {
    TestDB.useTempDb();
    TestDB.saveBox("a", 1, 1, 1);
    IxrarexApplication app = AdminFrame.start();
    // Reads the hints only after the stats state reports that it is initialized.
    assertTrue(TestDB.await(() -> app.getStateManager().getState(StatsAppState.class).isInitialized()));
    List<CullHint> hints = app.enqueue(() -> {
      List<CullHint> list = new ArrayList<>();
      for (Spatial s : app.getGuiNode().getChildren()) {
        list.add(s.getCullHint());
      }
      return list;
    }).get(30, TimeUnit.SECONDS);
    // the frames per second, the statistics view and the dark boxes behind them
    assertEquals(Collections.nCopies(4, CullHint.Always), hints);
  }
}
