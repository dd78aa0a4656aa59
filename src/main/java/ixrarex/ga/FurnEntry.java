package ixrarex.ga;

import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import ixrarex.entities.Furniture;

import java.util.Objects;

import math.geom2d.polygon.Rectangle2D;

/**
 * One placed furniture: the furniture and its place and rotation in the room. Entries are equal,
 * and sort, by furniture id, x, y and rotation.
 */
public class FurnEntry implements Comparable<FurnEntry>, Cloneable {

    private RoomVector vector;
    private Furniture furniture;

    public FurnEntry(RoomVector vector, Furniture furniture) {
        this.vector = vector;
        this.furniture = furniture;
    }

    public RoomVector getVector() {
        return vector;
    }

    public void setVector(RoomVector vector) {
        this.vector = vector;
    }

    public Furniture getFurniture() {
        return furniture;
    }

    public void setFurniture(Furniture furniture) {
        this.furniture = furniture;
    }

    /**
     * A copy of the furniture's model, turned about y by the rotation and placed at (x, 0, y) in
     * metres.
     */
    public Spatial createTranslatedModel() {
        return createTranslatedModel(furniture.getModel().clone());
    }

    /** The given model of this furniture, turned and placed as createTranslatedModel() does. */
    public Spatial createTranslatedModel(Spatial model) {
        // The wrapper node carries the turn and placement, so the model keeps its own local
        // transform beneath it.
        Node n = new Node(furniture.getName());
        n.attachChild(model);
        n.setLocalRotation(new Quaternion().fromAngleAxis(vector.getRotation(), Vector3f.UNIT_Y));
        // The vector's y becomes the scene's z, and the model always stands at height 0.
        n.setLocalTranslation(vector.getX(), 0, vector.getY());
        return n;
    }

    /**
     * The floor rectangle the placed model covers: width (x) by length (z) of the stored dimension,
     * swapped for an odd number of rotation steps, centred at x and y in metres.
     */
    public Rectangle2D getFootprint() {
        Vector3f dim = furniture.getMetaData().getDimension();
        // Steps 1 and 3 are quarter turns. Example: dimension x 2, z 1 at (0, 0) with one step
        // gives a rectangle from (-0.5, -1), 1 wide and 2 long.
        boolean turned = vector.getRotationSteps() % 2 != 0;
        float w = turned ? dim.z : dim.x;
        float l = turned ? dim.x : dim.z;
        return new Rectangle2D(vector.getX() - w / 2, vector.getY() - l / 2, w, l);
    }

    @Override
    public FurnEntry clone() {
        // The vector and the furniture are shared, not copied. RoomVector has only final fields,
        // so one entry cannot move another through it.
        return new FurnEntry(vector, furniture);
    }

    @Override
    public int compareTo(FurnEntry o) {
        // Furniture id decides first. Only entries with the same id are then ordered by x gene, y
        // gene and rotation steps.
        int c = Long.compare(furniture.getId(), o.furniture.getId());
        if (c == 0) {
            c = Integer.compare(vector.getXGene(), o.vector.getXGene());
        }
        if (c == 0) {
            c = Integer.compare(vector.getYGene(), o.vector.getYGene());
        }
        return c != 0 ? c : Integer.compare(vector.getRotationSteps(), o.vector.getRotationSteps());
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof FurnEntry && Objects.equals(((FurnEntry) obj).furniture, furniture)
                && Objects.equals(((FurnEntry) obj).vector, vector);
    }

    @Override
    public int hashCode() {
        return Objects.hash(furniture, vector);
    }

    @Override
    public String toString() {
        return furniture + " " + vector;
    }
}
