/*
 * Runs the furniture importer, which starts its own jME context, against a temporary database, and
 * treats the end of the "jME3 Main" thread as the end of an import. It checks that a folder with
 * no models ends at once, and that the sample folder yields cabinet, chair and table, each with a
 * date, a model and a 200 x 150 thumbnail. It also checks that a file list with unloadable entries
 * still stores the loadable file and calls the completion callback.
 */
package ixrarex.furndb.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ixrarex.entities.Furniture;
import ixrarex.furndb.FurnDBManager;
import ixrarex.furndb.TestDB;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Renders offscreen: needs a display (xvfb-run). */
public class ImporterTest {

  static boolean jmeRunning() {
    // True while a live thread named "jME3 Main" exists.
    return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("jME3 Main") && t.isAlive());
  }

  @Test
  public void importerStoresTheSampleModelsWithThumbnailsAndEnds() throws Exception {
    TestDB.useTempDb();
    FurnDBImporter importer = new FurnDBImporter();
    // With this exit mode the importer closes its jME context when it ends, which lets jmeRunning
    // detect completion.
    importer.setExitMode(FurnDBImporter.ExitMode.EXIT_JME_CONTEXT);
    importer.importModelsFromPath("nomodels/");
    assertTrue("a folder with no models ends at once", TestDB.await(() -> !jmeRunning()));

    importer = new FurnDBImporter();
    importer.setExitMode(FurnDBImporter.ExitMode.EXIT_JME_CONTEXT);
    importer.importModelsFromPath("models/");
    assertTrue(TestDB.await(() -> !jmeRunning()));

    Set<String> names = new TreeSet<>();
    for (Long id : FurnDBManager.getInstance().getFurnitureIds()) {
      Furniture f = FurnDBManager.getInstance().getFurniture(id);
      names.add(f.getName());
      assertNotNull(f.getDate());
      assertNotNull(f.getModel());
      BufferedImage thumb = f.getImage();
      assertEquals(200, thumb.getWidth());
      assertEquals(150, thumb.getHeight());
      if (f.getName().equals("table")) {
        assertEquals(1.6f, f.getMetaData().getDimension().x, 1e-4);
        // the brown table is red, not blue, in the middle of its thumbnail
        Color c = new Color(thumb.getRGB(100, 75));
        assertTrue(c.toString(), c.getRed() > c.getBlue() + 30);
      }
    }
    assertEquals(Set.of("cabinet", "chair", "table"), names);

    // files that fail to load are passed over, and the import still ends
    importer = new FurnDBImporter();
    importer.setExitMode(FurnDBImporter.ExitMode.EXIT_JME_CONTEXT);
    CountDownLatch done = new CountDownLatch(1);
    importer.importModelsFromFiles("src/assets/models/", List.of(new File("src/assets/models/none.mesh.xml"),
        new File("src/assets/models/chair.mesh.xml"), new File("src/assets/models/gone.mesh.xml")), done::countDown);
    // The callback passed to importModelsFromFiles releases the latch, and the wait gives up after
    // 60 seconds.
    assertTrue(done.await(60, TimeUnit.SECONDS));
    // Four records: the three from the folder plus the chair imported a second time from the list.
    assertEquals(4, FurnDBManager.getInstance().getFurnitureIds().size());
  }
}
