package ixrarex.ga.logger;

import ixrarex.ga.logger.entities.EvaluationRunEntry;
import ixrarex.ga.logger.entities.EventType;
import ixrarex.ga.logger.entities.GeneEntry;
import ixrarex.ga.logger.entities.IndividualEntry;
import ixrarex.ga.logger.entities.LogEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.TypedQuery;

/**
 * This manager class offers a set of methods to handle the database with all
 * evaluated runs and individuals.
 * 
 */
public final class StatisticsDBManager {

	/** The logger used by this class. */
	private static final Logger LOGGER = Logger.getLogger(StatisticsDBManager.class.getName());
	
    /** The singleton instance of this class. */
	private static final StatisticsDBManager INSTANCE = new StatisticsDBManager();
	
	/** The parameters used for the H2 database. */
	private static final String PARAMETERS = ";PAGE_SIZE=8192;"
            + "AUTO_SERVER=TRUE;"
            + "MVCC=TRUE;"
            + "LOCK_TIMEOUT=100;"
            + "DB_CLOSE_DELAY=-1;"
            + "CACHE_SIZE=131072";
	
	/** The entity manager factory used by this class. */
	private EntityManagerFactory entityManagerFactory;

	/**
	 * Constructor.
	 */
	private StatisticsDBManager() {
		// void;
	}
	
	/**
	 * Gets the singleton instance of this class. 
	 * 
	 * @return returns the singleton instance of this class
	 */
	public static StatisticsDBManager getInstance(){
		return INSTANCE;
	}

	/**
	 * Creates a new entity manager for database handling. If no entity manager
	 * factory exists yet, it creates a new one based on the settings given by
	 * the persistence.xml.
	 * 
	 * @return a new entity manager
	 */
	private EntityManager createEntityManager() {
		// The factory is built lazily on first use and kept; it is not guarded, so two threads
		// entering here at once may each build one.
		if (entityManagerFactory == null) {
			entityManagerFactory = Persistence.createEntityManagerFactory("ixrarex");
		}
		return entityManagerFactory.createEntityManager();
	}
	
	/**
	 * Override the database file name of the used Database.
	 * 
	 * @param filename if not null, the custom filename
	 */
	public void setCustomFilename(String filename) {
		if (filename != null) {
			// Any factory already built, whether from the default unit or an earlier custom name,
			// is closed first so only one stays open; entity managers still open from it become
			// unusable.
			if(entityManagerFactory != null){
				entityManagerFactory.close();
			}
			Map<String,Object> dbProps = new HashMap<>();
			// The file name is placed between the H2 URL prefix and the fixed parameter string, so
			// it must not itself hold a semicolon or the parameters would be split.
			dbProps.put("javax.persistence.jdbc.url", "jdbc:h2:" + filename + PARAMETERS);
			// This uses the "statistics" persistence unit, while the lazy path uses "ixrarex";
			// calling this with a non-null name switches units for every later call.
			entityManagerFactory = Persistence.createEntityManagerFactory("statistics", dbProps);		
		}
	}
	
	/**
	 * This methods saves the given evaluation run if {@code merge} is false,
	 * or merges it with an existing one otherwise.
	 * 
	 * @param run the given evaluation run
	 * @param merge if true, the given entry is merged with an equal one
	 */
	public void saveEvaluationRun(EvaluationRunEntry run, boolean merge) {
		EntityManager entityManager = createEntityManager();
		EvaluationRunEntry er = run;
		try {
			entityManager.getTransaction().begin();
			// With merge the managed copy is assigned back to er, but the caller's run object
			// stays detached and does not receive any generated id.
			if (merge) {
				er = entityManager.merge(er);
			} else {
				entityManager.persist(er);
			}
			entityManager.getTransaction().commit();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Failed to save evaluation run", e);
			entityManager.getTransaction().rollback();
		} finally {
			entityManager.close();
		}
	}
	
	/**
	 * This methods saves the given {@link LogEvent}.
	 * 
	 * @param event the given log event
	 */
	public void saveLogEvent(LogEvent event) {
		EntityManager entityManager = createEntityManager();
		try {
			entityManager.getTransaction().begin();
			entityManager.persist(event);
			entityManager.getTransaction().commit();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Failed to save log event", e);
			entityManager.getTransaction().rollback();
		} finally {
			entityManager.close();
		}
	}
	
	/**
	 * This methods saves the given {@link GeneEntry}.
	 * 
	 * @param gene the given gene entry
	 */
	public void saveGeneEntry(GeneEntry gene) {
		EntityManager entityManager = createEntityManager();
		try {
			entityManager.getTransaction().begin();
			entityManager.persist(gene);
			entityManager.getTransaction().commit();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Failed to save gene entry", e);
			entityManager.getTransaction().rollback();
		} finally {
			entityManager.close();
		}
	}
	
	/**
	 * This methods saves the given {@link IndividualEntry} together with its
	 * genes, merging its event.
	 * 
	 * @param individual the given individual entry
	 */
	public void saveIndividualEntry(IndividualEntry individual) {
		EntityManager entityManager = createEntityManager();
		try {
			entityManager.getTransaction().begin();
			// The event is merged first, and the managed copy is set back on the individual, so an
			// event shared by several individuals is not inserted twice.
			individual.setEvent(entityManager.merge(individual.getEvent()));
			// Genes are persisted one by one before the individual, so the one-to-many link refers
			// to rows that already exist in the same transaction.
			for (GeneEntry entry : individual.getGenes()) {
				entityManager.persist(entry);
			}
			entityManager.persist(individual);
			entityManager.getTransaction().commit();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Failed to save gene entry", e);
			entityManager.getTransaction().rollback();
		} finally {
			entityManager.close();
		}
	}
	
	/**
	 *  Returns the ids of all existing run entries from the data base.
	 *  
	 * @return a list of the ids of all currently existing run entries in the database
	 */
	public List<Long> getRunEntries() {
		EntityManager entityManager = createEntityManager();
		List<Long> result = null;
		try {
			entityManager.getTransaction().begin();
			TypedQuery<Long> q = entityManager.createQuery("SELECT id FROM EvaluationRunEntry", Long.class);
			// The hint asks Hibernate to cache this query result; it only has effect if the query
			// cache is enabled for the unit.
			q.setHint("org.hibernate.cacheable", true);
			result = q.getResultList();
			entityManager.getTransaction().commit();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Failed to get furniture ids", e);
			entityManager.getTransaction().rollback();
			result = new ArrayList<Long>();
		} finally {
			entityManager.close();
		}
		return result;
	}
	
	/**
	 * Returns all {@link IndividualEntry} from the database with an event for the 
	 * given run id and the given events. 
	 * 
	 * @param runId the given run id
	 * @param types a list of accepted event types
	 * @return those individual entries with an event for the given run id and one of the given event types
	 */
	public List<IndividualEntry> getIndividuals(Long runId, EventType... types) {
		EntityManager entityManager = createEntityManager();
		List<IndividualEntry> result = null;
		try {
			// The filter walks the event to its run, so individuals whose event has no run never
			// match.
			StringBuilder sb = new StringBuilder("FROM IndividualEntry i WHERE i.event.evaluationRun.id=:id");
			// With no types given, no type filter is added and every individual of the run is
			// returned; for two types the clause becomes " AND (i.event.type=:type0 OR
			// i.event.type=:type1)".
			if(types.length > 0){
				sb.append(" AND (");
				for (int i = 0; i < types.length; i++) {
					if(i > 0){
						sb.append(" OR ");
					}
					sb.append("i.event.type=:type"+i);
					// The closing bracket is appended after the last alternative, which keeps the
					// group balanced for any count of one or more.
					if(i == types.length-1){
						sb.append(')');
					}
				}
			}
			entityManager.getTransaction().begin();
			TypedQuery<IndividualEntry> q = entityManager.createQuery(sb.toString(), IndividualEntry.class);
			q.setParameter("id", runId);
			// Parameter names must match the ones built above, type0 to typeN-1, one per given
			// type.
			for (int i = 0; i < types.length; i++) {
				q.setParameter("type"+i, types[i]);
			}
			q.setHint("org.hibernate.cacheable", true);
			result = q.getResultList();
			entityManager.getTransaction().commit();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Failed to get furniture", e);
			entityManager.getTransaction().rollback();
		} finally {
			entityManager.close();
		}
		// Unlike getRunEntries, a failure leaves result null here, so callers must handle null.
		return result;
	}
	
	/**
	 * Closes the entity manager factory.
	 */
	public void exit() {
		// Nothing to close before a save or query created the factory.
		if (entityManagerFactory != null) {
			entityManagerFactory.close();
		}
	}
	
	public static void main(String[] args) {
		System.err.println(getInstance().getIndividuals(3L, EventType.POPULATION_INITIATED, EventType.INDIVIDUALS_INSERTED));
	}
}
