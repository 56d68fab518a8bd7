/*
 * Called with the deserialized parameter map; throwing marks the task ERROR and stores the
 * message.
 */
package com.base.task.service;

import com.base.task.TaskException;
import com.base.task.entity.Task;

import java.util.Map;

/**
 * 轮询任务的处理函数要实现这个接口
 * 
 * 
 */
public interface ITaskHandler {

	public void execute(Map<String, Object> param, Task task) throws TaskException;
	

}
