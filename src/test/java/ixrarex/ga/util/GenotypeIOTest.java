/*
 * Checks that FurnLayoutIOUtil's genotype text parses back into an equal layout, and that bad text
 * or an unknown piece id is refused without changing the target. It also saves and loads a layout
 * through real file choosers. For that, each chooser is opened on the event thread with
 * invokeLater, and choose() finds it from the test thread and approves a temp file.
 */
package ixrarex.ga.util;

import static ixrarex.ga.Furnishings.at;
import static ixrarex.ga.Furnishings.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ixrarex.ga.FurnLayoutIndividual;
import ixrarex.ga.Furnishings;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class GenotypeIOTest {

  @BeforeClass
  public static void setUp() throws Exception {
    Furnishings.create();
  }

  @Test
  public void genotypeStringParsesBackIntoTheSameLayout() {
    FurnLayoutIndividual ind = layout(at(Furnishings.chair, 120, -30, 3), at(Furnishings.lamp, -5, 0, 0));
    FurnLayoutIndividual parsed = new FurnLayoutIndividual();
    assertTrue(FurnLayoutIOUtil.parse(parsed, ind.getGenotypeString()));
    assertEquals(ind, parsed);
    assertTrue(FurnLayoutIOUtil.parse(parsed, " { } "));
    assertEquals(0, parsed.getFurnitures().size());
  }

  @Test
  public void badTextOrAnUnknownIdLeavesTheLayout() {
    FurnLayoutIndividual ind = layout(at(Furnishings.chair, 120, -30, 3));
    FurnLayoutIndividual copy = ind.clone();
    // The inputs are an entry with three numbers, an entry without braces, plain words, and a list
    // whose second entry has id 99999. Each must fail and leave ind equal to its clone, even when
    // an earlier entry is good.
    for (String text : new String[] { "{(1,2,3)}", "(" + Furnishings.lamp.getId() + ",1,2,3)", "hello",
        "{(" + Furnishings.lamp.getId() + ",1,2,3),(99999,0,0,0)}" }) {
      assertFalse(text, FurnLayoutIOUtil.parse(ind, text));
      assertEquals(copy, ind);
    }
  }

  /** Approves the file in the next file chooser that opens (needs a display). */
  static void choose(File file) throws Exception {
    // Polls up to 200 times, 50 ms apart, for about ten seconds. The selection and approval run on
    // the event thread through invokeAndWait.
    for (int i = 0; i < 200; i++) {
      for (Window w : Window.getWindows()) {
        JFileChooser fc = w.isShowing() ? find(w) : null;
        if (fc != null) {
          SwingUtilities.invokeAndWait(() -> {
            fc.setSelectedFile(file);
            fc.approveSelection();
          });
          return;
        }
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no file chooser");
  }

  /**
   * Searches depth first through nested containers and returns the first JFileChooser, or null if
   * there is none.
   */
  static JFileChooser find(Container c) {
    for (Component child : c.getComponents()) {
      JFileChooser fc = child instanceof JFileChooser ? (JFileChooser) child
          : child instanceof Container ? find((Container) child) : null;
      if (fc != null) {
        return fc;
      }
    }
    return null;
  }

  @Test
  public void savedGenotypeLoadsIntoTheGivenLayout() throws Exception {
    File file = File.createTempFile("genotype", ".txt");
    file.deleteOnExit();
    FurnLayoutIndividual ind = layout(at(Furnishings.table, 0, 0, 1), at(Furnishings.chair2, 200, 100, 0));
    CompletableFuture<Boolean> saved = new CompletableFuture<>();
    // The save is posted with invokeLater so the test thread stays free to find and approve the
    // chooser it opens. The future carries back its boolean result.
    SwingUtilities.invokeLater(() -> saved.complete(FurnLayoutIOUtil.saveGenotype(null, ind)));
    choose(file);
    assertTrue(saved.get(10, TimeUnit.SECONDS));

    FurnLayoutIndividual target = new FurnLayoutIndividual();
    CompletableFuture<FurnLayoutIndividual> loaded = new CompletableFuture<>();
    SwingUtilities.invokeLater(() -> loaded.complete(FurnLayoutIOUtil.loadGenotype(null, target)));
    choose(file);
    // loadGenotype must return the same target object it was given, now equal to ind, with its
    // pieces' models loaded.
    assertSame(target, loaded.get(10, TimeUnit.SECONDS));
    assertEquals(ind, target);
    assertNotNull(target.getFurnitures().get(0).getFurniture().getModel());
  }
}
