package ixrarex.ga.rules;

import ixrarex.ga.FurnEntryList;
import ixrarex.ga.FurnLayoutIndividual;

import ga.core.validation.GAContext;
import ga.core.validation.IValidationRule;

import math.geom2d.polygon.Rectangle2D;

/**
 * No two footprints of a layout may overlap; touching is allowed.
 */
public class FurnitureIntersectionRule implements IValidationRule<FurnLayoutIndividual> {

    private static final double EPSILON = 0.0001;

    @Override
    public float matchingDegree(FurnLayoutIndividual individual, GAContext context) {
        FurnEntryList entries = individual.getFurnitures();
        for (int i = 0; i < entries.size(); i++) {
            Rectangle2D a = entries.get(i).getFootprint();
            for (int j = i + 1; j < entries.size(); j++) {
                Rectangle2D b = entries.get(j).getFootprint();
                if (a.getX() + EPSILON < b.getX() + b.getWidth() && b.getX() + EPSILON < a.getX() + a.getWidth()
                        && a.getY() + EPSILON < b.getY() + b.getHeight() && b.getY() + EPSILON < a.getY() + a.getHeight()) {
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
