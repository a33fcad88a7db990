/*
 * Hibernate access to Properties rows looked up by their key field; main updates the
 * lastCacheUpdate entry to the current time.
 */
package com.garmevan.cloudstorage.server.logic.entity;

import cacss.util.CacssHibernateUtil;

import java.util.Date;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

public class PropertiesDAO {
	
	public Properties getPropertyByKey(String key) {
		
		Session session = CacssHibernateUtil.beginTransaction();
		
		Criteria criteria = session.createCriteria(Properties.class);
		
		// uniqueResult gives null when no row matches and throws when more than one does.
		criteria.add(Restrictions.eq("key", key));
		Properties property = null;
		
		try {
			property = (Properties) criteria.uniqueResult();
		} finally {
			// The session closes even when the query throws.
			if (session.isOpen())
				session.close();
		}
		
		return property;
	}
	
	public Properties setPropertyByKey(Properties property) {
		
		Session session = CacssHibernateUtil.beginTransaction();
		// Inserts a new object or updates one that Hibernate already knows by id; the same
		// instance is returned.
		session.saveOrUpdate(property);
		CacssHibernateUtil.commitTransaction();
		if (session.isOpen())
			session.close();
		return property;
	}
	
	public static void main(String[] args) {
		PropertiesDAO dao = new PropertiesDAO();
		String lastCacheUpdate="lastCacheUpdate";
		Properties property = dao.getPropertyByKey(lastCacheUpdate);
		// An absent key starts a fresh Properties, so the first run inserts the row; later runs
		// overwrite its value with the current epoch milliseconds.
		if(property == null)
			property = new Properties();
		else
			System.out.println(property.getValue());
		
		Date end = new Date();
		
		property.setKey(lastCacheUpdate);
		property.setValue(Long.toString(end.getTime()));
		dao.setPropertyByKey(property);

	}
}
