/*
 * Tests the furniture layout individual against the temporary database built by Furnishings. The
 * tests cover random layouts within a 6 x 4 space and a genome length of 2 to 4, cloning,
 * order-independent equality and hashing, cost and text output, and the weighted distance between
 * layouts. They also cover k-means clustering of a population, and phenotype generation that
 * places and turns each piece in metres, optionally with models loaded through a separate asset
 * manager.
 */
package ixrarex.ga;

import static ixrarex.ga.Furnishings.at;
import static ixrarex.ga.Furnishings.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.jme3.asset.DesktopAssetManager;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.texture.Texture;

import ixrarex.entities.Furniture;
import ixrarex.furndb.FurnDBManager;

import ga.core.GA;
import ga.core.individual.population.KMeansClusterPopulation;
import ga.core.validation.GAContext;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class LayoutTest {

  @BeforeClass
  public static void setUp() throws Exception {
    // The furniture is created once for the whole class.
    Furnishings.create();
  }

  static GAContext room() {
    GAContext context = new GAContext();
    // A 6 x 4 space allows x within ±3 and y within ±2, and each layout holds 2 to 4 pieces.
    context.put(GA.KEY_VALIDATION_SPACE, new PseudoSpace(6, 4));
    context.put(GA.KEY_GENOME_MIN_LENGTH, 2);
    context.put(GA.KEY_GENOME_MAX_LENGTH, 4);
    return context;
  }

  @Test
  public void randomLayoutsStayWithinTheGenomeBoundsAndTheRoom() {
    FurnLayoutIndividual ind = new FurnLayoutIndividual(room());
    for (int i = 0; i < 50; i++) {
      ind.initRandomly();
      assertTrue(ind.getFurnitures().size() >= 2 && ind.getFurnitures().size() <= 4);
      for (FurnEntry e : ind.getFurnitures()) {
        assertTrue(Math.abs(e.getVector().getX()) <= 3 && Math.abs(e.getVector().getY()) <= 2);
        assertTrue(e.getFurniture().getModel() != null);
      }
    }
    // A freshly randomised layout has not been evaluated.
    assertFalse(ind.isEvaluated());
  }

  @Test
  public void clonesEqualityTextAndCosts() {
    FurnLayoutIndividual ind = layout(at(Furnishings.chair, 100, -50, 1), at(Furnishings.lamp, 0, 0, 0));
    ind.setFitness(0.5);
    // The clone is equal but has its own id and no evaluation. Its entries are separate objects,
    // so moving the copy's piece leaves the original's x gene at 100.
    FurnLayoutIndividual copy = ind.clone();
    assertEquals(ind, copy);
    assertNotEquals(ind.getId(), copy.getId());
    assertFalse(copy.isEvaluated());
    copy.getFurnitures().get(0).setVector(new RoomVector(0, 0, 0));
    assertEquals(100, ind.getFurnitures().get(0).getVector().getXGene());

    FurnLayoutIndividual reversed = layout(at(Furnishings.lamp, 0, 0, 0), at(Furnishings.chair, 100, -50, 1));
    // Equality and hash ignore the order of pieces and a repeated identical entry, but a different
    // rotation step, 2 instead of 1, makes the layouts unequal.
    assertEquals(ind, reversed);
    assertEquals(ind.hashCode(), reversed.hashCode());
    assertNotEquals(ind, layout(at(Furnishings.lamp, 0, 0, 0), at(Furnishings.chair, 100, -50, 2)));
    FurnLayoutIndividual twice = layout(at(Furnishings.lamp, 0, 0, 0), at(Furnishings.chair, 100, -50, 1),
        at(Furnishings.lamp, 0, 0, 0));
    assertEquals(ind, twice);
    assertEquals(ind.hashCode(), twice.hashCode());
    // turning back from step 0 gives step 3
    assertEquals(new RoomVector(0, 0, 3), new RoomVector(0, 0, 0).getRotatedInstance(-1));

    // The chair's 100 plus the lamp's 50.5 gives 150.50, written with two decimals and the
    // currency.
    assertEquals("150.50 Euro", ind.getCostString());
    // The genotype string writes each entry as (id,x,y,rotation), while toString writes
    // id:(x,y,rotation) and ends with the fitness to two decimals.
    String genotype = "(" + Furnishings.chair.getId() + ",100,-50,1)";
    assertTrue(ind.getGenotypeString(), ind.getGenotypeString().contains(genotype));
    assertTrue(ind.toString(), ind.toString().contains(Furnishings.chair.getId() + ":(100,-50,1)"));
    assertTrue(ind.toString(), ind.toString().endsWith("Fitness: 0.50"));
  }

  @Test
  public void distanceIsSymmetricZeroForEqualLayoutsAndWeighted() {
    FurnLayoutIndividual a = layout(at(Furnishings.chair, 0, 0, 0), at(Furnishings.table, 200, 0, 0));
    FurnLayoutIndividual b = layout(at(Furnishings.lamp, 0, 0, 0), at(Furnishings.table, 200, 0, 0));
    FurnLayoutIndividual moved = layout(at(Furnishings.chair, 0, 300, 0), at(Furnishings.table, 200, 0, 1));
    assertEquals(0, a.distanceFrom(a.clone()), 0);
    // Distance is the same in both directions, here with one piece moved and another turned.
    assertEquals(a.distanceFrom(moved), moved.distanceFrom(a), 1e-9);
    // one piece differs in its furniture: a weight of 1 from each side, averaged
    assertEquals(1, a.distanceFrom(b), 1e-9);
    GAContext weights = new GAContext();
    weights.put(FurnGA.KEY_WEIGHT_ID, 10);
    a.setContext(weights);
    // Setting KEY_WEIGHT_ID to 10 in a's context scales that furniture mismatch to 10.
    assertEquals(10, a.distanceFrom(b), 1e-9);
    // A layout that lacks one of the pieces is also at a positive distance.
    assertTrue(a.distanceFrom(layout(at(Furnishings.chair, 0, 0, 0))) > 0);
  }

  @Test
  public void layoutsCluster() {
    KMeansClusterPopulation<FurnLayoutIndividual> pop = new KMeansClusterPopulation<>(FurnLayoutIndividual::new, 12, 3);
    pop.initRandomly(null, room());
    assertEquals(3, pop.getUnevaluatedIndividuals().size());
    for (FurnLayoutIndividual centre : pop.getUnevaluatedIndividuals()) {
      // Each unevaluated individual is checked by identity, so it must be the very object held in
      // the population.
      assertTrue(pop.getIndividuals().stream().anyMatch(i -> i == centre));
    }
  }

  @Test
  public void phenotypePlacesAndTurnsEachPieceInModelsOfTheGivenAssetManager() throws Exception {
    Furniture table = new Furniture("table", (Node) FurnDBManager.getInstance().getAssetManager().loadModel("models/table.mesh.xml"));
    table.setImage(new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB));
    // The table is saved with a folder so that its texture is stored, then read back by id.
    FurnDBManager.getInstance().saveFurniture(table, false, new File("src/assets"));
    table = FurnDBManager.getInstance().getFurniture(table.getId());
    // The table at (150, -50) cm with step 1 should sit at (1.5, 0, -0.5) m with a quarter turn
    // about y. The lamp at (0, 20) sits at (0, 0, 0.2), so the second gene maps to z.
    FurnLayoutIndividual ind = layout(at(table, 150, -50, 1), at(Furnishings.lamp, 0, 20, 0));
    FurnLayoutPhenotypeGenerator own = new FurnLayoutPhenotypeGenerator();
    own.setAssetManager(new DesktopAssetManager(true));
    // The default generator and the one with its own asset manager must give the same placement.
    for (FurnLayoutPhenotypeGenerator generator : List.of(new FurnLayoutPhenotypeGenerator(), own)) {
      Node n = generator.createPhenotype(ind);
      assertEquals(2, n.getQuantity());
      Spatial first = n.getChild(0);
      assertEquals(new Vector3f(1.5f, 0, -0.5f), first.getLocalTranslation());
      assertTrue(new Quaternion().fromAngleAxis(FastMath.HALF_PI, Vector3f.UNIT_Y).isSimilar(first.getLocalRotation(), 1e-5f));
      assertEquals(new Vector3f(0, 0, 0.2f), n.getChild(1).getLocalTranslation());
    }

    // the given asset manager's pieces share no material definition, mesh or texture with the stored model
    Geometry stored = table.getModel().descendantMatches(Geometry.class).get(0);
    Geometry mine = own.createPhenotype(ind).descendantMatches(Geometry.class).get(0);
    assertNotSame(stored.getMaterial().getMaterialDef(), mine.getMaterial().getMaterialDef());
    assertNotSame(stored.getMesh(), mine.getMesh());
    Texture storedTexture = stored.getMaterial().getTextureParam("DiffuseMap").getTextureValue();
    Texture myTexture = mine.getMaterial().getTextureParam("DiffuseMap").getTextureValue();
    // The texture keys match, but the images are separate objects, so the texture was loaded again
    // through the given asset manager.
    assertEquals(storedTexture.getKey(), myTexture.getKey());
    assertNotSame(storedTexture.getImage(), myTexture.getImage());
  }
}
