/*
 * Builds red axis lines from the origin along +X, +Y and +Z for each component of size above zero.
 * Ticks are placed every minorTickStep, with longer ticks where the position is a multiple of
 * majorTickStep. The constructor adds each axis line followed by its ticks through addTicks, which
 * picks the axis from the coordinate that differs between start and end. Every line goes through
 * addLine with the shared width.
 */
package ixrarex.jme.node;

import com.jme3.asset.AssetManager;
import com.jme3.material.Material;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.shape.Line;

public class Grid extends Node {

  /**
   * These are full tick lengths in world units; each tick is centred on its axis and extends half
   * this length to each side.
   */
  private static final float MINOR_TICK_SIZE = 0.05f;
  private static final float MAJOR_TICK_SIZE = 0.1f;

  private final float lineWidth;

  public Grid(Vector3f size, float minorTickStep, float majorTickStep,
          AssetManager assetManager) {
    // Uses a line width of 1.
    this(size, minorTickStep, majorTickStep, 1.0f, assetManager);
  }

  public Grid(Vector3f size, float minorTickStep, float majorTickStep, float lineWidth,
          AssetManager assetManager) {
    super("Grid");

    this.lineWidth = lineWidth;

    if (size.x > 0) {
      addLine("Line x", Vector3f.ZERO, Vector3f.UNIT_X.mult(size.x));
      addTicks(Vector3f.ZERO, Vector3f.UNIT_X.mult(size.x), minorTickStep, majorTickStep);
    }
    if (size.y > 0) {
      addLine("Line y", Vector3f.ZERO, Vector3f.UNIT_Y.mult(size.y));
      addTicks(Vector3f.ZERO, Vector3f.UNIT_Y.mult(size.y), minorTickStep, majorTickStep);
    }
    if (size.z > 0) {
      addLine("Line z", Vector3f.ZERO, Vector3f.UNIT_Z.mult(size.z));
      addTicks(Vector3f.ZERO, Vector3f.UNIT_Z.mult(size.z), minorTickStep, majorTickStep);
    }
    // The material is set after all children are attached, so it reaches every line.
    Material lineMaterial = assetManager.loadMaterial("Common/Materials/RedColor.j3m");
    this.setMaterial(lineMaterial);
  }

  private void addTicks(Vector3f start, Vector3f end, float minorTickStep, float majorTickStep) {
    float tickSize;
    // Non-positive steps add no ticks; a zero step would otherwise never advance the loop.
    if (majorTickStep <= 0 || minorTickStep <= 0) {
      return;
    }
    if (start.x != end.x) {
      // The loop includes the end point: with size.x 2, minor step 0.25 and major step 1, it
      // places nine ticks at 0, 0.25, up to 2, with long ticks at 0, 1 and 2.
      for (float i = start.x; i <= end.x; i += minorTickStep) {
        // A tick is major when i is a whole multiple of majorTickStep, allowing a remainder below
        // 1E-7.
        if (i % majorTickStep < 1E-7f) {
          tickSize = MAJOR_TICK_SIZE;
        } else {
          tickSize = MINOR_TICK_SIZE;
        }
        // X-axis ticks run along Z, centred on the axis.
        addLine("Tick x " + i, new Vector3f(i, 0, -tickSize / 2), new Vector3f(i, 0, tickSize / 2));
      }
    } else if (start.y != end.y) {
      for (float i = start.y; i <= end.y; i += minorTickStep) {
        if (i % majorTickStep < 1E-7f) {
          tickSize = MAJOR_TICK_SIZE;
        } else {
          tickSize = MINOR_TICK_SIZE;
        }
        // Y-axis ticks run diagonally across the XZ plane from (-h, i, h) to (h, i, -h), where h
        // is half the tick size.
        addLine("Tick y " + i, new Vector3f(-tickSize / 2, i, tickSize / 2),
                new Vector3f(tickSize / 2, i, -tickSize / 2));
      }
    } else if (start.z != end.z) {
      for (float i = start.z; i <= end.z; i += minorTickStep) {
        if (i % majorTickStep < 1E-7f) {
          tickSize = MAJOR_TICK_SIZE;
        } else {
          tickSize = MINOR_TICK_SIZE;
        }
        // Z-axis ticks run along X, centred on the axis.
        addLine("Tick z " + i, new Vector3f(-tickSize / 2, 0, i), new Vector3f(tickSize / 2, 0, i));
      }
    }
  }

  private void addLine(String name, Vector3f start, Vector3f end) {
    Line line = new Line(start, end);
    line.setLineWidth(lineWidth);
    Geometry lineGeometry = new Geometry(name, line);
    this.attachChild(lineGeometry);
  }
}
