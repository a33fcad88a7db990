package cacss.util;

import java.util.LinkedList;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Opens Hibernate sessions from hibernate.cfg.xml. Each beginTransaction opens a new session with
 * a transaction begun; commitTransaction commits the newest one of this thread that is still open,
 * so a DAO method that calls another DAO method (which opens and closes its own session) still
 * commits its own work.
 */
public class CacssHibernateUtil {

	private static SessionFactory sessionFactory = null;
	private static final ThreadLocal<LinkedList<Session>> sessions = ThreadLocal.withInitial(LinkedList::new);

	public static synchronized SessionFactory getSessionFactory() {
		if (sessionFactory == null)
			sessionFactory = new Configuration().configure().buildSessionFactory();
		return sessionFactory;
	}

	public static Session beginTransaction() {
		LinkedList<Session> open = sessions.get();
		open.removeIf(s -> !s.isOpen());
		Session session = getSessionFactory().openSession();
		session.beginTransaction();
		open.push(session);
		return session;
	}

	public static void commitTransaction() {
		LinkedList<Session> open = sessions.get();
		open.removeIf(s -> !s.isOpen());
		if (!open.isEmpty())
			open.pop().getTransaction().commit();
	}
}
