package ga.core.validation;

import ga.core.individual.IIndividual;

public interface IValidationRule<T extends IIndividual<T>> {

	public enum Type {
		/**
		 * Validation uses a threshold per type: 1 for MANDATORY, 0.5 for PROPOSED and 0.3 for
		 * PERFECTION.
		 */
		MANDATORY, //must be always evaluated to 1
		PROPOSED,
		PERFECTION
	};

	/**
	 * Get matching degree of the {@code individual} regarding this rule. 
	 * @param individual an individual to match with this rule
	 * @return a value between 0 and 1 or Float.NaN
	 */
	public float matchingDegree(T individual, GAContext context);

	public Type getType();
}
