/*
 * Checks the layout rules, the similarity lookup in FurnitureUtil, and the crossover and mutation
 * operators against the fixed pieces that Furnishings.create sets up. One static GAContext holds a
 * 6 by 4 validation space, and one RuleValidator holds the intersection and room-containment
 * rules. Both are filled once before any test runs. valid() builds a layout from entries and runs
 * that validator in that context. The operator tests also pass ROOM as their context, except the
 * genome-length checks, which build their own context with only length bounds.
 */
package ixrarex.ga;

import static ixrarex.ga.Furnishings.at;
import static ixrarex.ga.Furnishings.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import ixrarex.entities.Furniture;
import ixrarex.ga.operators.FurnLayoutMutationOp;
import ixrarex.ga.operators.OnePointCrossoverOp;
import ixrarex.ga.operators.RealMutationOp;
import ixrarex.ga.rules.FurnitureIntersectionRule;
import ixrarex.ga.rules.RoomContainsRule;
import ixrarex.ga.util.FurnitureUtil;

import ga.core.GA;
import ga.core.individual.IndividualList;
import ga.core.validation.GAContext;
import ga.core.validation.RuleValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

public class RulesOperatorsTest {
  /**
   * Shared by every test and filled only in setUp, so tests must not put other keys into it.
   */
  static final GAContext ROOM = new GAContext();
  static final RuleValidator<FurnLayoutIndividual> VALIDATOR = new RuleValidator<>();

  @BeforeClass
  public static void setUp() throws Exception {
    // Runs before anything else in the class, since every test builds its layouts from
    // Furnishings' pieces.
    Furnishings.create();
    // This 6 by 4 space gives the bounds of -3 to 3 and -2 to 2 that everyPieceLiesInsideTheRoom
    // relies on.
    ROOM.put(GA.KEY_VALIDATION_SPACE, new PseudoSpace(6, 4));
    VALIDATOR.addRule(new FurnitureIntersectionRule());
    VALIDATOR.addRule(new RoomContainsRule());
  }

  /**
   * True only when both rules accept the layout built from the entries, checked against ROOM.
   */
  static boolean valid(FurnEntry... entries) {
    return VALIDATOR.isValid(layout(entries), ROOM);
  }

  @Test
  public void piecesMayTouchButNotOverlap() {
    // every piece is 2 m by 1 m: x from -1 to 1, y from -0.5 to 0.5 at the centre
    FurnEntry a = at(Furnishings.table, 0, 0, 0);
    // Offsets are in centimetres here. At y 100 the chair spans 0.5 to 1.5 m, so it only touches
    // the table's edge at 0.5. At 99 the two overlap by 1 cm.
    assertTrue(valid(a, at(Furnishings.chair, 0, 100, 0)));
    assertFalse(valid(a, at(Furnishings.chair, 0, 99, 0)));
    // turned by one step the chair is 1 m by 2 m
    assertTrue(valid(a, at(Furnishings.chair, 150, 0, 1)));
    // At x 150, rotations 0 and 2 leave the chair 2 m wide, so it spans x 0.5 to 2.5 and overlaps
    // the table by 0.5 m. Rotation 1 makes it span 1.0 to 2.0, which only touches the table.
    assertFalse(valid(a, at(Furnishings.chair, 150, 0, 0)));
    assertFalse(valid(a, at(Furnishings.chair, 150, 0, 2)));
  }

  @Test
  public void everyPieceLiesInsideTheRoom() {
    // the room is 6 m by 4 m: x from -3 to 3, y from -2 to 2
    assertTrue(valid(at(Furnishings.lamp, 200, 150, 0)));
    // At x 200 the lamp spans x 1 to 3 and sits exactly in the corner. At 201 it reaches 3.01,
    // which is outside.
    assertFalse(valid(at(Furnishings.lamp, 201, 0, 0)));
    // When turned, the lamp is 1 m wide: at x 250 it spans 2.0 to 3.0 and fits. At y 160 it spans
    // 0.6 to 2.6 and crosses the wall at 2.
    assertTrue(valid(at(Furnishings.lamp, 250, 0, 1)));
    assertFalse(valid(at(Furnishings.lamp, 0, 160, 1)));
    // The test expects a full matching degree of 1 from a context with no validation space, even
    // for a piece 50 m away.
    assertTrue(new RoomContainsRule().matchingDegree(layout(at(Furnishings.lamp, 5000, 0, 0)), new GAContext()) == 1f);
  }

  @Test
  public void similarityFollowsSharedTagsByRanking() {
    // Distance n is expected to pick the n-th ranked other piece: chair2 first, table second,
    // otherChair third, and lamp at distance 9.
    assertEquals(Furnishings.chair2, FurnitureUtil.getOtherFurnitureBySimilarityDistance(Furnishings.chair, 1));
    assertEquals(Furnishings.table, FurnitureUtil.getOtherFurnitureBySimilarityDistance(Furnishings.chair, 2));
    assertEquals(Furnishings.otherChair, FurnitureUtil.getOtherFurnitureBySimilarityDistance(Furnishings.chair, 3));
    assertEquals(Furnishings.lamp, FurnitureUtil.getOtherFurnitureBySimilarityDistance(Furnishings.chair, 9));
    Set<Furniture> similar = Set.of(Furnishings.chair2, Furnishings.table, Furnishings.otherChair);
    // The roulette is random, so it is sampled 50 times. For chair it must only land on the three
    // top-ranked pieces, and for lamp it must never return lamp itself.
    for (int i = 0; i < 50; i++) {
      assertTrue(similar.contains(FurnitureUtil.getOtherFurnitureBySimilarityRoulette(Furnishings.chair)));
      assertTrue(FurnitureUtil.getOtherFurnitureBySimilarityRoulette(Furnishings.lamp) != Furnishings.lamp);
    }
  }

  @Test
  public void crossoverSwapsTheHeadsOfClonedParents() {
    // p1 has two genes and p2 has three. The asserts fit a cut after the first gene: child 0 is
    // lamp then table, and child 1 is chair, chair2, otherChair.
    FurnLayoutIndividual p1 = layout(at(Furnishings.chair, 0, 0, 0), at(Furnishings.table, 100, 0, 0));
    FurnLayoutIndividual p2 = layout(at(Furnishings.lamp, 10, 10, 1), at(Furnishings.chair2, 50, 50, 2),
        at(Furnishings.otherChair, -50, 0, 3));
    List<FurnEntry> before = new ArrayList<>(p1.getFurnitures());
    IndividualList<FurnLayoutIndividual> children = new OnePointCrossoverOp(100).crossover(p1, p2, ROOM);
    assertEquals(before, p1.getFurnitures());
    assertNotSame(p1, children.get(0));
    assertEquals(2, children.get(0).getFurnitures().size());
    assertEquals(3, children.get(1).getFurnitures().size());
    assertEquals(Furnishings.lamp, children.get(0).getFurnitures().get(0).getFurniture());
    assertEquals(Furnishings.chair, children.get(1).getFurnitures().get(0).getFurniture());
    assertEquals(Furnishings.otherChair, children.get(1).getFurnitures().get(2).getFurniture());
  }

  @Test
  public void mutationsStayWithinTheGenomeBoundsAndSwapForSimilarPieces() {
    // This context holds only the genome length bounds, 2 to 3, with no validation space.
    GAContext bounds = new GAContext();
    bounds.put(GA.KEY_GENOME_MIN_LENGTH, 2);
    bounds.put(GA.KEY_GENOME_MAX_LENGTH, 3);
    FurnLayoutIndividual three = layout(at(Furnishings.lamp, 0, 0, 0), at(Furnishings.lamp, 0, 0, 0),
        at(Furnishings.lamp, 0, 0, 0));
    FurnLayoutIndividual two = layout(at(Furnishings.lamp, 0, 0, 0), at(Furnishings.lamp, 0, 0, 0));
    for (int i = 0; i < 20; i++) {
      // These are repeated 20 times because mutation is random. Growing a genome already at the
      // maximum of 3 must keep 3 genes, and shrinking one at the minimum of 2 must keep 2.
      assertEquals(3, new RealMutationOp(0, 100, 0).mutate(three, bounds).getFurnitures().size());
      assertEquals(2, new RealMutationOp(0, 0, 100).mutate(two, bounds).getFurnitures().size());
    }
    // Below the maximum the same growing mutation is expected to add a gene, taking 2 to 3.
    assertEquals(3, new RealMutationOp(0, 100, 0).mutate(two, bounds).getFurnitures().size());

    // with an id weight of 1 each piece becomes the most similar other one
    FurnLayoutIndividual mutated = new RealMutationOp(100, 1, 40, 2, 0, 0).mutate(layout(at(Furnishings.chair, 0, 0, 0)), ROOM);
    // chair2 is the piece ranked first for chair in similarityFollowsSharedTagsByRanking.
    assertEquals(Furnishings.chair2, mutated.getFurnitures().get(0).getFurniture());

    FurnLayoutIndividual original = layout(at(Furnishings.chair, 0, 0, 0));
    Set<Furniture> allowed = Set.of(Furnishings.chair, Furnishings.chair2, Furnishings.table, Furnishings.otherChair);
    for (int i = 0; i < 30; i++) {
      FurnLayoutIndividual m = new FurnLayoutMutationOp(100).mutate(original, ROOM);
      assertNotSame(original, m);
      assertTrue(allowed.contains(m.getFurnitures().get(0).getFurniture()));
    }
    assertEquals(Furnishings.chair, original.getFurnitures().get(0).getFurniture());
  }
}
