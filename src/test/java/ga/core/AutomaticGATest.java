/*
 * Tests the two automatic algorithms on Num individuals. SGA replaces a few members per step.
 * SGAGeneration replaces the whole population each step. Mutation is the identity NONE, so each
 * child is exactly what SUM makes: the parents' sum and that sum plus one. This makes the children
 * recognizable after a step.
 */
package ga.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ga.core.algorithm.automatic.SGA;
import ga.core.algorithm.automatic.SGAGeneration;
import ga.core.individual.population.ArrayListPopulation;
import ga.core.individual.population.IPopulation;
import ga.core.individual.population.KMeansClusterPopulation;
import ga.core.selection.TournamentSelector;
import ga.core.validation.GAContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class AutomaticGATest {

  /**
   * Copies the values into a fresh list so tests can sort it or remove from it without touching
   * the population.
   */
  private static List<Integer> values(IPopulation<Num> pop) {
    List<Integer> values = new ArrayList<>();
    for (Num n : pop) {
      values.add(n.value);
    }
    return values;
  }

  @Test
  public void steadyStateStepReplacesTheTwoUnfittestByChildren() {
    SGA<Num> ga = new SGA<>(new ArrayListPopulation<>(Num.FACTORY, 10), Num.EVALUATOR, new TournamentSelector<>(3),
        Num.NONE, Num.SUM, false);
    ga.init();
    assertEquals(10, ga.getPopulation().size());
    assertEquals(10, ga.getPopulation().getEvaluatedIndividualCount());

    // Sorted ascending, so the sublist from index 2 holds the eight fittest values from before the
    // step.
    List<Integer> before = values(ga.getPopulation());
    before.sort(null);
    ga.step();
    List<Integer> after = values(ga.getPopulation());
    assertEquals(10, after.size());
    assertEquals(10, ga.getPopulation().getEvaluatedIndividualCount());
    // Removes every value equal to one of the eight survivors, which leaves only the newly
    // inserted children.
    after.removeAll(before.subList(2, 10));
    // the two left are the children: the sum of two members, and that sum plus one
    assertEquals(2, after.size());
    // For parents 300 and 450, the children are 750 and 751; the test expects them in that order.
    assertEquals(after.get(0) + 1, (int) after.get(1));
  }

  @Test
  public void steadyStateInsertsOnlyValidChildren() {
    SGA<Num> ga = new SGA<>(new ArrayListPopulation<>(Num.FACTORY, 10), Num.EVALUATOR, new TournamentSelector<>(3),
        (ind, c) -> new Num(ind.value + 1 + ind.value % 3), Num.SUM, false);
    ga.setValidator((ind, c) -> ind.value % 2 == 0);
    ga.init();
    for (int i = 0; i < 20; i++) {
      ga.step();
    }
    // The check covers every member, so init must also produce only even values once a validator
    // is set.
    for (int v : values(ga.getPopulation())) {
      assertEquals(0, v % 2);
    }
  }

  @Test
  public void initWithoutValidationStartsFromTheTemplateCopies() {
    GAContext context = new GAContext();
    Num template = new Num(5000);
    // A template of 5000 cannot come from the random range 0 to 999, so every equal member is a
    // template copy.
    context.put(GA.KEY_INIT_INDIVIDUAL, template);
    context.put(GA.KEY_INIT_INDIVIDUAL_PERCENTAGE, 10);
    for (IPopulation<Num> pop : Arrays.<IPopulation<Num>>asList(new ArrayListPopulation<>(Num.FACTORY, 20),
        new KMeansClusterPopulation<>(Num.FACTORY, 20, 4))) {
      new SGA<>(pop, Num.EVALUATOR, new TournamentSelector<>(3), Num.NONE, Num.SUM, false, context).init();
      assertEquals(20, pop.size());
      // 10 percent of 20 is 2. The test expects this for both the plain and the clustered
      // population.
      assertEquals(2, Collections.frequency(pop.getIndividuals(), template));
    }
  }

  @Test(expected = RuntimeException.class)
  public void validationWithoutValidatorThrows() {
    // Turning validation on without having set a validator is expected to throw.
    new SGA<>(new ArrayListPopulation<>(Num.FACTORY, 10), Num.EVALUATOR, new TournamentSelector<>(3), Num.NONE,
        Num.SUM, false).setValidate(true);
  }

  @Test
  public void generationStepReplacesTheWholeGenerationAndKeepsTheElite() {
    SGAGeneration<Num> ga = new SGAGeneration<>(new ArrayListPopulation<>(Num.FACTORY, 10), Num.EVALUATOR,
        new TournamentSelector<>(3), Num.NONE, Num.SUM, true);
    ga.init();
    List<Num> old = new ArrayList<>(ga.getPopulation().getIndividuals());
    Num fittest = ga.getPopulation().getFittestIndividual();
    ga.step();
    assertEquals(10, ga.getPopulation().size());
    for (Num n : ga.getPopulation()) {
      for (Num o : old) {
        // No member after the step may be one of the old objects.
        assertFalse(n == o);
      }
    }
    // Uses equals, so a new Num with the fittest's value satisfies it; only the value has to
    // survive.
    assertTrue(ga.getPopulation().getIndividuals().contains(fittest));
  }

  @Test
  public void generationOfAPopulationWithoutDuplicatesHasNone() {
    // The false flag on the population goes with the expectation that no two members share a
    // value. Mutating into 0 to 14 leaves only 15 possible values for 10 places.
    SGAGeneration<Num> ga = new SGAGeneration<>(new ArrayListPopulation<>(Num.FACTORY, 10, false), Num.EVALUATOR,
        new TournamentSelector<>(3), (ind, c) -> new Num(ind.value % 15), Num.SUM, false);
    ga.init();
    for (int i = 0; i < 5; i++) {
      ga.step();
      // Checked after each of five steps, not only at the end.
      assertEquals(10, new HashSet<>(values(ga.getPopulation())).size());
    }
  }
}
