/*
 * Validates an individual by filing rules into three lists by their declared type and requiring
 * every rule to reach its list's threshold. isValid checks mandatory, then proposed, then
 * perfection rules, returning false at the first rule that falls short, so later rules are not
 * evaluated.
 */
package ga.core.validation;

import ga.core.individual.IIndividual;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RuleValidator<T extends IIndividual<T>> implements IValidator<T> {

	private final static Logger LOGGER = Logger.getLogger(RuleValidator.class.getName());

	private final List<IValidationRule<T>> mandatoryRules = new ArrayList<IValidationRule<T>>();

	private final List<IValidationRule<T>> proposedRules = new ArrayList<IValidationRule<T>>();

	private final List<IValidationRule<T>> perfectionRules = new ArrayList<IValidationRule<T>>();

	/**
	 * Mandatory rules need a degree of at least 1; proposed rules need 0.5 and perfection rules
	 * 0.3.
	 */
	private final float mandatoryThreshold = 1;

	private final float proposedThreshold = 0.5f;

	private final float perfectionThreshold = 0.3f;

	/**
	 * Each rule is stored in the list for its type, with no check for duplicates.
	 */
	public void addRule(IValidationRule<T> validationRule) {
		switch (validationRule.getType()) {
		case MANDATORY:
			mandatoryRules.add(validationRule);
			break;
		case PROPOSED:
			proposedRules.add(validationRule);
			break;
		case PERFECTION:
			perfectionRules.add(validationRule);
			break;
		}

		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.fine("added rule " + validationRule.getType() + " " + validationRule.getClass().getName());
		}

	}

	@Override
	public boolean isValid(T individual, GAContext context) {

		for (IValidationRule<T> rule : mandatoryRules) {
			// A degree of 0.99 fails here but would pass a proposed rule; a NaN degree compares
			// false under <, so it does not cause a failure.
			if (rule.matchingDegree(individual, context) < mandatoryThreshold) {
				if (LOGGER.isLoggable(Level.FINE)) {
					LOGGER.fine("individual did not match rule " + rule);
				}
				return false;
			}
		}

		for (IValidationRule<T> rule : proposedRules) {
			if (rule.matchingDegree(individual, context) < proposedThreshold) {
				if (LOGGER.isLoggable(Level.FINE)) {
					LOGGER.fine("individual did not match rule " + rule);
				}
				return false;
			}
		}

		for (IValidationRule<T> rule : perfectionRules) {
			if (rule.matchingDegree(individual, context) < perfectionThreshold) {
				if (LOGGER.isLoggable(Level.FINE)) {
					LOGGER.fine("individual did not match rule " + rule);
				}
				return false;
			}
		}

		return true;

	}

}
