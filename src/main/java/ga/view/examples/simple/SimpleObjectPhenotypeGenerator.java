/*
 * Turns an individual's four-slot genotype into a lit Geometry. Slots 0 to 2 give the diffuse RGB
 * colour and slot 3 chooses the mesh. setAssetManager must be called before createPhenotype,
 * because the material is loaded through it. Alpha blending and the transparent bucket let the
 * diffuse alpha be changed after creation to fade the object.
 */
package ga.view.examples.simple;

import com.jme3.asset.AssetManager;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Mesh;
import com.jme3.scene.shape.Box;
import com.jme3.scene.shape.Cylinder;
import com.jme3.scene.shape.Sphere;
import com.jme3.scene.shape.Torus;

import ga.view.interfaces.IPhenotypeGenerator;

public class SimpleObjectPhenotypeGenerator implements IPhenotypeGenerator<SimpleObjectIndividual, Geometry> {
	private AssetManager assetManager;

	@Override
	public void setAssetManager(AssetManager assetManager) {
		this.assetManager = assetManager;
	}

	@Override
	public Geometry createPhenotype(SimpleObjectIndividual individual) {

		// Create a colored material
		float r = (Float) individual.getGenotype().get(0);
		float g = (Float) individual.getGenotype().get(1);
		float b = (Float) individual.getGenotype().get(2);
		// The type must be an Integer from 0 to 3; for any other value the switch below sets no
		// mesh.
		int type = (Integer) individual.getGenotype().get(3);

		Material mat = new Material(assetManager, "Common/MatDefs/Light/Lighting.j3md");
		mat.setFloat("Shininess", 1.5f);
		// we compute the diffuse color on material properties
		mat.setBoolean("UseMaterialColors", true);
		// Alpha blending of the diffuse alpha lets the node fade in and out (jME 3.7 has no UseAlpha).

		mat.setColor("Ambient", ColorRGBA.White.mult(0.1f));
		// Alpha starts at 1, so the object is fully opaque until something else lowers it.
		mat.setColor("Diffuse", new ColorRGBA(r, g, b, 1f));
		mat.setColor("Specular", ColorRGBA.Gray);
		mat.setReceivesShadows(true);
		mat.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);

		// Mesh by shape type
		Mesh meshObject = null;
		// Each shape spans about two units across: the box has half-extents of 1, the sphere has
		// radius 1, and the cylinder has radius 1 and height 2.
		switch (type) {
		case 0:
			meshObject = new Box(Vector3f.ZERO, 1, 1, 1);
			break;
		case 1:
			meshObject = new Sphere(20, 20, 1);
			break;
		case 2:
			meshObject = new Cylinder(20, 20, 1, 2, true);
			break;
		case 3:
			meshObject = new Torus(20, 20, 0.3f, .7f);
			break;
		}

		// Fill the scene transparent queue
		Geometry geo = new Geometry("Object", meshObject);
		geo.setMaterial(mat);
		geo.setShadowMode(RenderQueue.ShadowMode.CastAndReceive);
		// The transparent bucket draws blended geometry after the opaque geometry, so the faded
		// objects show what lies behind them.
		geo.setQueueBucket(RenderQueue.Bucket.Transparent);
		// BillardObjectNode moves this offset onto its own node and recentres the geometry at the
		// origin.
		geo.setLocalTranslation(new Vector3f(0, 1, 0));

		return geo;
	}
}
