/*
 * Polls due tasks, or runs a given one, each on its own thread.
 */
package com.base.task.service;

import com.base.task.TaskException;
import com.base.task.entity.Task;

/**
 * 轮询任务的运行者
 * 
 * 
 */
public interface ITaskRunner {
	/**
	 * 运行所有有效任务
	 */
	public void runAvailableTask() throws TaskException;
	
	public void run(Task task);
	
}
