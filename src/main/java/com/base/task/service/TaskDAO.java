/*
 * Creates and looks up tasks through Hibernate. Each create method Java-serializes the parameter
 * into the task's byte blob, sets the handler bean name and the task name, fixes the due time in
 * its own way, and inserts the row at once. A parameter that cannot be serialized, such as a map
 * holding a non-Serializable value, surfaces as an IllegalArgumentException rather than a checked
 * IOException.
 */
package com.base.task.service;

import com.base.orm.hibernate.SimpleHibernateDao;
import com.base.task.entity.Task;
import com.base.utils.DateUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class TaskDAO extends SimpleHibernateDao<Task, String> implements ITaskDAO {

	protected Log logger = LogFactory.getLog(getClass());
	
	@Override
	public Task createTask(String name, String handlerName, Map<String, Object> param, Date toExecuteTime) {

		Task task = new Task();
		// 将参数序列化成byte
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(os);
			oos.writeObject(param);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
		task.setParam(os.toByteArray());
		task.setTaskHandler(handlerName);
		task.setTaskName(name);
		task.setToExecuteTime(toExecuteTime);
		this.insert(task);
		return task;
	}
	
	@Override
	public Task createDailyTask(String name, String handlerName, Serializable param) {

		Task task = new Task();
		// 将参数序列化成byte
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(os);
			oos.writeObject(param);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
		task.setParam(os.toByteArray());
		task.setTaskHandler(handlerName);
		task.setTaskName(name);

		// Calendar.HOUR is the 12-hour field, so the AM/PM half of now is kept: called at 15:20
		// the due time becomes 23:59, and at 09:20 it becomes 11:59; seconds and milliseconds come
		// from now.
		Calendar now = Calendar.getInstance();
		now.set(Calendar.HOUR, 11);
		now.set(Calendar.MINUTE, 59);
		task.setToExecuteTime(now.getTime());
		this.insert(task);
		return task;
	}

	@Override
	public Task createTask(String name, String handlerName, Map<String, Object> param, long interval) {

		Task task = new Task();
		// 将参数序列化成byte
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(os);
			oos.writeObject(param);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
		task.setParam(os.toByteArray());
		task.setTaskHandler(handlerName);
		task.setTaskName(name);

		// The due time comes from DateUtils for this interval; the task is not selected until a
		// poll runs at or after it.
		task.setToExecuteTime(DateUtils.getCalendarAfterInterval(interval).getTime());
		this.insert(task);
		return task;
	}

	@Override
	public Task getTaskByIdentifier(String identifier, String name) {
		List<Task> ts = this.findAllByNamedQuery("task.findByIdentifierAndName",
		        new Object[] { identifier, name });
		// When several rows share identifier and name, only the first match is returned; no match
		// gives null.
		if (ts.isEmpty())
			return null;
		else
			return ts.get(0);
	}

}
