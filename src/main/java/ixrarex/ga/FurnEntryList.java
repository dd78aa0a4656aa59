package ixrarex.ga;

import ixrarex.entities.Furniture;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list of furniture placements; a piece of furniture may appear in several entries.
 */
public class FurnEntryList extends ArrayList<FurnEntry> {
    private static final long serialVersionUID = -1050268562501172815L;

    /**
     * Constructs a list containing the elements of the specified
     * collection, in the order they are returned by the collection's
     * iterator.
     *
     * @param c the collection whose elements are to be placed into this list
     * @throws NullPointerException if the specified collection is null
     */
    public FurnEntryList(Collection<FurnEntry> c) {
        super(c);
    }
    
    public FurnEntryList() {}
    
    public boolean containsFurniture(Furniture f) {
        for (FurnEntry fe : this) {
            if (fe.getFurniture().equals(f)) return true;
        }
        return false;
    }
    
    /**
     * Returns a new list of every entry for the given furniture, empty if none; the entries
     * themselves are shared, not copied.
     */
    public FurnEntryList getEntries(Furniture f) {
        FurnEntryList list = new FurnEntryList();
        for (FurnEntry fe : this) {
            if (fe.getFurniture().equals(f)) list.add(fe);
        }
        return list;
    }
    
    @Override
    public FurnEntryList clone() {
        // Shallow copy: the list is new but the entries are the same objects.
        return new FurnEntryList(this);
    }
}
