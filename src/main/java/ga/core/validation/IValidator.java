/*
 * Contract for deciding whether an individual is valid in a GAContext.
 */
package ga.core.validation;

import ga.core.individual.IIndividual;

public interface IValidator<T extends IIndividual<T>> {

	public boolean isValid(T individual, GAContext context);

}
