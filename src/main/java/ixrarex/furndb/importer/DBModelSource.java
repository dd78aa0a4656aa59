/*
 * Walks the furniture ids read from the database as a cursor and returns each one's Furniture from
 * FurnCache. reset reloads the id list and puts the cursor before the first entry. next and
 * previous move it with wraparound, and seek places it on a matching id. hasNext tells whether a
 * forward step stays inside the list without wrapping.
 */
package ixrarex.furndb.importer;

import ixrarex.entities.Furniture;
import ixrarex.furndb.FurnCache;
import ixrarex.furndb.FurnDBManager;

import java.util.List;
import java.util.logging.Logger;

/**
 * Delivers the models stored in the database, identified by their furniture ids. The methods
 * {@link #next()} and {@link #previous()} gets called and models returned correspondingly.
 *
 *
 */
public class DBModelSource implements IModelSource {

    private static final Logger LOGGER = Logger.getLogger(DBModelSource.class.getName());
    private List<Long> ids;
    private int index;

    public DBModelSource() {
        reset();
    }

    @Override
    public void reset() {
        index = -1;
        ids = FurnDBManager.getInstance().getFurnitureIds();
    }

    @Override
    public void seek(Furniture furn) {
        for (int i = 0; i < ids.size(); i++) {
            Long id = ids.get(i);
            if (id.equals(furn.getId())) {
                index = i;
                LOGGER.info("Loading " + furn.getId() + " " + furn.getName() + " at index " + i);
                return;
            }
        }
    }

    @Override
    public boolean hasNext() {
        return index + 1 < ids.size();
    }

    @Override
    public Furniture next(int offset) {
        if (ids.size() == 0) {
            return null;
        }
        // Java's remainder keeps the sign, so a negative sum is sent to the last index: with 3
        // ids, previous() from index 0 gives -1 and lands on 2, and next() from the reset value -1
        // gives 0.
        index = ((index + offset) % ids.size());
        // transform to last index
        if( index < 0 )
            index = ids.size() - 1;
        Long id = ids.get(index);
        return FurnCache.getInstance().getFurniture(id);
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
        return ids.size();
    }
}
