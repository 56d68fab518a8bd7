package com.base.orm.hibernate;

import com.base.orm.IBaseDao;

import java.io.Serializable;
import java.util.List;
import java.util.function.Function;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.query.Query;

/**
 * IBaseDao on Hibernate. Each call opens its own Session and transaction and closes them, so it
 * may be called from any thread; the entities it returns are detached.
 */
public class SimpleHibernateDao<T, PK extends Serializable> implements IBaseDao<T, PK> {

	private SessionFactory sessionFactory;

	public void setSessionFactory(SessionFactory sessionFactory) {

		this.sessionFactory = sessionFactory;
	}

	@Override
	public void insert(T entity) {

		inTransaction(session -> session.save(entity));
	}

	@Override
	public void update(T entity) {

		inTransaction(session -> {
			session.update(entity);
			return null;
		});
	}

	@Override
	public List<T> findAllByNamedQuery(String queryName, Object[] values) {

		return findAllByNamedQuery(0, -1, queryName, values);
	}

	// A negative max returns every row.
	@Override
	@SuppressWarnings("unchecked")
	public List<T> findAllByNamedQuery(int first, int max, String queryName, Object[] values) {

		return inTransaction(session -> {
			Query<T> query = session.getNamedQuery(queryName);
			for (int i = 0; i < values.length; i++) {
				query.setParameter(i, values[i]);
			}
			query.setFirstResult(first);
			if (max >= 0) {
				query.setMaxResults(max);
			}
			return query.list();
		});
	}

	private <R> R inTransaction(Function<Session, R> work) {

		Session session = sessionFactory.openSession();
		Transaction tx = session.beginTransaction();
		try {
			R result = work.apply(session);
			tx.commit();
			return result;
		} catch (RuntimeException e) {
			tx.rollback();
			throw e;
		} finally {
			session.close();
		}
	}

}
