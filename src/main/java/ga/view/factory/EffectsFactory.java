package ga.view.factory;

import com.jme3.asset.AssetManager;
import com.jme3.input.InputManager;
import com.jme3.math.Vector3f;
import com.jme3.post.FilterPostProcessor;
import com.jme3.post.filters.LightScatteringFilter;
import com.jme3.post.ssao.SSAOFilter;
import com.jme3.renderer.ViewPort;
import com.jme3.shadow.PssmShadowRenderer;
import com.jme3.system.AppSettings;

/**
 * Adds optional post-processing effects, each switched on by an AppSettings flag.
 */
public final class EffectsFactory {

	private EffectsFactory() {
		// all methods are static
	}

	/**
	 * Adds the shadow post-processors to the viewport.
	 *
	 * @param assetManager
	 * @param settings
	 * @param viewPort
	 * @param lightLoc
	 *            the light location
	 */
	public static void addShadowProcessor(AssetManager assetManager, AppSettings settings, ViewPort viewPort,
			Vector3f lightLoc) {
		// Add the shadow post-processor
		boolean shadowsEnabled = settings.getBoolean("UseShadows");
		if (shadowsEnabled) {
			// The shadow direction points from the light location toward the origin.
			Vector3f shadowDir = lightLoc.negate().normalizeLocal();
			int shadowRes = 1024;
			// Six split frustums at 1024 resolution; more splits cost more render passes per
			// frame.
			int numShadowFrustums = 6;
			PssmShadowRenderer pssmRenderer = new PssmShadowRenderer(assetManager, shadowRes, numShadowFrustums);
			pssmRenderer.setDirection(shadowDir);
			// A lambda of 0.1 places the splits close to even spacing rather than logarithmic.
			pssmRenderer.setLambda(0.1f);
			pssmRenderer.setShadowIntensity(0.3f);
			pssmRenderer.setCompareMode(PssmShadowRenderer.CompareMode.Hardware);
			pssmRenderer.setFilterMode(PssmShadowRenderer.FilterMode.PCF8);
			viewPort.addProcessor(pssmRenderer);
		}
	}

	/**
	 * Adds the SSAO post-processors to the viewport.
	 *
	 * @param assetManager
	 *            the assetManager
	 * @param inputManager
	 *            the inputManager
	 * @param viewPort
	 */
	public static void addSSAOProcessor(AssetManager assetManager, InputManager inputManager, AppSettings settings,
			ViewPort viewPort) {

		boolean ssaoEnabled = settings.getBoolean("UseSSAO");
		// Each enabled effect adds its own FilterPostProcessor to the viewport.
		if (ssaoEnabled) {
			FilterPostProcessor fpp = new FilterPostProcessor(assetManager);
			SSAOFilter ssaoFilter = new SSAOFilter(1.1f, 3.4f, 3.9f, 0.4f);
			fpp.addFilter(ssaoFilter);
			viewPort.addProcessor(fpp);
		}
	}

	/**
	 * Adds the light scattering post-processors to the viewport.
	 *
	 * @param assetManager
	 *            the assetManager
	 * @param inputManager
	 *            the inputManager
	 * @param viewPort
	 * @param lightLoc
	 *            the light location
	 */
	public static void addLightScatteringProcessor(AssetManager assetManager, InputManager inputManager,
			AppSettings settings, ViewPort viewPort, Vector3f lightLoc) {
		boolean lightScatteringEnabled = settings.getBoolean("UseLightScattering");
		if (lightScatteringEnabled) {
			FilterPostProcessor fpp = new FilterPostProcessor(assetManager);
			// The scattering source is placed at the light location, which should match the shadow
			// light.
			LightScatteringFilter filter = new LightScatteringFilter(lightLoc);
			fpp.addFilter(filter);
			viewPort.addProcessor(fpp);
		}
	}
}
