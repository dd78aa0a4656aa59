/*
 * Builds a three-line arrow node from start to end: a shaft and two head strokes, each drawn as a
 * Line geometry of the given width. The red material is loaded once and set on the node, which
 * passes it to the attached lines.
 */
package ixrarex.jme.node;

import com.jme3.asset.AssetManager;
import com.jme3.material.Material;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.shape.Line;

public class Arrow extends Node {

  private final float lineWidth;

  public Arrow(Vector3f start, Vector3f end, float arrowSize, float lineWidth,
          AssetManager assetManager) {
    super("Grid");

    // Must be assigned before any addLine call, because each line reads it.
    this.lineWidth = lineWidth;

    Vector3f dir = end.subtract(start).normalize();

    addLine("Dir line", start, end);
    // Each head stroke starts arrowSize back from end along the direction and is shifted by 0.3
    // times arrowSize on world X: start (0,0,0), end (0,2,0) and size 0.5 give strokes from
    // (0.15,1.5,0) and (-0.15,1.5,0).
    addLine("Arrow line 1", end.subtract(dir.mult(arrowSize)).add(arrowSize * 0.3f, 0, 0), end);
    addLine("Arrow line 2", end.subtract(dir.mult(arrowSize)).add(-arrowSize * 0.3f, 0, 0), end);

    Material lineMaterial = assetManager.loadMaterial("Common/Materials/RedColor.j3m");
    this.setMaterial(lineMaterial);
  }

  private void addLine(String name, Vector3f start, Vector3f end) {
    Line line = new Line(start, end);
    line.setLineWidth(lineWidth);
    Geometry lineGeometry = new Geometry(name, line);
    this.attachChild(lineGeometry);
  }
}
