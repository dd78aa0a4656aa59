package ga.core.validation;

import java.util.HashMap;

/**
 * Key-value settings shared by an algorithm with its population, operators and validators; the
 * keys are listed in {@link ga.core.GA}.
 */
public class GAContext extends HashMap<String, Object> {
  private static final long serialVersionUID = 1L;

  /**
   * Returns the stored number as an int, or the default when the key is absent.
   */
  public int getInt(String key, int defaultValue) {
    Object o = get(key);
    // A non-numeric value also gives the default. A Double is truncated, so 2.9 gives 2.
    return o instanceof Number ? ((Number) o).intValue() : defaultValue;
  }
}
