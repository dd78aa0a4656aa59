package ixrarex.furndb;

import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.shape.Box;

import ixrarex.entities.Furniture;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** Points the furniture database at a new temporary file and makes furniture for tests. */
public final class TestDB {

  private TestDB() {
  }

  public static File useTempDb() throws Exception {
    File dir = Files.createTempDirectory("furndb").toFile();
    // A file in a new temporary directory, so each call starts from an empty database.
    FurnDBManager.getInstance().setCustomFilename(new File(dir, "test").getAbsolutePath());
    return dir;
  }

  /** A stored box of w x h x l metres. */
  public static Furniture saveBox(String name, float w, float h, float l) {
    // Box takes half extents, so halving gives a box of w x h x l.
    Geometry g = new Geometry(name, new Box(w / 2, h / 2, l / 2));
    // Raised by half its height, so the box stands on y = 0.
    g.setLocalTranslation(0, h / 2, 0);
    Material mat = new Material(FurnDBManager.getInstance().getAssetManager(), "Common/MatDefs/Misc/Unshaded.j3md");
    mat.setColor("Color", ColorRGBA.Gray);
    g.setMaterial(mat);
    Node n = new Node(name);
    n.attachChild(g);
    Furniture f = new Furniture(name, n);
    f.setImage(new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB));
    // false stores it as a new record, and the record's id is set on f.
    FurnDBManager.getInstance().saveFurniture(f, false);
    return f;
  }

  /** Waits up to thirty seconds for the condition, which listeners on other threads make true. */
  public static boolean await(Callable<Boolean> condition) throws Exception {
    // 600 checks 50 ms apart make 30 seconds; the condition is checked once more after the last
    // sleep.
    for (int i = 0; i < 600 && !condition.call(); i++) {
      Thread.sleep(50);
    }
    return condition.call();
  }
}
