package ixrarex.ga;

import com.jme3.asset.AssetManager;
import com.jme3.scene.Node;

import ixrarex.entities.Furniture;
import ixrarex.furndb.DBLocator;
import ixrarex.util.IOUtils;

import ga.view.interfaces.IPhenotypeGenerator;

import java.io.IOException;
import java.io.UncheckedIOException;

public class FurnLayoutPhenotypeGenerator implements IPhenotypeGenerator<FurnLayoutIndividual, Node> {

    private AssetManager assetManager;

    /**
     * Phenotypes are then built from the furniture's models read back through this asset manager,
     * with the stored textures found through it too, so their materials, meshes and textures belong
     * to its application alone. Without one, they are copies of the stored models.
     */
    public void setAssetManager(AssetManager assetManager) {
        this.assetManager = assetManager;
        assetManager.registerLocator("/", DBLocator.class);
    }

    @Override
    public Node createPhenotype(FurnLayoutIndividual individual) {
        Node n = new Node("Individual " + individual.getId() + " phenotype");
        // Iterates over a shallow copy, so the genome list can change while the scene graph is
        // being built.
        for (FurnEntry entry : individual.getFurnitures().clone()) {
            n.attachChild(assetManager == null ? entry.createTranslatedModel()
                    : entry.createTranslatedModel(loadModel(entry.getFurniture())));
        }
        return n;
    }

    /** The furniture's model, read back from its bytes through this generator's asset manager. */
    private Node loadModel(Furniture furniture) {
        try {
            return IOUtils.createNode(IOUtils.getBytes(furniture.getModel()), assetManager);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
