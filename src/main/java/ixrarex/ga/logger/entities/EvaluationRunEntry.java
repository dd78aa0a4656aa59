package ixrarex.ga.logger.entities;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * One run of the GA: when it started and when it ended. Runs are numbered in their own table, 1, 2,
 * 3 and on.
 */
@Entity
public class EvaluationRunEntry {

	/**
	 * A primitive long, so it reads 0 until the database assigns the identity on insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long id;
	@Temporal(TemporalType.TIMESTAMP)
	private Date started;
	/**
	 * Null until the logger's exit() sets it, so a run that never ended has no end time.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date ended;

	public EvaluationRunEntry() {
	}

	public long getId() {
		return id;
	}

	public Date getStarted() {
		return started;
	}

	public void setStarted(Date started) {
		this.started = started;
	}

	public Date getEnded() {
		return ended;
	}

	public void setEnded(Date ended) {
		this.ended = ended;
	}
}
