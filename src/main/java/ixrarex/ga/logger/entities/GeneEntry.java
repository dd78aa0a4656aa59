package ixrarex.ga.logger.entities;

import ixrarex.ga.RoomVector;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * Wrapper class for the gene of an individual. Needed for the individual log 
 * entry.
 * 
 */
@Entity
@Cache(usage = CacheConcurrencyStrategy.READ_ONLY)
public final class GeneEntry {

	/** The unique id of this gene entry. */
	private long id;

	/** The x-gene. */
	private int xGene;

	/** The y-gene. */
	private int yGene;

	/** The rot-gene. */
	private int rotGene;
	
	/** The id of the placed furniture. */
	private long furnId;

	/**
	 * Empty private Constructor used for Hibernate.
	 */
	private GeneEntry() {
		// void
	}
	
	/**
	 * Constructor for gene logging.
	 * 
	 * @param vector the given vector
	 * @param furnId the id of the placed furniture
	 */
	public GeneEntry(RoomVector vector, long furnId){
		// Only the three vector components are copied; the vector itself is not kept, so later
		// changes to it do not reach this entry.
		this.xGene = vector.getXGene();
		this.yGene = vector.getYGene();
		this.rotGene = vector.getRotationSteps();
		this.furnId = furnId;
	}
	
	/**
	 * Gets the (generated and automatically incremented) id of this gene
	 * entry.
	 * 
	 * @return the id of this gene entry
	 */
	@Id
	@GeneratedValue
	public long getId() {
		return id;
	}

	/**
	 * Sets the id of this gene entry.
	 * 
	 * @param id
	 *            the id of this gene entry
	 */
	@SuppressWarnings("unused")
	private void setId(long id) {
		this.id = id;
	}

	/**
	 * Gets x-gene of this gene entry.
	 * 
	 * @return the x-gene
	 */
	public int getXGene() {
		return xGene;
	}

	/**
	 * Sets the x-gene of this gene entry.
	 * 
	 * @param x
	 *            the x-gene
	 */
	public void setXGene(int x) {
		this.xGene = x;
	}

	/**
	 * Gets the y-gene of this gene entry.
	 * 
	 * @return the y-gene
	 */
	public int getYGene() {
		return yGene;
	}

	/**
	 * Sets the y-gene of this gene entry.
	 * 
	 * @param y
	 *            the y-gene
	 */
	public void setYGene(int y) {
		this.yGene = y;
	}

	/**
	 * Gets the rot-gene of this gene entry.
	 * 
	 * @return the rot-gene
	 */
	public int getRotGene() {
		return rotGene;
	}

	/**
	 * Sets the rot-gene of this gene entry.
	 * 
	 * @param rotation
	 *            the rot-gene
	 */
	public void setRotGene(int rotation) {
		this.rotGene = rotation;
	}

	/**
	 * Gets the id of the corresponding furniture.
	 * 
	 * @return the id of the corresponding furniture
	 */
	public long getFurnId() {
		return furnId;
	}

	/**
	 * Sets the id of the corresponding furniture.
	 * 
	 * @param furnId the new id of the corresponding furniture
	 */
	public void setFurnId(long furnId) {
		this.furnId = furnId;
	}

}
