/*
 * Reads and writes Users rows through Hibernate. Every method gets a session from
 * CacssHibernateUtil.beginTransaction, runs one query or write, and closes the session in finally.
 * Writes are committed through CacssHibernateUtil.commitTransaction. Exceptions are printed and
 * swallowed, so callers learn of a failure only through a null result or an unchanged object. save
 * combines a lookup by user name with either an update or a create.
 */
package com.garmevan.cloudstorage.server.logic.entity;

import cacss.util.CacssHibernateUtil;

import com.garmevan.cloudstorage.server.logic.entity.impl.BaseDAO;

import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;

import org.hibernate.Query;
import org.hibernate.Session;

public class UsersDAO extends BaseDAO{

	/**
	 * Prints the name of the user holding access key 333333; if no user matches, getUserName is
	 * called on null and throws.
	 */
	public static void main(String[] args) {
		UsersDAO userDao = new UsersDAO();
		System.out.println(userDao.findUserByAccessKey("333333").getUserName());

	}
	/**
	 * Returns null rather than an empty list when the query fails.
	 */
	public List<Users> getUsers(){
		Session s = CacssHibernateUtil.beginTransaction();
		List<Users> users = null;
		try{
			Query q = s.createQuery("select e from Users e");
			users = q.list();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(s.isOpen()){
				s.close();
			}
		}
		return users;
	}
	/**
	 * Session.get gives null when no row has this id, and a failure also ends in null.
	 */
	public Users findUser(Long id) {
		Session s = CacssHibernateUtil.beginTransaction();
		Users user = null;
		try{
			// 根据用户id
			user = (Users) s.get(Users.class, id);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(s.isOpen()){
				s.close();
			}
		}
		return user;
	}
	/**
	 * Both keys must match the same row. If more than one row matches, uniqueResult throws, the
	 * exception is caught by the generic handler, and null is returned.
	 */
	public Users findUserByAccessKeyAndSecureSecureKey(String accessKey,String secureKey){
		Users user = null;
		Session s = CacssHibernateUtil.beginTransaction();
		try{
			Query q = s.createQuery("select e from Users e where e.userAccessKey=:userAccessKey AND e.userSecureKey=:userSecureKey");
			q.setParameter("userAccessKey", accessKey);
			q.setParameter("userSecureKey", secureKey);
			user = (Users) q.uniqueResult();
		}
		catch(NoResultException nre) {
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(s.isOpen()){
				s.close();
			}
		}
		return user;
	}
	/**
	 * Matches the access key alone; no match, or more than one match, returns null.
	 */
	public Users findUserByAccessKey(String accessKey){
		Session s = CacssHibernateUtil.beginTransaction();
		Users user = null;
		try{
			Query q = s.createQuery("select e from Users e where e.userAccessKey=:userAccessKey");
			q.setParameter("userAccessKey", accessKey);
			user = (Users) q.uniqueResult();
		}
		catch(NoResultException nre) {
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(s.isOpen()){
				s.close();
			}
		}
		return user;
	}
	/**
	 * Looks up by exact user name; save relies on this to decide between update and create.
	 */
	public Users findUserByUsername(String username){
		
		Session s = CacssHibernateUtil.beginTransaction();
		Users user = null;
		try{

			Query q = s.createQuery("select e from Users e where e.userName=:username");
			q.setParameter("username", username);
			user = (Users) q.uniqueResult();
		}
		catch(NoResultException nre) {
			nre.printStackTrace();
			user = null;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(s.isOpen()){
				s.close();
			}
		}
		return user;
	}
	/**
	 * Exact match on email; as with the other lookups, no match and several matches both return
	 * null.
	 */
	public Users findUserByEmail(String email){
		Session s = CacssHibernateUtil.beginTransaction();
		Users user = null;
		try{
			
			Query q = s.createQuery("select e from Users e where e.email=:email");
			q.setParameter("email", email);
			user = (Users) q.uniqueResult();
		}
		catch(NoResultException nre) {
			user = null;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(s.isOpen()){
				s.close();
			}
		}
		return user;
	}
	
	/**
	 * An upsert keyed by user name: an existing account has every given field overwritten and is
	 * then updated, otherwise a new account is created with the default quota. The id, quota,
	 * creation time and monitorSetting of an existing account stay as they were.
	 */
	public Users save(String userName,String userPass, String userMapping,String userNotes,
			String userStatus,String userAccessKey,String userSecureKey,String email){
		Users user = this.findUserByUsername(userName);
		if(null != user){
			user.setUserName(userName);
			user.setUserPass(userPass);
			user.setUserMapping(userMapping);
			user.setUserNotes(userNotes);
			user.setUserStatus(userStatus);
			user.setUserAccessKey(userAccessKey);
			user.setUserSecureKey(userSecureKey);
			user.setEmail(email);
			// updateUser hands back the same object even if the update failed, so a non-null
			// result does not prove the row changed.
			user = updateUser(user);
		}else{
			//create a new user by default initial available storage
			//storage size is based on bytes
			long defaultMaxStorage = (long) 20 * 1024 * 1024 * 1024;
			user = createUser(userName,userPass, userMapping,userNotes,
					userStatus,userAccessKey,userSecureKey, email, defaultMaxStorage);
		}
		return user;
	}
	
	/**
	 * Saves an object the caller has built, and returns that object whether or not the save
	 * committed.
	 */
	public Users createUser(Users c){
		Session s = CacssHibernateUtil.beginTransaction();
		try{
			s.save(c);
			CacssHibernateUtil.commitTransaction();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(s.isOpen()){
				s.close();
			}
		}
		return c;
	}
	
	/**
	 * New users always get monitorSetting "on" and the current time as their creation time.
	 * Returns null when the user is not stored.
	 */
	public Users createUser(String userName,String userPass, String userMapping,String userNotes,
			String userStatus,String userAccessKey,String userSecureKey, String email, long defaultMaxStorage){
		Session s = CacssHibernateUtil.beginTransaction();
		Users user = new Users();
		user.setUserName(userName);
		user.setUserPass(userPass);
		user.setUserMapping(userMapping);
		user.setUserNotes(userNotes);
		user.setUserStatus(userStatus);
		user.setUserAccessKey(userAccessKey);
		user.setUserSecureKey(userSecureKey);
		user.setEmail(email);
		user.setMaxStorage(defaultMaxStorage);
		user.setMonitorSetting("on");
		user.setUserCreated(new Date(System.currentTimeMillis()));
		try{
			s.save(user);
			CacssHibernateUtil.commitTransaction();
		}catch(Exception e){
			e.printStackTrace();
			// Rolls back before the finally block closes the session, and the null result tells
			// the caller that nothing was stored.
			s.getTransaction().rollback();
			user = null;
		}finally{
			if(s.isOpen()){
				s.close();
			}
		}
		return user;
	}

	/**
	 * The object must carry the id of an existing row, since update writes through by that key.
	 */
	public Users updateUser(Users user) {
		Session s = CacssHibernateUtil.beginTransaction();
		try{
			s.update(user);
			CacssHibernateUtil.commitTransaction();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(s.isOpen()){
				s.close();
			}
		}
		return user;
	}

	/**
	 * Deletes by the object's id; the argument itself must not be null.
	 */
	public void removeUser(Users user) {

		this.removeUser(user.getUserId());
	}

	public void removeUser(Long id) {
		Session s = CacssHibernateUtil.beginTransaction();
		try{
			// Loads the user through findUser before deleting; an unknown id deletes nothing, but
			// the transaction is still committed.
			Users user = findUser(id);
			if(null != user){
				s.delete(user);
			}
			CacssHibernateUtil.commitTransaction();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(s.isOpen()){
				s.close();
			}
		}

	}

}
