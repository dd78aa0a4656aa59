/*
 * Runs the singleton furniture database against a temporary file. One furniture listener and one
 * tag listener store each event in a shared map under a key such as "updated <id>", "ids",
 * "deleted <id>" or "tags <type>". Events arrive on other threads, so hear waits for a key and
 * then removes it, and search starts an id query and reads the ids the listener received. The
 * tests cover saving, merging, reading and deleting furniture with its texture, storing and
 * assigning tags, and text search by name, description, tags or all.
 */
package ixrarex.furndb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jme3.material.Material;
import com.jme3.scene.Node;
import com.jme3.texture.Texture;
import com.jme3.math.ColorRGBA;
import com.jme3.texture.image.ImageRaster;

import ixrarex.entities.Furniture;
import ixrarex.entities.Tag;
import ixrarex.entities.TagType;
import ixrarex.util.IOUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.BeforeClass;
import org.junit.Test;

public class FurnDBManagerTest {
  static final FurnDBManager DB = FurnDBManager.getInstance();
  /** What the listeners heard last. */
  static final Map<String, Object> heard = new ConcurrentHashMap<>();

  @BeforeClass
  public static void setUp() throws Exception {
    // The temporary database is set before the listeners are added, so every test in the class
    // works on the new file.
    TestDB.useTempDb();
    DB.addFurnitureUpdateListener(new FurnitureUpdateListener() {
      @Override public void furnitureUpdated(Long id, Furniture furniture) { heard.put("updated " + id, furniture); }
      @Override public void furnitureIdsUpdated(List<Long> ids) { heard.put("ids", ids); }
      @Override public void furnitureDeleted(Long id) { heard.put("deleted " + id, id); }
    });
    // The key includes the tag type, so a query for all types is heard as "tags null".
    DB.addTagUpdateListener((type, tags) -> heard.put("tags " + type, tags));
  }

  static Object hear(String key) throws Exception {
    // Fails with the key as its message when the event does not arrive within TestDB.await's
    // limit. Removing the key lets a later event with the same key be awaited again.
    assertTrue(key, TestDB.await(() -> heard.containsKey(key)));
    return heard.remove(key);
  }

  @SuppressWarnings("unchecked")
  static List<Long> search(SearchType type, String text, boolean equals) throws Exception {
    DB.updateIdsByString(type, text, equals);
    // The listener's list is copied before sorting so that it is left unchanged, and sorting makes
    // the comparison independent of order.
    List<Long> ids = new ArrayList<>((List<Long>) hear("ids"));
    Collections.sort(ids);
    return ids;
  }

  @Test
  public void furnitureIsSavedMergedReadAndDeletedWithItsStoredTexture() throws Exception {
    Node model = (Node) DB.getAssetManager().loadModel("models/table.mesh.xml");
    Furniture f = new Furniture("table", model);
    f.setImage(new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB));
    // Saving with a folder assigns the id that is read next.
    DB.saveFurniture(f, false, new File("src/assets"));
    long id = f.getId();
    assertTrue(DB.getFurnitureIds().contains(id));
    assertNotNull(hear("updated " + id));
    // The cache is filled apart from this thread, so the test waits for it.
    assertTrue(TestDB.await(() -> FurnCache.getInstance().getFurniture(id) != null));

    Furniture read = DB.getFurniture(id);
    assertEquals("table", read.getName());
    // The stored table model's dimensions read back as 1.6 x 0.75 x 0.9.
    assertEquals(1.6f, read.getMetaData().getDimension().x, 1e-4);
    assertEquals(0.75f, read.getMetaData().getDimension().y, 1e-4);
    assertEquals(0.9f, read.getMetaData().getDimension().z, 1e-4);
    assertNotNull(read.getDate());
    Material mat = IOUtils.getMaterials(read.getModel()).get(0);
    Texture tex = null;
    for (com.jme3.material.MatParam p : mat.getParams()) {
      // Keeps the last material parameter that holds a texture.
      tex = p.getValue() instanceof Texture ? (Texture) p.getValue() : tex;
    }
    assertTrue(tex.getKey().getName(), tex.getKey().getName().matches("db://\\d+\\.png"));
    ColorRGBA texel = ImageRaster.create(tex.getImage()).getPixel(0, 0);
    assertEquals("a brown texel", List.of(150, 90, 40), List.of(Math.round(texel.r * 255), Math.round(texel.g * 255),
        Math.round(texel.b * 255)));

    read.getMetaData().setDescription("Oak");
    // Saving with true merges the changed description into the existing record.
    DB.saveFurniture(read, true);
    assertEquals("Oak", DB.getFurniture(id).getMetaData().getDescription());

    // Deleting removes the furniture from reads and from the id list, fires the deleted event and,
    // after a while, drops it from the cache.
    DB.deleteFurniture(id);
    assertNull(DB.getFurniture(id));
    assertFalse(DB.getFurnitureIds().contains(id));
    hear("deleted " + id);
    assertTrue(TestDB.await(() -> FurnCache.getInstance().getFurniture(id) == null));

    // saved with no folder, the texture is read through the asset manager
    DB.getAssetManager().clearCache();
    Furniture copy = new Furniture("table", (Node) DB.getAssetManager().loadModel("models/table.mesh.xml"));
    copy.setImage(f.getImage());
    DB.saveFurniture(copy, false);
    // The copy is stored and listed, then deleted so that it does not appear in the other tests'
    // id lists.
    assertTrue(DB.getFurnitureIds().contains(copy.getId()));
    DB.deleteFurniture(copy.getId());
  }

  @Test
  @SuppressWarnings("unchecked")
  public void tagsAreSavedListedSetAddedAndDeleted() throws Exception {
    // Stores a box of 1 x 2 x 0.4 metres.
    Furniture f = TestDB.saveBox("shelf", 1, 2, 0.4f);
    Tag kitchen = new Tag(TagType.Room, "Kitchen");
    Tag storage = new Tag(TagType.Category, "Storage");
    DB.saveTag(kitchen);
    DB.saveTag(storage);
    // Passing null lists every tag, here the two just saved.
    DB.updateTags(null);
    assertEquals(2, ((List<Tag>) hear("tags null")).size());
    DB.updateTags(TagType.Room);
    assertEquals(List.of(kitchen), hear("tags Room"));

    // Setting replaces the tags and adding merges into them, so the shelf ends up with both tags.
    DB.setFurnitureTags(f, new TreeSet<>(Set.of(kitchen)));
    DB.addFurnitureTags(f, new TreeSet<>(Set.of(storage)));
    assertEquals(Set.of(kitchen, storage), DB.getFurniture(f.getId()).getMetaData().getTags());

    // Clears any earlier update event, so the next hear returns the one caused by deleting the
    // tag.
    heard.remove("updated " + f.getId());
    // Deleting a tag fires an update for the furniture that held it, and the refreshed copy no
    // longer carries that tag.
    DB.deleteTag(DB.getFurniture(f.getId()).getMetaData().getTags().stream().filter(kitchen::equals).findFirst().get());
    Furniture refreshed = (Furniture) hear("updated " + f.getId());
    assertEquals(Set.of(storage), refreshed.getMetaData().getTags());
    DB.updateTags(null);
    assertEquals(List.of(storage), hear("tags null"));
  }

  @Test
  public void searchByNameDescriptionTagsOrAll() throws Exception {
    Furniture table = TestDB.saveBox("Oak Table", 1, 1, 1);
    Furniture chair = TestDB.saveBox("chair", 1, 1, 1);
    Tag tag = new Tag(TagType.Room, "Diner");
    DB.saveTag(tag);
    DB.setFurnitureTags(table, new TreeSet<>(Set.of(tag)));
    chair.getMetaData().setDescription("Wooden seat");
    DB.saveFurniture(chair, true);
    List<Long> tableId = List.of(table.getId());
    List<Long> chairId = List.of(chair.getId());

    // A non-exact name search matches part of the name regardless of case. An exact search needs
    // the whole name, regardless of case, so "oak" alone finds nothing.
    assertEquals(tableId, search(SearchType.NAME, "TABLE", false));
    assertEquals(tableId, search(SearchType.NAME, "oak table", true));
    assertEquals(List.of(), search(SearchType.NAME, "oak", true));
    // "wood" matches "Wooden seat" in the description regardless of case.
    assertEquals(chairId, search(SearchType.DESCRIPTION, "wood", false));
    assertEquals(tableId, search(SearchType.TAGS, "din", false));
    // ALL finds the untagged chair by its description and the table by its tag
    List<Long> both = new ArrayList<>(List.of(table.getId(), chair.getId()));
    Collections.sort(both);
    assertEquals(both, search(SearchType.ALL, "d", false));
    // A text found in no name, description or tag gives an empty list.
    assertEquals(List.of(), search(SearchType.ALL, "sofa", false));
  }
}
