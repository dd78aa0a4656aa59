package ga.view.interfaces;

import math.geom2d.polygon.Polygon2D;
import math.geom2d.polygon.Rectangle2D;

/**
 * The floor plan a phenotype lives in, in metres and centred at the origin.
 */
public interface IPhenotypeSpace {

	/**
	 * @return true if the footprint lies inside the space.
	 */
	public boolean contains(Polygon2D shape);

	/**
	 * An axis-aligned rectangle enclosing the whole space.
	 */
	public Rectangle2D getOutterBounds();

	/**
	 * @return the distance from the footprint to the wall it faces at the given angle (0, pi/2, pi
	 *         or 3pi/2), or Float.MAX_VALUE.
	 */
	public float minDistanceToWall(Polygon2D shape, float angle);
}
