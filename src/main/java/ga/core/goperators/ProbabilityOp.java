package ga.core.goperators;

import ga.core.algorithm.util.RandomSingleton;

import java.util.Random;

/**
 * Base of operators that fire with a probability given in percent (0 never, 100 always).
 */
public abstract class ProbabilityOp {

  private final int probability;

  public ProbabilityOp(int probabilityPercent) {
    this.probability = probabilityPercent;
  }

  protected boolean doOperate() {
    return doOperate(probability);
  }

  protected boolean doOperate(int probabilityPercent) {
    // nextInt(100) yields 0 to 99, so 30 fires for 30 of 100 values; 0 or less never fires.
    return getRandom().nextInt(100) < probabilityPercent;
  }

  protected Random getRandom() {
    return RandomSingleton.getRandom();
  }
}
