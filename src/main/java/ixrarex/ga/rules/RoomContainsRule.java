package ixrarex.ga.rules;

import ixrarex.ga.FurnEntry;
import ixrarex.ga.FurnLayoutIndividual;

import ga.core.GA;
import ga.core.validation.GAContext;
import ga.core.validation.IValidationRule;
import ga.view.interfaces.IPhenotypeSpace;

/**
 * Every footprint of a layout must lie inside the context's ValidationSpace; without a space
 * there is nothing to check.
 */
public class RoomContainsRule implements IValidationRule<FurnLayoutIndividual> {

    @Override
    public float matchingDegree(FurnLayoutIndividual individual, GAContext context) {
        // A null context or a missing or non-space value leaves nothing to check, so every layout
        // passes.
        Object o = context == null ? null : context.get(GA.KEY_VALIDATION_SPACE);
        if (o instanceof IPhenotypeSpace) {
            for (FurnEntry entry : individual.getFurnitures()) {
                if (!((IPhenotypeSpace) o).contains(entry.getFootprint())) {
                    // Any footprint outside the space fails the layout; a layout with no entries
                    // passes.
                    return 0f;
                }
            }
        }
        return 1f;
    }

    @Override
    public Type getType() {
        return Type.MANDATORY;
    }
}
