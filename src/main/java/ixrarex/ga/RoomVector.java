/*
 * An immutable position-and-rotation gene for one furniture entry. x and y are kept as integers in
 * hundredths, and rotation is kept as quarter-turn steps from 0 to 3. equals and hashCode use all
 * three genes. The diff methods give signed differences wrapped around the circle.
 */
package ixrarex.ga;

import com.jme3.math.FastMath;

import org.apache.commons.lang3.ObjectUtils;

public final class RoomVector {

    private static final float ROTATION_DEGREES = 90f;
    /**
     * 360 / 90 = 4 rotation steps.
     */
    private static final int MAX_ROTATION = (int) (360f / ROTATION_DEGREES);

    private final int xGene;
    private final int yGene;
    private final int rotGene;

    public RoomVector(int xGene, int yGene, int rotationSteps) {
        this.xGene = xGene;
        this.yGene = yGene;
        // Wrapped into 0 to 3, e.g. -1 becomes 3 and 5 becomes 1.
        rotGene = Math.floorMod(rotationSteps, MAX_ROTATION);
    }

    public int getXGene() {
        return xGene;
    }

    public int getYGene() {
        return yGene;
    }

    /**
     * For example, xGene 150 gives 1.5.
     */
    public float getX() {
        return xGene / 100f;
    }

    public float getY() {
        return yGene / 100f;
    }

    /**
     * In radians; for example, step 3 gives 1.5·PI.
     */
    public float getRotation() {
        return FastMath.HALF_PI * rotGene;
    }

    public int getRotationSteps() {
        return rotGene;
    }

    /**
     * Offsets are in gene units, that is, hundredths.
     */
    public RoomVector getTranslatedInstance(int x, int y) {
        return new RoomVector(xGene + x, yGene + y, rotGene);
    }

    /**
     * The constructor's floorMod settles negative sums; for example, rotGene 0 and -1 give -1 % 4
     * = -1, which becomes 3.
     */
    public RoomVector getRotatedInstance(int rotationSteps) {
        return new RoomVector(xGene, yGene, (rotGene + rotationSteps) % MAX_ROTATION);
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == this.getClass()
               && ((RoomVector) obj).xGene == xGene
               && ((RoomVector) obj).yGene == yGene
               && ((RoomVector) obj).rotGene == rotGene;
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashCodeMulti(xGene, yGene, rotGene);
    }

    @Override
    protected RoomVector clone() {
        return new RoomVector(xGene, yGene, rotGene);
    }

    public float distance(RoomVector vec) {
        return FastMath.sqrt(FastMath.pow(getX() - vec.getX(), 2) + FastMath.pow(getY() - vec.getY(), 2));
    }

    /**
     * Result lies in [-180, 180); for example, 270° against 0° gives (270 + 180) / 360 = 1.25,
     * whose fraction 0.25 gives 0.25 · 360 - 180 = -90.
     */
    public float diffAngleDeg(RoomVector vec) {
        float diffangle = 180f / FastMath.PI * getRotation() - 180f / FastMath.PI * vec.getRotation() + 180f;
        diffangle /= 360f;         // Wertebereich auf 0-1 begrenzen
        diffangle = (diffangle - FastMath.floor(diffangle)) * 360f - 180f;
        return diffangle;
    }

    /**
     * Result lies in -2 to 1; for example, step 3 against step 0 gives (3 + 2) / 4 = 1.25, whose
     * fraction 0.25 gives 0.25 · 4 - 2 = -1.
     */
    public int diffRotation(RoomVector vec) {
        float diffRot = (float) (rotGene - vec.rotGene + MAX_ROTATION / 2) / (float) MAX_ROTATION;
        diffRot = (diffRot - FastMath.floor(diffRot)) * (float) MAX_ROTATION - (float) MAX_ROTATION / 2;
        return Math.round(diffRot);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + xGene + "," + yGene + "," + getRotation() + ")";
    }
}
