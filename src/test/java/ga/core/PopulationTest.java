/*
 * Tests the two population types with Num individuals. ArrayListPopulation is checked for
 * validated random init, template seeding and its fittest, unfittest and duplicate rules.
 * KMeansClusterPopulation is checked for how rating a cluster centre spreads that fitness to the
 * cluster's members.
 */
package ga.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ga.core.individual.IndividualList;
import ga.core.individual.population.ArrayListPopulation;
import ga.core.individual.population.KMeansClusterPopulation;
import ga.core.validation.GAContext;

import org.junit.Test;

public class PopulationTest {

  @Test
  public void arrayListPopulationInitializesRandomlyThroughItsValidator() {
    ArrayListPopulation<Num> pop = new ArrayListPopulation<>(Num.FACTORY, 20);
    // Only values below 100 pass, so random init must keep drawing until 20 such members exist.
    pop.initRandomly((ind, c) -> ind.value < 100, new GAContext());
    assertEquals(20, pop.size());
    for (Num n : pop) {
      assertTrue(n.value < 100);
    }
    assertEquals(20, pop.getUnevaluatedIndividuals().size());
  }

  @Test
  public void templateFillsItsPercentageOfTheInitialPopulation() {
    GAContext context = new GAContext();
    Num template = new Num(5000);
    context.put(GA.KEY_INIT_INDIVIDUAL, template);
    // 30 percent of 10 is 3, counted by identity, so the same template object is expected three
    // times.
    context.put(GA.KEY_INIT_INDIVIDUAL_PERCENTAGE, 30);
    ArrayListPopulation<Num> pop = new ArrayListPopulation<>(Num.FACTORY, 10);
    pop.initRandomly((ind, c) -> true, context);
    assertEquals(10, pop.size());
    int copies = 0;
    for (Num n : pop) {
      copies += n == template ? 1 : 0;
    }
    assertEquals(3, copies);

    // without a percentage the template takes one place
    pop = new ArrayListPopulation<>(Num.FACTORY, 10);
    // With the percentage removed, the template is still expected in the population.
    context.remove(GA.KEY_INIT_INDIVIDUAL_PERCENTAGE);
    pop.initRandomly((ind, c) -> true, context);
    assertTrue(pop.getIndividuals().contains(template));
  }

  @Test
  public void fittestUnfittestUnevaluatedAndDuplicates() {
    // Starts empty with the false flag, which rejects members equal to one already present.
    ArrayListPopulation<Num> pop = new ArrayListPopulation<>(Num.FACTORY, 0, false);
    Num low = Num.evaluated(1);
    Num high = Num.evaluated(9);
    Num open = new Num(5);
    pop.addIndividuals(Num.evaluated(4), high, low, open);
    // Num(9) equals high, and the listed Num(1) and Num(4) equal members already added, so all
    // three are rejected and the size stays 4.
    pop.addIndividual(new Num(9));
    pop.addIndividuals(Num.list(new Num(1), new Num(4)));
    assertEquals(4, pop.size());
    assertSame(high, pop.getFittestIndividual());
    assertSame(high, pop.getEliteIndividual());
    assertSame(open, pop.getUnevaluatedIndividuals().get(0));
    assertEquals(1, pop.getUnevaluatedIndividuals().size());
    // The unrated open member has negative infinity fitness, below low's 1.
    assertSame(open, pop.getUnfittestIndividual());
    assertTrue(pop.containsAny(Num.list(new Num(4))));
    assertFalse(pop.containsAny(Num.list(new Num(3))));
    open.setFitness(0);
    // With fitness 0, open is still below the others' 1, 4 and 9.
    assertSame(open, pop.getUnfittestIndividual());
  }

  @Test
  public void clusterCentresCarryTheFitnessOfTheirCluster() {
    // Two clusters, filled with values 0 to 4 and 1000 to 1004.
    KMeansClusterPopulation<Num> pop = new KMeansClusterPopulation<>(Num.FACTORY, 0, 2);
    for (int i = 0; i < 5; i++) {
      pop.addIndividuals(new Num(i), new Num(1000 + i));
    }
    pop.doClustering();
    IndividualList<Num> centres = pop.getUnevaluatedIndividuals();
    assertEquals(2, centres.size());
    Num low = centres.get(0).value < 500 ? centres.get(0) : centres.get(1);
    Num high = low == centres.get(0) ? centres.get(1) : centres.get(0);
    // The centres are the cluster means: 2 for 0 to 4 and 1002 for 1000 to 1004.
    assertEquals(2, low.value);
    assertEquals(1002, high.value);

    low.setFitness(7);
    // Rating one centre and assigning it spreads 7 to the five members of that cluster only.
    pop.assignFitness(low);
    assertEquals(5, pop.getEvaluatedIndividualCount());
    for (Num n : pop) {
      assertEquals(n.value < 500, n.isEvaluated());
      if (n.value < 500) {
        assertEquals(7, n.getFitness(), 0);
      }
    }
    high.setFitness(3);
    // Assigns the remaining centre's fitness, which rates all ten members.
    pop.assignFitness();
    assertEquals(10, pop.getEvaluatedIndividualCount());
    // The elite is expected to be the centre object with 7, not a member that only copied that
    // fitness.
    assertSame(low, pop.getEliteIndividual());
  }

  @Test
  public void automaticEvaluationOfClustersEvaluatesTheCentresOnly() {
    int[] calls = new int[1];
    // 12 members in 3 clusters. The evaluator counts its calls, so the test can tell centres apart
    // from members.
    KMeansClusterPopulation<Num> pop = new KMeansClusterPopulation<>(Num.FACTORY, 12, 3);
    pop.setEvaluator(ind -> {
      calls[0]++;
      ind.setFitness(ind.value);
    });
    // A null validator is passed, as the test expects random init to work without one.
    pop.initRandomly(null, new GAContext());
    pop.evaluateAutomatic();
    // Only the three centres reach the evaluator, yet all twelve members end up rated.
    assertEquals(3, calls[0]);
    assertEquals(12, pop.getEvaluatedIndividualCount());
  }
}
