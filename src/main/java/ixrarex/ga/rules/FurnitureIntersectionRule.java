/*
 * Validation rule that gives a layout 1 when no two furniture footprints overlap and 0 otherwise.
 * It builds every footprint from its FurnEntry first, then tests each pair of rectangles on both
 * floor axes. An empty layout or a layout with one entry always passes.
 */
package ixrarex.ga.rules;

import ixrarex.ga.FurnEntry;
import ixrarex.ga.FurnLayoutIndividual;

import ga.core.validation.GAContext;
import ga.core.validation.IValidationRule;

import java.util.ArrayList;
import java.util.List;

import math.geom2d.polygon.Rectangle2D;

/**
 * No two footprints of a layout may overlap; touching is allowed.
 */
public class FurnitureIntersectionRule implements IValidationRule<FurnLayoutIndividual> {

    /**
     * Tolerance in metres, so edges that meet, or overlap by less than this, do not count as an
     * intersection.
     */
    private static final double EPSILON = 0.0001;

    @Override
    public float matchingDegree(FurnLayoutIndividual individual, GAContext context) {
        List<Rectangle2D> footprints = new ArrayList<>();
        for (FurnEntry entry : individual.getFurnitures()) {
            footprints.add(entry.getFootprint());
        }
        // Starting j at i + 1 tests each unordered pair once, about n squared over 2 tests for n
        // entries.
        for (int i = 0; i < footprints.size(); i++) {
            Rectangle2D a = footprints.get(i);
            for (int j = i + 1; j < footprints.size(); j++) {
                Rectangle2D b = footprints.get(j);
                // An overlap needs strict overlap on x and on y. For example, with a on x 0 to 2
                // and b on x 2 to 3, b.x + EPSILON = 2.0001 is not below 2, so the pair passes.
                if (a.getX() + EPSILON < b.getX() + b.getWidth() && b.getX() + EPSILON < a.getX() + a.getWidth()
                        && a.getY() + EPSILON < b.getY() + b.getHeight() && b.getY() + EPSILON < a.getY() + a.getHeight()) {
                    // The first overlapping pair decides the result; there is no partial degree
                    // between 0 and 1.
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
