package ga.core.individual;

import ga.core.validation.GAContext;
import ga.core.validation.IValidator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

/**
 * A list of individuals that sorts by fitness and validates as a whole.
 */
public class IndividualList<T extends IIndividual<T>> extends ArrayList<T> {
  private static final long serialVersionUID = 1L;

  public IndividualList() {
    super();
  }

  public IndividualList(Collection<? extends T> c) {
    super(c);
  }

  /**
   * Sorts in place by fitness: the fittest first if fittestFirst, else the unfittest first.
   */
  public void sort(boolean fittestFirst) {
    // Ascending fitness; reversed puts the highest first. The sort is stable, so equal fitness
    // keeps its order.
    Comparator<T> c = Comparator.comparingDouble(T::getFitness);
    sort(fittestFirst ? c.reversed() : c);
  }

  /**
   * @return true if the validator accepts every individual.
   */
  public boolean isValid(IValidator<T> validator, GAContext context) {
    // An empty list is valid; checking stops at the first rejected individual.
    for (T ind : this) {
      if (!validator.isValid(ind, context)) {
        return false;
      }
    }
    return true;
  }
}
