/*
 * An app state that owns a separate scene root and advances it every frame, logical state first
 * and then geometric state.
 */
package ixrarex.jme.appstate;

import com.jme3.app.state.AbstractAppState;
import com.jme3.scene.Node;

public class RootNodeState extends AbstractAppState {
	
	protected Node rootNode = new Node(getClass().getSimpleName() + " Root Node");

	public Node getRootNode() {
		return rootNode;
	}

	@Override
	public void update(float tpf) {
		rootNode.updateLogicalState(tpf);
		rootNode.updateGeometricState();
	}
	
}
