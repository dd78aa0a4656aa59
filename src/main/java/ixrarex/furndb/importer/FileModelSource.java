package ixrarex.furndb.importer;

import com.jme3.asset.plugins.FileLocator;
import com.jme3.scene.Node;

import ixrarex.entities.Furniture;
import ixrarex.furndb.FurnDBManager;

import java.io.File;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Delivers the models from a {@link File}, starts with the first file in the defined asset path. The methods
 * {@link #next()} and {@link #previous()} gets called and models returned correspondingly.
 *
 *
 */
public class FileModelSource implements IModelSource {

    private static final Logger LOGGER = Logger.getLogger(FileModelSource.class.getName());
    private final String assetPath;
    private final List<File> files;
    private int index;

    public FileModelSource(String assetPath, List<File> files) {
        this.assetPath = assetPath;
        this.files = files;
        reset();
    }

    @Override
    public void reset() {
        // Starting at -1 makes the first next() load file 0; hasNext() is then true only for a
        // non-empty list.
        index = -1;
    }

    @Override
    public void seek(Furniture furn) {
        for (int i = 0; i < files.size(); i++) {
            File f = files.get(i);
            // next() names furniture without ".mesh.xml", so the file name is compared without it.
            if (f.getName().replace(".mesh.xml", "").equals(furn.getName())) {
				index = i;
                return;
            }
        }
    }

    @Override
    public boolean hasNext() {
        return index + 1 < files.size();
    }

    @Override
    public Furniture next(int offset) {
		// An empty file list makes this modulo throw ArithmeticException. A negative result only
		// comes from stepping back from index 0 and is mapped to the last file.
		index = ((index + offset) % files.size());
        // transform to last index
        if( index < 0 )
            index = files.size() - 1;
		File f = files.get(index);
		if (f.exists()) {
			try {
				String fileName = f.getName();
				String assetName = assetPath + fileName;
				LOGGER.info("Loading model " + f.getAbsolutePath() );
				LOGGER.info("Register a locator for " + assetPath );
				// The locator is registered on every call so that the bare file name below
				// resolves against assetPath.
				FurnDBManager.getInstance().getAssetManager().registerLocator(assetPath, FileLocator.class);
				Node n = (Node) FurnDBManager.getInstance().getAssetManager().loadModel(fileName);
				// The furniture name is the file name without ".mesh.xml", for example
				// "chair.mesh.xml" gives "chair".
				return new Furniture(fileName.replace(".mesh.xml", ""), n);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Failed to load model", e);
			}
		}
		// A missing file or a failed load gives null but still advances the index, so a later
		// next() moves past it.
		return null;
    }

    @Override
    public Furniture next() {
        return next(1);
    }

    @Override
    public Furniture previous() {
        return next(-1);
    }

	@Override
	public int getSize() {
		return files.size();
	}
}
