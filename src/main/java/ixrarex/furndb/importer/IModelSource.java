package ixrarex.furndb.importer;

import ixrarex.entities.Furniture;

/**
 * A model source delivers all models in one path, typically assets. With the {@link #reset()} method the models can
 * be scanned from the begining. The {@link #hasNext()} methods delivers the information if there is one more model in
 * the path. To grab the model, just call {@link #next()}.
 *
 *
 */
public interface IModelSource {

    /** Resets the iterator. */
    public void reset();

    /** Returns <code>true</code>, if there are another models in the path, <code>false</code> otherwise. */
    public boolean hasNext();

    /** @return the next model in the path. */
    public Furniture next();
    
    /** @return the previous model in the path. */
    public Furniture previous();

    /** returns the model with the given offset */
	public Furniture next(int offset);
	
	/** returns the current size of the assigned elements */
	public int getSize();
	
	/** seeks until the given furniture and stays there **/
	public void seek( Furniture furniture);

}
