package com.base.orm;

import java.io.Serializable;
import java.util.List;

/**
 * Generic DAO for one entity type T with primary key PK.
 */
public interface IBaseDao<T, PK extends Serializable> {

	public void insert(T entity);

	public void update(T entity);

	/**
	 * Runs the named query with its positional parameters bound in order.
	 */
	public List<T> findAllByNamedQuery(String queryName, Object[] values);

	/**
	 * As above, returning at most max rows from row first on.
	 */
	public List<T> findAllByNamedQuery(int first, int max, String queryName, Object[] values);

}
