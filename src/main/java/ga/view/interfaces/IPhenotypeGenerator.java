package ga.view.interfaces;

import com.jme3.asset.AssetManager;
import com.jme3.scene.Spatial;

import ga.core.individual.IIndividual;

/**
 * Builds the visible form of an individual.
 */
public interface IPhenotypeGenerator<T extends IIndividual<T>, P extends Spatial> {

	/**
	 * Called before createPhenotype, so a generator can load materials through the manager.
	 */
	public void setAssetManager(AssetManager assetManager);

	public P createPhenotype(T individual);
}
