/*
 * Builds, for one individual, an offscreen renderer of its show room, a quad textured with the
 * result and a line of text. The texture and quad take the application's aspect ratio. Each
 * logical update moves alpha towards fadeToAlpha at fadeSpeed per second and writes it into the
 * material colour. The texture is drawn only when the processor returned by getProcessor is added
 * to a view port.
 */
package ga.view.streaming.nodes;

import com.jme3.asset.AssetManager;
import com.jme3.font.BitmapFont;
import com.jme3.font.BitmapText;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.shape.Quad;
import com.jme3.system.AppSettings;

import ga.core.individual.ICostInfo;
import ga.core.individual.IIndividual;
import ga.view.processor.OffscreenProcessor;
import ga.view.streaming.showroom.CameraSettings;
import ga.view.streaming.showroom.ShowRoom;

/**
 * A flat panel facing up (+y) that shows its individual's show room, rendered offscreen, with an
 * info string below it. The panel fades towards a target alpha.
 */
public class PanelNode<T extends IIndividual<T>> extends Node {

	public enum InfoStringType {
		NONE, COSTS
	}

	private static final float PANEL_WIDTH = 1.5f;
	private static final int TEXTURE_WIDTH = 512;

	private final T individual;
	private final OffscreenProcessor processor;
	private final Material material;
	private final BitmapText infoText;
	private float alpha = 1f;
	private float fadeToAlpha = 1f;
	private float fadeSpeed = 1f;

	public PanelNode(AssetManager assetManager, AppSettings settings, ShowRoom showRoom,
			CameraSettings camSettings, T individual) {
		super("Panel " + individual.getId());
		this.individual = individual;
		// For example 1280 by 720 gives about 1.778, a 512 by 288 texture and, below, a panel
		// height of 0.84375.
		float aspect = (float) settings.getWidth() / settings.getHeight();
		processor = new OffscreenProcessor(showRoom, camSettings, TEXTURE_WIDTH, (int) (TEXTURE_WIDTH / aspect));

		float panelHeight = PANEL_WIDTH / aspect;
		material = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
		material.setTexture("ColorMap", processor.getTexture());
		material.setColor("Color", new ColorRGBA(1, 1, 1, alpha));
		// Alpha blending in the transparent bucket lets the fade show through and draws the panel
		// after opaque geometry.
		material.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
		Geometry panel = new Geometry("Panel", new Quad(PANEL_WIDTH, panelHeight));
		panel.setMaterial(material);
		panel.setQueueBucket(RenderQueue.Bucket.Transparent);
		// the quad lies in the xz plane, facing up, centred at the node
		panel.setLocalRotation(new Quaternion().fromAngleAxis(-FastMath.HALF_PI, Vector3f.UNIT_X));
		// The quad's origin is its corner; after the rotation it spans z from 0 to -panelHeight,
		// so this shift centres it on the node.
		panel.setLocalTranslation(-PANEL_WIDTH / 2, 0, panelHeight / 2);
		attachChild(panel);

		BitmapFont font = assetManager.loadFont("Interface/Fonts/Default.fnt");
		infoText = new BitmapText(font);
		infoText.setSize(0.12f);
		infoText.setLocalRotation(panel.getLocalRotation());
		// 0.15 past the panel's +z edge, which is its lower edge in a top-down view with negative
		// z at the top.
		infoText.setLocalTranslation(-PANEL_WIDTH / 2, 0, panelHeight / 2 + 0.15f);
		attachChild(infoText);
	}

	public void setInfoStringType(InfoStringType infoStringType) {
		// Text appears only for COSTS on an individual with cost info; NONE and any other
		// individual clear it.
		if (infoStringType == InfoStringType.COSTS && individual instanceof ICostInfo) {
			infoText.setText(((ICostInfo) individual).getCostString());
		} else {
			infoText.setText("");
		}
	}

	/**
	 * Alpha units per second; larger is faster.
	 */
	public void setFadeSpeed(float fadeSpeed) {
		this.fadeSpeed = fadeSpeed;
	}

	public void setFadeToAlpha(float fadeToAlpha) {
		this.fadeToAlpha = fadeToAlpha;
	}

	public float getAlpha() {
		return alpha;
	}

	@Override
	public void updateLogicalState(float tpf) {
		super.updateLogicalState(tpf);
		// Exact float comparison works because the clamped step lands exactly on the target. Alpha
		// 1, target 0, speed 2, tpf 0.1 gives 0.8, then 0.6, and reaches 0 on the fifth frame,
		// after which the material is left alone.
		if (alpha != fadeToAlpha) {
			float step = tpf * fadeSpeed;
			alpha = alpha < fadeToAlpha ? Math.min(fadeToAlpha, alpha + step) : Math.max(fadeToAlpha, alpha - step);
			material.setColor("Color", new ColorRGBA(1, 1, 1, alpha));
		}
	}

	public OffscreenProcessor getProcessor() {
		return processor;
	}

	public T getIndividual() {
		return individual;
	}
}
