/*
 * Process-wide in-memory map from id to every furniture, filled once from the database when the
 * singleton is created. It then registers itself as a furniture listener on FurnDBManager, so
 * saves, tag changes and deletions fired by the manager replace or remove entries. Id-list updates
 * are ignored.
 */
package ixrarex.furndb;

import ixrarex.entities.Furniture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FurnCache implements FurnitureUpdateListener {

    private final static FurnCache INSTANCE = new FurnCache();
    private final Map<Long, Furniture> furnitures = Collections.synchronizedMap(new HashMap<Long, Furniture>());
    private final FurnDBManager dbManager = FurnDBManager.getInstance();

    private FurnCache() {
        List<Furniture> list = dbManager.getFurnitures();
        for (Furniture f : list) {
            furnitures.put(f.getId(), f);
        }
        dbManager.addFurnitureUpdateListener(this);
    }

    public static FurnCache getInstance() {
        return INSTANCE;
    }

    @Override
    public void furnitureUpdated(Long id, Furniture furniture) {
        // Listener calls arrive on the manager's pool threads, so the map is synchronized.
        furnitures.put(id, furniture);
    }

    @Override
    public void furnitureIdsUpdated(List<Long> ids) {
    }

    @Override
    public void furnitureDeleted(Long id) {
        furnitures.remove(id);
    }

    public List<Furniture> getAllFurnitures() {
        // Iterating a synchronized map's values requires holding its lock; the copy gives callers
        // a snapshot they can iterate without locking.
        synchronized (furnitures) {
            return new ArrayList<Furniture>(furnitures.values());
        }
    }

    public Furniture getFurniture(Long id) {
        // Returns null for an id that is not cached; it never falls back to the database.
        return furnitures.get(id);
    }
}
