package ga.view.billard.nodes;

import com.jme3.asset.AssetManager;
import com.jme3.bullet.control.RigidBodyControl;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;

import ga.core.individual.IAgeIndividual;
import ga.view.factory.SceneFactory;

/**
 * This Node contains all the data and features which are necessary for an moving object in the billard
 * simulation.<br>
 * Contains a physics control to move in a physics simulation.
 *
 */
public class BillardObjectNode<T extends IAgeIndividual<T>> extends Node {

	private final T individual;

	private final Geometry geometry;

	private float colorVal;

	private float relSize = 1f;

	private float alpha = 1f;

	private boolean fadeOut;

	private boolean fadeIn;

	private final RigidBodyControl control;

	public BillardObjectNode(AssetManager assetManager, Geometry pGeometry, T pIndividual) {
		geometry = pGeometry;
		individual = pIndividual;
		setShadowMode(RenderQueue.ShadowMode.Cast);

		// Move the geometry to the middle, use the final y value in the parent
		// node
		Vector3f translation = geometry.getLocalTranslation().clone();
		geometry.setLocalTranslation(Vector3f.ZERO);
		attachChild(geometry);
		// The node takes over the geometry's old translation, so the geometry sits at the node
		// origin and the physics body centres on it.
		setLocalTranslation(translation);

		// The collision shape is built from the mesh type; a mesh the factory does not handle
		// gives a null shape here.
		control = new RigidBodyControl(SceneFactory.getCollisionShape(geometry), 10);
		addControl(control);
		control.setDamping(.5f, .5f);
		control.setFriction(.1f);
		control.setSleepingThresholds(3, 3);
		control.setRestitution(.001f);
	}

	@Override
	public void updateLogicalState(float tpf) {
		super.updateLogicalState(tpf);
		// fade the selection highlight
		if (colorVal > 0) {
			colorVal -= tpf * 1;
			colorVal = Math.max(0, colorVal);
			geometry.getMaterial().setColor("Ambient", new ColorRGBA(colorVal, colorVal, colorVal, 1));
		}
		// Fade-out halves alpha per half second and shrinks by multiplying the current scale by
		// relSize each frame, so the shrink compounds; relSize drops 0.2 per second until it
		// passes below 0.
		if (fadeOut && relSize > 0) {
			// countdown to 0 alpha
			ColorRGBA col = (ColorRGBA) geometry.getMaterial().getParam("Diffuse").getValue();
			geometry.getMaterial().setColor("Diffuse", col.set(col.r, col.g, col.b, alpha));
			alpha -= tpf * 2.0f;
			alpha = Math.max(0, alpha);
			geometry.setLocalScale(geometry.getLocalScale().mult(relSize));
			relSize -= tpf * 0.2f;
		} else if (fadeIn && alpha < 1f) {
			// count up to full alpha
			alpha += tpf * 2.0f;
			alpha = Math.min(1, alpha);

			ColorRGBA col = (ColorRGBA) geometry.getMaterial().getParam("Diffuse").getValue();
			geometry.getMaterial().setColor("Diffuse", col.set(col.r, col.g, col.b, alpha));
		}
	}

	@Override
	protected void setParent(Node parent) {
		super.setParent(parent);
		// The physics body is moved to the node translation whenever the node is attached, so it
		// starts where the node is placed.
		control.setPhysicsLocation(getLocalTranslation());
	}

	/**
	 * The selected often is marked via colorVal.
	 */
	public void doSelect() {
		colorVal = 1;
	}

	/**
	 * Marks the needs to remove it in the next update.
	 */
	public void doFadeOut() {
		fadeOut = true;
	}

	/**
	 * Marks the object to fade it in in the next updates.
	 */
	public void doFadeIn() {
		fadeIn = true;
		// Fade-in starts at alpha 0.1 and reaches 1 after about 0.45 seconds at two units per
		// second.
		alpha = .1f;
	}

	public void updateSizeByAge() {
		// Age 0 keeps full size and age 1 halves it, e.g. age 0.5 gives scale 0.75.
		float newScale = 1.0f - 0.5f * individual.getAgeNormalized();
		geometry.setLocalScale(newScale);
		// The collision shape follows the world scale so physics matches the shrunken geometry.
		control.getCollisionShape().setScale(geometry.getWorldTransform().getScale());
	}

	/**
	 * True only after fade-out has run relSize below zero, about five seconds.
	 */
	public boolean mustRemove() {
		return relSize < 0;
	}

	public T getIndividual() {
		return individual;
	}

	public Geometry getGeometry() {
		return geometry;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + individual.toString();
	}
}
