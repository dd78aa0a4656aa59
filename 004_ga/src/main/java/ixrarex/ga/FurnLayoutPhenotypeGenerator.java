package ixrarex.ga;

import com.jme3.asset.AssetManager;
import com.jme3.scene.Node;

import ga.view.interfaces.IPhenotypeGenerator;

public class FurnLayoutPhenotypeGenerator implements IPhenotypeGenerator<FurnLayoutIndividual, Node> {

    public void setAssetManager(AssetManager assetManager) {
    }

    @Override
    public Node createPhenotype(FurnLayoutIndividual individual) {
        Node n = new Node("Individual " + individual.getId() + " phenotype");
        // Iterates over a shallow copy, so the genome list can change while the scene graph is
        // being built.
        for (FurnEntry entry : individual.getFurnitures().clone()) {
            n.attachChild(entry.createTranslatedModel());
        }
        return n;
    }
}
