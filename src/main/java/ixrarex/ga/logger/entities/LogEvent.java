package ixrarex.ga.logger.entities;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * An event of a run, of one type, at a date. The run is not persisted through the event: it is
 * saved before.
 */
@Entity
public class LogEvent {

	@Id
	@GeneratedValue
	private long id;
	@Temporal(TemporalType.TIMESTAMP)
	private Date date;
	/**
	 * Eager, so an event read back always carries its run, even after its entity manager is
	 * closed.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	private EvaluationRunEntry evaluationRun;
	private EventType type;

	/**
	 * JPA needs this constructor to build instances when reading rows.
	 */
	protected LogEvent() {
	}

	public LogEvent(Date date, EvaluationRunEntry run, EventType type) {
		this.date = date;
		this.evaluationRun = run;
		this.type = type;
	}

	public long getId() {
		return id;
	}

	public Date getDate() {
		return date;
	}

	public EvaluationRunEntry getEvaluationRun() {
		return evaluationRun;
	}

	public EventType getType() {
		return type;
	}
}
