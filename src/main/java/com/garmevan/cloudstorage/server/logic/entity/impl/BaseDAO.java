package com.garmevan.cloudstorage.server.logic.entity.impl;

/**
 * Base of the DAOs; each opens its own sessions through CacssHibernateUtil.
 */
public abstract class BaseDAO {

}
