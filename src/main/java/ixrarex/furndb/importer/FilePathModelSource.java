/*
 * Lists the .mesh.xml model files under a folder and loads them one at a time through the
 * FurnDBManager asset manager, as Furniture named after the file without that suffix. reset
 * rescans the folder and puts the cursor before the first file. next and previous move it with
 * wraparound, and seek places it on the file whose name matches a furniture name.
 */
package ixrarex.furndb.importer;

import com.jme3.scene.Node;

import ixrarex.entities.Furniture;
import ixrarex.furndb.FurnDBManager;
import ixrarex.util.FileUtils;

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
public class FilePathModelSource implements IModelSource {

    private static final Logger LOGGER = Logger.getLogger(FilePathModelSource.class.getName());
    private static final String ASSET_PREFIX = "src/assets/";
    private final String assetPath;
    private List<File> files;
    private int index;

    public FilePathModelSource(String assetPath) {
        this.assetPath = assetPath;


        reset();
    }

    @Override
    public void reset() {
        index = -1;
        // The folder is read from the file system under src/assets/, while loadModel below takes
        // assetPath plus the file name as an asset key without that prefix.
        files = FileUtils.getFiles(new File(ASSET_PREFIX + assetPath), ".*\\.mesh\\.xml");
    }

    @Override
    public void seek(Furniture furn) {
        for (int i = 0; i < files.size(); i++) {
            File f = files.get(i);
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
		// A negative remainder maps to the last file, so previous() from index 0 goes to the end.
		index = ((index + offset) % files.size());
        // transform to last index
        if( index < 0 )
            index = files.size() - 1;
		File f = files.get(index);
		if (f.exists()) {
			try {
				String assetName = assetPath + f.getName();
				LOGGER.info("Loading model " + f.getAbsolutePath());
				Node n = (Node) FurnDBManager.getInstance().getAssetManager().loadModel(assetName);
				return new Furniture(f.getName().replace(".mesh.xml", ""), n);
			} catch (Exception e) {
				// Catch all exception
				LOGGER.log(Level.SEVERE, "Failed to load model", e);
			}
		}
		// Reached when the file is gone or loading threw, including a model that is not a Node;
		// callers get null for that position.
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
