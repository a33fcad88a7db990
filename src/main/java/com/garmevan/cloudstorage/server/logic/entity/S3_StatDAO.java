/*
 * Hibernate access to Storagestatistics rows. It saves a single row or a batch in a transaction.
 * Its queries select a login's rows of type total or bucket, newest logTime first.
 */
package com.garmevan.cloudstorage.server.logic.entity;

import cacss.util.CacssHibernateUtil;

import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class S3_StatDAO {

	

	public void createNewStat(Storagestatistics storageStat) {
		Session session = CacssHibernateUtil.beginTransaction();
		session.save(storageStat);
		CacssHibernateUtil.commitTransaction();
		if (session.isOpen())
			session.close();
	}
	
	public void createNewStat(List<Storagestatistics> storageStat) {
		Session session = CacssHibernateUtil.beginTransaction();
		try {
			// All rows go into one transaction, so a failing save leaves the batch uncommitted;
			// the finally block closes the session either way.
			for (Storagestatistics stat:storageStat) {
				session.save(stat);
			}
			CacssHibernateUtil.commitTransaction();
		} finally {
			if (session.isOpen())
				session.close();
		}
	}

	/**
	 * The newest fetchMax rows, newest first by logTime.
	 */
	@SuppressWarnings("unchecked")
	public List<Storagestatistics> getTotalStats(String loginID, int fetchMax) {

		Session session = CacssHibernateUtil.beginTransaction();

		Criteria criteria = session.createCriteria(Storagestatistics.class);

		criteria.add(Restrictions.eq("login", loginID)).addOrder(
				Order.desc("logTime"));
		// setMaxResults limits the query after ordering, so only the newest fetchMax total rows
		// come back, even though the call is chained to this add.
		criteria.add(Restrictions.eq("type", "total")).setMaxResults(fetchMax);
		
		// list runs the query at once, so the result is complete before the session closes below.
		List<Storagestatistics> storageStatList = (List<Storagestatistics>) criteria.list();
		
		if (session.isOpen())
			session.close();

		return storageStatList;
	}
	
	/**
	 * The newest fetchMax bucket rows of the login for that bucket, newest first.
	 */
	@SuppressWarnings("unchecked")
	public List<Storagestatistics> getBucketStats(String loginID, String bucketName, int fetchMax) {

		Session session = CacssHibernateUtil.beginTransaction();

		Criteria criteria = session.createCriteria(Storagestatistics.class);

		criteria.add(Restrictions.eq("login", loginID)).addOrder(
				Order.desc("logTime"));
		criteria.add(Restrictions.eq("type", "bucket")).setMaxResults(fetchMax);
		// Restrictions are ANDed whatever their order, so the limit still applies only to rows of
		// this bucket.
		criteria.add(Restrictions.eq("bucketname", bucketName));
		
		List<Storagestatistics> storageStatList = (List<Storagestatistics>) criteria.list();
		
		
		
		if (session.isOpen())
			session.close();

		return storageStatList;
	}
	
	@SuppressWarnings("unchecked")
	public List<Storagestatistics> getStatusBuckets(String loginID, Date logTime) {
		
		Session session = CacssHibernateUtil.beginTransaction();


		Criteria criteria = session.createCriteria(Storagestatistics.class);

		criteria.add(Restrictions.eq("login", loginID)).addOrder(
				Order.desc("logTime"));
		criteria.add(Restrictions.eq("type", "bucket"));
		// An exact logTime match picks the bucket rows stamped with that one moment, so the
		// descending order has no effect among them.
		criteria.add(Restrictions.eq("logTime", logTime));

		List<Storagestatistics> storageStatList = (List<Storagestatistics>) criteria
				.list();

		if (session.isOpen())
			session.close();

		return storageStatList;
	}
	
	
	public static void main(String[] args) {
		// Only constructs the DAO; nothing is read or written.
		new S3_StatDAO();
		

	}

}
