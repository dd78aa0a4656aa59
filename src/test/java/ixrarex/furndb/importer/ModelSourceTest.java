/*
 * Checks the model sources the importer steps through. The database source returns stored
 * furniture in order and wraps around at both ends. Each file-based source, after seek to a model
 * it gave, continues with the model that had followed that one.
 */
package ixrarex.furndb.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ixrarex.entities.Furniture;
import ixrarex.furndb.TestDB;
import ixrarex.util.FileUtils;

import java.io.File;
import java.util.List;

import org.junit.Test;

public class ModelSourceTest {

  @Test
  public void storedModelsAreSteppedWithWrapAround() throws Exception {
    TestDB.useTempDb();
    // With an empty database, next gives null.
    assertNull(new DBModelSource().next());

    Furniture a = TestDB.saveBox("a", 1, 1, 1);
    Furniture b = TestDB.saveBox("b", 1, 1, 1);
    Furniture c = TestDB.saveBox("c", 1, 1, 1);
    DBModelSource source = new DBModelSource();
    assertEquals(3, source.getSize());
    // The first next gives a, previous from a wraps to c, and next wraps back to a.
    assertEquals(a, source.next());
    assertEquals(c, source.previous());
    assertEquals(a, source.next());
    // After seeking to b, next continues with the piece after b.
    source.seek(b);
    assertEquals(c, source.next());
    // Past c the source wraps to a, which is compared by name.
    assertEquals("a", source.next().getName());
  }

  @Test
  public void fileSourcesSeekTheModelTheyGave() {
    List<File> files = FileUtils.getFiles(new File("src/assets/models"), ".*\\.mesh\\.xml");
    for (IModelSource source : List.of(new FilePathModelSource("models/"), new FileModelSource("src/assets/models/", files))) {
      Furniture first = source.next();
      Furniture second = source.next();
      source.next();
      // Seeking to the first model makes next return the second again.
      source.seek(first);
      assertEquals(second.getName(), source.next().getName());
    }
  }
}
