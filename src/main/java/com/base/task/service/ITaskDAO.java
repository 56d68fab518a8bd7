/*
 * Contract for creating and looking up tasks that are due at a given time, after a delay, or at
 * the daily time, each persisted when it is created.
 */
package com.base.task.service;

import com.base.orm.IBaseDao;
import com.base.task.entity.Task;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

public interface ITaskDAO extends IBaseDao<Task,String> {

	public Task createTask(String taskName, String handler, Map<String, Object> param, Date toExecuteTime);

	public Task createTask(String taskName, String handler, Map<String, Object> param, long delay);
	
	public Task createDailyTask(String taskName, String handler, Serializable param);
	
	public Task getTaskByIdentifier(String identifier, String taskName);
	
}
