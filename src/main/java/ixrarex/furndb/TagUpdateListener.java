/*
 * Receives the tag lists that FurnDBManager.updateTags loads on its worker pool.
 */
package ixrarex.furndb;

import ixrarex.entities.Tag;
import ixrarex.entities.TagType;

import java.util.List;

public interface TagUpdateListener{
    
    public void tagsUpdated(TagType type, List<Tag> newList);
    
}
