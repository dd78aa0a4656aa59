package ixrarex.ga;

import ixrarex.entities.Furniture;
import ixrarex.entities.Tag;
import ixrarex.entities.TagType;
import ixrarex.furndb.FurnCache;
import ixrarex.furndb.FurnDBManager;
import ixrarex.furndb.TestDB;

import java.util.Set;
import java.util.TreeSet;

/**
 * A temporary furniture database for the layout tests: a kitchen chair and a second kitchen chair
 * (both Room Kitchen and Category Chair), a kitchen table (Room Kitchen only), a chair of another
 * room (Category Chair only) and a lamp without tags. Every piece is 2 m wide (x) and 1 m long (z).
 */
public final class Furnishings {
  /**
   * Set by create; null until it runs.
   */
  public static Furniture chair, chair2, table, otherChair, lamp;

  private Furnishings() {
  }

  public static void create() throws Exception {
    TestDB.useTempDb();
    FurnDBManager db = FurnDBManager.getInstance();
    Tag kitchen = new Tag(TagType.Room, "Kitchen");
    Tag chairs = new Tag(TagType.Category, "Chair");
    db.saveTag(kitchen);
    db.saveTag(chairs);
    chair = piece("chair", 100, kitchen, chairs);
    chair2 = piece("chair2", 80, kitchen, chairs);
    table = piece("table", 300, kitchen);
    otherChair = piece("otherChair", 60, chairs);
    // 50.5, so the chair and the lamp together cost 150.50.
    lamp = piece("lamp", 50.5);
    // The cache is made only after every piece has been stored.
    FurnCache.getInstance();
  }

  private static Furniture piece(String name, double price, Tag... tags) {
    // 2 wide in x, 1 high and 1 long.
    Furniture f = TestDB.saveBox(name, 2, 1, 1);
    f.getMetaData().setPrice(price);
    f.getMetaData().setTags(new TreeSet<>(Set.of(tags)));
    FurnDBManager.getInstance().saveFurniture(f, true);
    // Read back, so tests use the stored piece with its id, price and tags.
    return FurnDBManager.getInstance().getFurniture(f.getId());
  }

  public static FurnLayoutIndividual layout(FurnEntry... entries) {
    FurnLayoutIndividual ind = new FurnLayoutIndividual();
    for (FurnEntry e : entries) {
      ind.getFurnitures().add(e);
    }
    return ind;
  }

  /** An entry at x, y in centimetres. */
  public static FurnEntry at(Furniture f, int x, int y, int rotationSteps) {
    // Each rotation step is a quarter turn about y; step 1 becomes HALF_PI in the phenotype.
    return new FurnEntry(new RoomVector(x, y, rotationSteps), f);
  }
}
