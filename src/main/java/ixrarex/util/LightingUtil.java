/*
 * Attaches two directional lights to a node: a warm one shining downward along negative x and a
 * neutral gray one shining upward along positive x, so models are lit from both sides.
 */
package ixrarex.util;

import com.jme3.light.DirectionalLight;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

public final class LightingUtil {
	private LightingUtil() {
	}
	
    public static void createDefaultLights(Node rootNode) {
    	// Add lights to the node
    	Vector3f lightDir = new Vector3f(-0.8719428f,-0.46824604f,0.14304268f);
    	DirectionalLight dl = new DirectionalLight();
    	dl.setColor(new ColorRGBA(1f, 0.95f, 0.8f, 1.0f));
        dl.setDirection(lightDir);
        
    	Vector3f lightDir2 = new Vector3f(0.70518064f,0.5902297f,-0.39287305f);
    	DirectionalLight dl2 = new DirectionalLight();
    	dl2.setColor(new ColorRGBA(0.9f, 0.9f, 0.9f, 1.0f));
        dl2.setDirection(lightDir2);
        
    	// Lights added to a node light that node and all of its descendants.
    	rootNode.addLight(dl);
    	rootNode.addLight(dl2);
    }
}
