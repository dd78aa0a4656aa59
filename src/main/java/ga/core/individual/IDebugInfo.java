package ga.core.individual;

/**
 * Text forms of an individual for logs and views.
 */
public interface IDebugInfo {

  public String getGenotypeString();

  public String getDebugString();

  public String getIdString();
}
