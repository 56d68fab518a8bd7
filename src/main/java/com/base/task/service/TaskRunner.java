/*
 * Polls the task table and runs each due task on its own thread. runAvailableTask fetches up to
 * MAX_RUNNING_TASK due PREPARE tasks plus all due CIRCLE tasks. runTask marks each one DOING and
 * saves it before starting TaskRunnable. The worker resolves the handler bean by name,
 * deserializes the parameter map, executes the handler and saves the Task object again with its
 * final status.
 */
package com.base.task.service;

import com.base.commons.SpringBeanHolder;
import com.base.task.TaskException;
import com.base.task.TaskStatus;
import com.base.task.entity.Task;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings({"rawtypes"})
public class TaskRunner implements ITaskRunner {

	// Caps only the PREPARE batch per poll; the CIRCLE query fetches every due row.
	public static final Integer MAX_RUNNING_TASK = 15;

	protected Log logger = LogFactory.getLog(getClass());

	private ITaskDAO taskDAO;

	public ITaskDAO getTaskDAO() {
		return taskDAO;
	}

	public void setTaskDAO(ITaskDAO taskDAO) {
		this.taskDAO = taskDAO;
	}

	@Override
	public void runAvailableTask() throws TaskException {

		logger.info("begin running available tasks...");
		StringBuffer errorInfo = new StringBuffer();
		List<Task> tasks = taskDAO.findAllByNamedQuery(0, MAX_RUNNING_TASK, "task.findPrepareTask",
		        new Object[] { TaskStatus.PREPARE, new Date() });

		for (Task task : tasks) {
			errorInfo.append(this.runTask(task));
		}
		List<Task> circles = taskDAO.findAllByNamedQuery("task.findPrepareTask", new Object[] { TaskStatus.CIRCLE, new Date() });
		for (Task task : circles) {
			errorInfo.append(this.runTask(task));
		}

		if (errorInfo.length() > 0) {
			errorInfo = new StringBuffer("执行轮询任务（Task）时遇到以下错误：\n").append(errorInfo);
			logger.error(errorInfo.toString());
		}

	}

	private StringBuffer runTask(Task task) {

		// Chosen before the status is overwritten with DOING, because after that the CIRCLE origin
		// is lost.
		TaskStatus afterRunStatus = task.getStatus() == TaskStatus.CIRCLE ? TaskStatus.CIRCLE : TaskStatus.FINISH;
		task.setStatus(TaskStatus.DOING);
		task.setExecuteTime(new Date());
		// Saved before the thread starts, so an overlapping poll no longer matches this row by
		// status.
		taskDAO.update(task);

		new TaskRunnable(task, afterRunStatus).start();

		return new StringBuffer();
	}

	@Override
	public void run(Task task) {

		runTask(task);
	}

	private class TaskRunnable extends Thread {
		Task task;
		TaskStatus afterRunStatus;

		public TaskRunnable(Task task, TaskStatus afterRunStatus) {
			this.task = task;
			this.afterRunStatus = afterRunStatus;
		}

		protected Log logger = LogFactory.getLog(getClass());

		@Override
		@SuppressWarnings("unchecked")
		public void run() {

			// 反序列化
			ByteArrayInputStream is = new ByteArrayInputStream(task.getParam());
			Map<String, Object> param = null;
			try {
				// The handler is a Spring bean looked up by the name stored in taskHandler; a bean
				// of another type throws ClassCastException, which the catch below turns into
				// ERROR.
				ITaskHandler taskHandler = (ITaskHandler) SpringBeanHolder.getBean(task.getTaskHandler());
				ObjectInputStream ois = new ObjectInputStream(is);
				param = (Map<String, Object>) ois.readObject();
				ois.close();
				taskHandler.execute(param, task);// 执行
				task.setStatus(afterRunStatus);
			} catch (Exception e) {
				logger.error("\t(" + task.getId() + ")" + task.getTaskName() + "::" + e.getMessage());

				String message = e.getMessage();
				// Cut to 2000 characters to fit the errorInfo column; a 2500-character message,
				// for example, keeps characters 0 to 1999.
				task.setErrorInfo(message == null || message.length() < 2000 ? message : message.substring(0, 2000));
				task.setStatus(TaskStatus.ERROR);
			} finally {
				try {
					is.close();
				} catch (IOException e) {
				}
				// Persists FINISH, CIRCLE or ERROR whether the handler succeeded or threw.
				taskDAO.update(task);
			}

		}
	}
}
