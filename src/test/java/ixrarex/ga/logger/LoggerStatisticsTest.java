/*
 * Logs three evaluation runs through GADatabaseLogger into a statistics file in a temp directory.
 * It then checks what StatisticsDBManager, StatisticsCache and DataCache read back, and separately
 * checks the lines GACSVLogger writes. All database tests read the state that setUp builds once.
 * run holds the id of the first run, the only one with two generations; the second run has
 * individuals without fitness and the third has a single individual.
 */
package ixrarex.ga.logger;

import static ixrarex.ga.Furnishings.at;
import static ixrarex.ga.Furnishings.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ixrarex.ga.FurnLayoutIndividual;
import ixrarex.ga.Furnishings;
import ixrarex.ga.logger.entities.EventType;
import ixrarex.ga.logger.entities.IndividualEntry;

import ga.core.individual.population.ArrayListPopulation;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class LoggerStatisticsTest {
  static File statistics;
  static long run;

  /**
   * Builds one individual per argument, each with one chair and one lamp. A null fitness leaves
   * that individual without a fitness.
   */
  static ArrayListPopulation<FurnLayoutIndividual> population(Double... fitness) {
    ArrayListPopulation<FurnLayoutIndividual> pop = new ArrayListPopulation<>(FurnLayoutIndividual::new, 0);
    int x = 0;
    for (Double f : fitness) {
      // x += 300 is evaluated inside the call, after the chair's x. So the first individual has
      // chair 0 and lamp 300, and the next has chair 300 and lamp 600.
      FurnLayoutIndividual ind = layout(at(Furnishings.chair, x, 0, 0), at(Furnishings.lamp, x += 300, 0, 0));
      if (f != null) {
        ind.setFitness(f);
      }
      pop.addIndividual(ind);
    }
    return pop;
  }

  /** Logs a run of two generations, one run without fitness and a third run, then reopens the statistics. */
  @BeforeClass
  public static void setUp() throws Exception {
    Furnishings.create();
    statistics = new File(Files.createTempDirectory("stats").toFile(), "statistics");
    // Points the singleton manager at the temp file. The name is set again for each run and before
    // reading back, so every step uses this file.
    StatisticsDBManager.getInstance().setCustomFilename(statistics.getAbsolutePath());
    GADatabaseLogger logger = new GADatabaseLogger();
    logger.evaluationStarted();
    // Generation 0 has fitness 1, 2 and 3.
    logger.populationInitiated(0, population(1.0, 2.0, 3.0));
    Thread.sleep(20);
    // Two new individuals, with fitness 5 and 6, are inserted into a generation-1 population of 5,
    // 6 and 4.
    logger.individualsInserted(1, population(5.0, 6.0).getIndividuals(), population(5.0, 6.0, 4.0));
    logger.exit();

    logger = new GADatabaseLogger();
    StatisticsDBManager.getInstance().setCustomFilename(statistics.getAbsolutePath());
    logger.evaluationStarted();
    logger.populationInitiated(0, population(null, null));
    logger.exit();
    logger = new GADatabaseLogger();
    StatisticsDBManager.getInstance().setCustomFilename(statistics.getAbsolutePath());
    logger.evaluationStarted();
    logger.populationInitiated(0, population(7.0));
    logger.exit();
    StatisticsDBManager.getInstance().setCustomFilename(statistics.getAbsolutePath());
    run = StatisticsDBManager.getInstance().getRunEntries().get(0);
  }

  @Test
  public void databaseLoggerStoresTheRunItsEventsAndItsEnd() {
    // runs are numbered on their own, so the third recorded run is run 3
    assertEquals(List.of(1L, 2L, 3L), StatisticsDBManager.getInstance().getRunEntries());
    // Run 3 holds only the single individual with fitness 7.
    assertEquals(1, StatisticsDBManager.getInstance().getIndividuals(3L, EventType.POPULATION_INITIATED).size());
    List<IndividualEntry> initiated = StatisticsDBManager.getInstance().getIndividuals(run, EventType.POPULATION_INITIATED);
    // Run 1's three initiated individuals each carry two genes, chair and lamp. The end time comes
    // from logger.exit.
    assertEquals(3, initiated.size());
    assertEquals(2, initiated.get(0).getGenes().size());
    assertNotNull(initiated.get(0).getEvent().getEvaluationRun().getEnded());
    assertEquals(3, StatisticsDBManager.getInstance().getIndividuals(run, EventType.INDIVIDUALS_INSERTED).size());
    assertEquals(6, StatisticsDBManager.getInstance().getIndividuals(run).size());
  }

  @Test
  public void cachedIndividualsAreRememberedByValue() {
    List<IndividualEntry> first = StatisticsCache.getInstance().getIndividuals(run, EventType.POPULATION_INITIATED);
    // A one-element array of the same type must hit the same cached list, so the key is compared
    // by its contents and not by the array's identity.
    assertSame(first, StatisticsCache.getInstance().getIndividuals(run, new EventType[] { EventType.POPULATION_INITIATED }));
  }

  @Test
  public void dataCacheComputesFitnessOverGenerationsAndTimeAndFurnitureCounts() {
    DataCache cache = DataCache.getInstance();
    assertEquals(Map.of(0L, 2.0, 1L, 5.0), cache.getMeanFitnessGenerations(run));
    assertEquals(Map.of(0L, 3.0, 1L, 6.0), cache.getMaxFitnessOverGenerations(run));
    assertEquals(Map.of(0L, 1.0, 1L, 4.0), cache.getMinFitnessOverGenerations(run));
    assertEquals(2, cache.getMeanFitnessTime(run).size());
    assertTrue(cache.getMaxFitnessTime(run).containsValue(6.0));
    // Six stored individuals, each with one chair and one lamp, give 6 of each piece.
    assertEquals(Map.of(Furnishings.chair.getId(), 6L, Furnishings.lamp.getId(), 6L), cache.getFurnitureCount(run));

    long noFitness = StatisticsDBManager.getInstance().getRunEntries().get(1);
    // A run whose individuals have no fitness gives an empty max map and no mean for generation 0.
    assertTrue(cache.getMaxFitnessOverGenerations(noFitness).isEmpty());
    assertNull(cache.getMeanFitnessGenerations(noFitness).get(0L));
  }

  @Test
  public void csvLoggerWritesEachEvaluatedGeneration() throws Exception {
    // Sets the English locale so the formatted numbers use a dot as the decimal mark.
    Locale.setDefault(Locale.ENGLISH);
    File csv = File.createTempFile("fitness", ".csv");
    csv.deleteOnExit();
    GACSVLogger logger = new GACSVLogger(csv.getPath());
    logger.allIndividualsEvaluated(0, population(1.0, 2.0, 6.0));
    logger.allIndividualsEvaluated(1, population(4.0));
    // After the header, each call writes generation, min, mean and max with two decimals and a
    // trailing semicolon. Fitness 1, 2 and 6 give a mean of 3.00.
    assertEquals(List.of("i;fit_min;fit_mean;fit_max", "0;1.00;3.00;6.00;", "1;4.00;4.00;4.00;"),
        Files.readAllLines(csv.toPath()));
  }
}
