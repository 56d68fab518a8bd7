package com.base.task;

import com.base.task.entity.Task;
import com.base.task.service.ITaskHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * The caller's handler: prints the task's name and params, and fails with the "fail" param as
 * its message when that param is given.
 */
public class EchoHandler implements ITaskHandler {

	@Override
	public void execute(Map<String, Object> param, Task task) throws TaskException {

		System.out.println("handler runs " + task.getTaskName() + " " + param);
		if (param.containsKey("fail")) {
			throw new TaskException((String) param.get("fail"));
		}
	}

	// One param for a task; a HashMap, so that createDailyTask takes it too.
	public static HashMap<String, Object> param(String key, Object value) {

		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put(key, value);
		return param;
	}

}
