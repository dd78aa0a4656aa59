package ga.core.individual;

/**
 * An individual that ages; it is old once its age reaches the maximum age.
 */
public interface IAgeIndividual<T extends IAgeIndividual<T>> extends IIndividual<T> {

  /**
   * The age at which isOld turns true and getAgeNormalized reaches 1.
   */
  public void setMaxAge(int maxAge);

  public void incAge();

  public boolean isOld();

  /**
   * @return the age from 0 (new) to 1 (at the maximum age).
   */
  public float getAgeNormalized();
}
