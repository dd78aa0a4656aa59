package ixrarex.ga.logger.entities;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * This class provides all important facts about a logged individual.
 * 
 */
@Entity
@Cache(usage = CacheConcurrencyStrategy.READ_ONLY)
public class IndividualEntry {

	/** The unique id of this individual entry. */
	private long id;

	/**
	 * The event associated with the individual entry. Note, that the cascade
	 * types persist and merge are necessary for correct nested persistence.
	 */
	private LogEvent event;

	/** The generation this individual was generated. */
	private int generation;

	/** All genes of this entry. */
	private Set<GeneEntry> genes = new HashSet<>();

	/** The fitness of this individual. */
	private Double fitness;

	/**
	 * Empty private Constructor used for Hibernate.
	 */
	private IndividualEntry() {
		// void
	}

	/**
	 * Constructor for individual entry.
	 * 
	 * @param generation
	 *            the generation
	 * @param event
	 *            the log event
	 * @param c
	 *            the gene entries
	 * @param fitness
	 *            the fitness
	 */
	public IndividualEntry(int generation, LogEvent event, Collection<GeneEntry> c, Double fitness) {
		this.generation = generation;
		this.event = event;
		// The genes are copied into this entry's own set, so later changes to the given collection
		// are not seen here; c must not be null.
		genes.addAll(c);
		// Double.MIN_VALUE is the smallest positive double, not a negative bound; a fitness equal
		// to it, like null, leaves the field null, which reads as "no fitness".
		if (fitness != null && fitness != Double.MIN_VALUE) {
			this.fitness = fitness;
		}
	}

	/**
	 * Gets the (generated and automatically incremented) id of this individual
	 * entry.
	 * 
	 * @return the id of this individual entry
	 */
	@Id
	@GeneratedValue
	public long getId() {
		return id;
	}

	/**
	 * Sets the id of this individual entry.
	 * 
	 * @param id
	 *            the id of this individual entry
	 */
	@SuppressWarnings("unused")
	private void setId(long id) {
		this.id = id;
	}

	/**
	 * Gets the number of the generation, this individual was created.
	 * 
	 * @return the number of the corresponding generation
	 */
	public int getGeneration() {
		return generation;
	}

	/**
	 * Sets the generation number of this individual.
	 * 
	 * @param generation
	 *            the generation number of this individual
	 */
	public void setGeneration(int generation) {
		this.generation = generation;
	}

	/**
	 * Gets the event of this individual entry.
	 * 
	 * @return the creation event
	 */
	@ManyToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH }, fetch = FetchType.EAGER)
	public LogEvent getEvent() {
		return event;
	}

	/**
	 * Sets the event of this individual.
	 * 
	 * @param event
	 *            the given event
	 */
	public void setEvent(LogEvent event) {
		this.event = event;
	}

	/**
	 * Gets all genes of this individual entry.
	 * 
	 * @return all genes
	 */
	@OneToMany(cascade = { CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH }, fetch = FetchType.EAGER)
	public Set<GeneEntry> getGenes() {
		return genes;
	}

	/**
	 * Sets the genes of this individual entry.
	 * 
	 * @param genes
	 *            all genes of this individual entry
	 */
	public void setGenes(Set<GeneEntry> genes) {
		this.genes = genes;
	}

	/**
	 * Gets the fitness of this individual.
	 * 
	 * @return the fitness
	 */
	public Double getFitness() {
		return fitness;
	}

	/**
	 * Sets the fitness of this individual.
	 * 
	 * @param fitness
	 *            the given fitness
	 */
	public void setFitness(Double fitness) {
		this.fitness = fitness;
	}
}
