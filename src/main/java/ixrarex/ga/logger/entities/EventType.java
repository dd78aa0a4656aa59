/*
 * Names the kinds of logged events used to filter stored individuals.
 */
package ixrarex.ga.logger.entities;

public enum EventType {
	POPULATION_INITIATED,
	INDIVIDUALS_SELECTED,
	INDIVIDUALS_CROSSED,
	INDIVIDUALS_MUTATED,
	INDIVIDUALS_INSERTED,
	INDIVIDUALS_SELECTED_FOR_EVALUATION,
	INDIVIDUAL_EVALUATED;
}
