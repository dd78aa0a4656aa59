package ga.core.algorithm.util;

import java.util.Random;

/**
 * The one random source of a run. Callers cache it, so it is never replaced: re-seed it in place.
 */
public final class RandomSingleton {

  /**
   * Calling setSeed on this instance fixes the sequence for every caller.
   */
  private static final Random RANDOM = new Random();

  private RandomSingleton() {
  }

  public static Random getRandom() {
    return RANDOM;
  }
}
