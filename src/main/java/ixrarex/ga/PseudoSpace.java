/*
 * A rectangular room centered on the origin, serving as the phenotype space for validation.
 * contains tests a shape against the room's bounding box. minDistanceToWall measures how close a
 * shape's vertices come to walls lying on one side of the shape, where the side is chosen by the
 * angle.
 */
package ixrarex.ga;

import com.jme3.math.FastMath;

import ga.view.interfaces.IPhenotypeSpace;

import math.geom2d.Point2D;
import math.geom2d.line.LineSegment2D;
import math.geom2d.polygon.Polygon2D;
import math.geom2d.polygon.Rectangle2D;

public class PseudoSpace implements IPhenotypeSpace {

    private final Rectangle2D bounds;

    public PseudoSpace(float roomWidth, float roomLength) {
        // Room bounds centered at the origin.
        final float roomWidthHalf = roomWidth / 2;
        final float roomLengthHalf = roomLength / 2;

        // For example, width 4 and length 6 give x from -2 to 2 and y from -3 to 3.
        this.bounds = new Rectangle2D(-roomWidthHalf, -roomLengthHalf,
                roomWidth, roomLength);
    }

    @Override
    public boolean contains(Polygon2D shape) {
        return getOutterBounds().boundingBox().containsBounds(shape);
    }

    @Override
    public Rectangle2D getOutterBounds() {
        return bounds;
    }

    /**
     * Angle 0 keeps walls whose endpoints both lie below the vertex in y, HALF_PI those left of it
     * in x, PI those above it, and 1.5·PI those to its right, each within 0.0001. Any other angle
     * matches no case.
     */
    @Override
    public float minDistanceToWall(Polygon2D shape, float angle) {
        // Returned unchanged when no wall and vertex pair qualifies, for example with an unmatched
        // angle.
        float minDistance = Float.MAX_VALUE;

        for (LineSegment2D edge : bounds.edges()) {
            for (Point2D vert : shape.vertices()) {

                boolean sameDir = false;
                if (Math.abs(angle) < .0001f) {
                    if (edge.firstPoint().getY() < vert.getY() && edge.lastPoint().getY() < vert.getY()) {
                        sameDir = true;
                    }
                } else if (Math.abs(angle - FastMath.HALF_PI) < .0001f) {
                    if (edge.firstPoint().getX() < vert.getX() && edge.lastPoint().getX() < vert.getX()) {
                        sameDir = true;
                    }
                } else if (Math.abs(angle - FastMath.PI) < .0001f) {
                    if (edge.firstPoint().getY() > vert.getY() && edge.lastPoint().getY() > vert.getY()) {
                        sameDir = true;
                    }
                } else if (Math.abs(angle - FastMath.PI * 1.5f) < .0001f) {
                    if (edge.firstPoint().getX() > vert.getX() && edge.lastPoint().getX() > vert.getX()) {
                        sameDir = true;
                    }
                }

                if (sameDir) {
                    minDistance = Math.min(minDistance, (float) edge.distance(vert));
                }
            }
        }

        return minDistance;
    }
}
