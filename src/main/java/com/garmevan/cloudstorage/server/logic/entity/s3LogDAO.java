/*
 * Reads and writes s3log operation records through Hibernate, using the same pattern as UsersDAO:
 * one session per call from CacssHibernateUtil, closed in finally, with exceptions printed and
 * swallowed. The two time-window queries build Criteria with optional bounds, a type filter and a
 * row limit. They always sort newest first, so a limit keeps the most recent entries.
 */
package com.garmevan.cloudstorage.server.logic.entity;

import cacss.util.CacssHibernateUtil;

import com.garmevan.cloudstorage.server.logic.entity.impl.BaseDAO;

import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Property;
import org.hibernate.criterion.Restrictions;

public class s3LogDAO extends BaseDAO{

	
	/**
	 * Returns every log row, or null if the query fails.
	 */
	public List<s3log> getLogs(){
		Session s = CacssHibernateUtil.beginTransaction();
		List<s3log> logs = null;
		try{
			Query q = s.createQuery("select e from s3log e");
			logs = q.list();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(s.isOpen()){
				s.close();
			}
		}
		return logs;
	}
	
	/**
	 * Both bounds are inclusive and each is skipped when null. A type is applied only when it is
	 * longer than two characters: "PUT" filters, while "ab" or null returns all types. A max of
	 * zero or less means no limit.
	 */
	public List<s3log> getLogsLimitByTime(Date start, Date end, int max, String type){
		Session s = CacssHibernateUtil.beginTransaction();
		List<s3log> logs = null;
		try{
			Criteria c = s.createCriteria(s3log.class);
			c.addOrder(Property.forName("logTime").desc());
			if(start != null){
				c.add(Restrictions.ge("logTime", start));
			}
			if(end != null){
				c.add(Restrictions.le("logTime", end));
			}
			if(type != null && type.length() > 2){
				c.add(Restrictions.eq("logType", type));
			}
			if(max > 0){
				c.setMaxResults(max);
			}
			logs = c.list();

		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(s.isOpen()){
				s.close();
			}
		}
		return logs;
	}
	
	/**
	 * Each given type is joined by OR into one condition, so a row of any listed type passes. A
	 * null array adds no type filter at all.
	 */
	public List<s3log> getLogsLimitByTime(Date start, Date end, int max, String[] types){
		Session s = CacssHibernateUtil.beginTransaction();
		List<s3log> logs = null;
		try{
			Criteria c = s.createCriteria(s3log.class);
			c.addOrder(Property.forName("logTime").desc());
			if(start != null){
				c.add(Restrictions.ge("logTime", start));
			}
			if(end != null){
				c.add(Restrictions.le("logTime", end));
			}
			if(types != null){
				Disjunction d = Restrictions.disjunction();
				for(String type:types){
					d.add(Restrictions.eq("logType", type));
				}
				c.add(d);
			}
			if(max > 0){
				c.setMaxResults(max);
			}
			logs = c.list();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(s.isOpen()){
				s.close();
			}
		}
		return logs;
	}

	/**
	 * Looks up by the string id that save stored; an unknown id or a failure returns null.
	 */
	public s3log findLog(String id) {
		Session s = CacssHibernateUtil.beginTransaction();
		s3log log = null;
		try{
			log = (s3log) s.get(s3log.class, id);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(s.isOpen()){
				s.close();
			}
		}
		return log;
	}

	/**
	 * usage must be non-null, since it is stored through toString. The id comes from the caller,
	 * and the log time is taken at the moment of the call. Returns null when the row is not stored.
	 */
	public s3log save(String id,String payer,String type, Long usage, String notes, String param1, String param2, String param3){
		Session s = CacssHibernateUtil.beginTransaction();
		s3log log = new s3log();
		log.setLogId(id);
		log.setLogLogin(payer);
		log.setLogType(type);
		// The usage figure is stored as decimal text, for example 1024 becomes "1024", since the
		// column is mapped as a String.
		log.setLogAmount(usage.toString());
		log.setLogNotes(notes);
		log.setLogParam1(param1);
		log.setLogParam2(param2);
		log.setLogParam3(param3);
		log.setLogTime(new Date());
		try{
			s.save(log);
			CacssHibernateUtil.commitTransaction();
		}catch(Exception e){
			e.printStackTrace();
			s.getTransaction().rollback();
			log = null;
		}finally{
			if(s.isOpen()){
				s.close();
			}
		}
		return log;
	}


	public static void main(String[] args) {


	}

}
