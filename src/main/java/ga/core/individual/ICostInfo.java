package ga.core.individual;

/**
 * An individual whose phenotype has a price.
 */
public interface ICostInfo {

  public double getCosts();

  /**
   * Text form of getCosts.
   */
  public String getCostString();
}
