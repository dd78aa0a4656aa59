/*
 * Tests tournament selection, insertion into a population, and rule-based validation. Draws are
 * scripted so the tournament's outcome is known in advance. Each rule type is checked right at its
 * threshold and just below it.
 */
package ga.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import ga.core.individual.IndividualList;
import ga.core.individual.population.ArrayListPopulation;
import ga.core.selection.TournamentSelector;
import ga.core.validation.GAContext;
import ga.core.validation.IValidationRule;
import ga.core.validation.RuleValidator;

import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class SelectionValidationTest {

  /** A population that hands out the given individuals in turn when asked for one to select. */
  static ArrayListPopulation<Num> scripted(Num... draws) {
    Iterator<Num> it = List.of(draws).iterator();
    ArrayListPopulation<Num> pop = new ArrayListPopulation<Num>(Num.FACTORY, 0) {
      @Override
      public Num getRandomIndividualForSelection() {
        return it.next();
      }
    };
    // The same objects are also added as members, so the population holds exactly the scripted
    // draws.
    pop.addIndividuals(draws);
    return pop;
  }

  @Test
  public void tournamentReturnsClonesOfTheTwoFittestEvaluatedDraws() {
    Num a = Num.evaluated(1);
    Num b = Num.evaluated(5);
    Num c = Num.evaluated(3);
    Num d = Num.evaluated(4);
    // The draws include the unrated Num(99), which is expected never to be chosen.
    IndividualList<Num> selected = new TournamentSelector<Num>(3).select(scripted(a, new Num(99), b, c, d));
    assertEquals(2, selected.size());
    assertEquals(d, selected.get(0));
    assertEquals(b, selected.get(1));
    // The results equal d and b in value but are distinct objects, so the selector returns copies.
    assertNotSame(d, selected.get(0));
    assertNotSame(b, selected.get(1));
  }

  @Test(expected = RuntimeException.class)
  public void tournamentLargerThanThePopulationThrows() {
    // Two members cannot fill a tournament of 3, and the test expects a runtime exception.
    new TournamentSelector<Num>(3).select(scripted(Num.evaluated(1), Num.evaluated(2)));
  }

  @Test
  public void insertReplacesTheTwoUnfittestOrAdds() {
    TournamentSelector<Num> selector = new TournamentSelector<>(3);
    ArrayListPopulation<Num> pop = new ArrayListPopulation<>(Num.FACTORY, 0);
    pop.addIndividuals(Num.evaluated(5), Num.evaluated(1), Num.evaluated(7), Num.evaluated(2));
    // The children 10 and 11 are expected to displace the two lowest members, 1 and 2, leaving 5,
    // 7, 10 and 11.
    selector.insert(Num.list(new Num(10), new Num(11)), pop, false);
    assertEquals(4, pop.size());
    assertFalse(pop.getIndividuals().contains(new Num(1)));
    assertFalse(pop.getIndividuals().contains(new Num(2)));
    assertTrue(pop.getIndividuals().containsAll(Num.list(new Num(5), new Num(7), new Num(10), new Num(11))));

    selector.setReplaceOldOnInsert(false);
    selector.insert(Num.list(new Num(20), new Num(21)), pop, false);
    // With replacement off, the two children are added, and 4 members become 6.
    assertEquals(6, pop.size());
  }

  @Test
  public void ruleBelowItsTypeThresholdMakesTheIndividualInvalid() {
    // Each row holds a rule type, its threshold and a degree just below it: MANDATORY 1, PROPOSED
    // 0.5, PERFECTION 0.3.
    Object[][] cases = { { IValidationRule.Type.MANDATORY, 1f, 0.99f }, { IValidationRule.Type.PROPOSED, 0.5f, 0.49f },
        { IValidationRule.Type.PERFECTION, 0.3f, 0.29f } };
    for (Object[] c : cases) {
      for (float degree : new float[] { (Float) c[1], (Float) c[2] }) {
        // A new validator per degree, so one rule's result cannot affect another's.
        RuleValidator<Num> validator = new RuleValidator<>();
        validator.addRule(new IValidationRule<Num>() {
          @Override public float matchingDegree(Num individual, GAContext context) { return degree; }
          @Override public Type getType() { return (Type) c[0]; }
        });
        // Valid exactly when the degree equals the threshold; 0.99 against MANDATORY's 1 is
        // invalid. The message names the case that failed.
        assertEquals(c[0] + " " + degree, degree == (Float) c[1], validator.isValid(new Num(0), new GAContext()));
      }
    }
  }
}
