/*
 * Callbacks that FurnDBManager invokes from its worker pool after furniture saves, tag changes,
 * deletions, reloads and id searches.
 */
package ixrarex.furndb;

import ixrarex.entities.Furniture;

import java.util.List;

public interface FurnitureUpdateListener {

    public void furnitureIdsUpdated(List<Long> ids);
    public void furnitureUpdated(Long id, Furniture furniture);
    public void furnitureDeleted(Long id);
}
