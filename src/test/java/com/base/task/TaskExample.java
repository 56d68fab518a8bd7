/*
 * Drives the task module as a caller would, through the beans in callerContext.xml: creates tasks
 * due at once, later, in the past, daily and in CIRCLE status, tags one with an identifier and
 * looks it up, lets the runner poll twice and start one task directly, then prints every task
 * created since start. The one-second sleeps give started runs time to end before the next step
 * reads the table.
 */
package com.base.task;

import static com.base.task.EchoHandler.param;

import com.base.task.entity.Task;
import com.base.task.service.ITaskDAO;
import com.base.task.service.ITaskRunner;

import java.util.Date;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Uses the module as a caller would: creates tasks, polls them twice, runs one at once and prints
 * what the database holds.
 */
public class TaskExample {

	public static void main(String[] args) throws Exception {

		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("callerContext.xml");
		ITaskDAO taskDAO = (ITaskDAO) context.getBean("taskDAO");
		ITaskRunner taskRunner = (ITaskRunner) context.getBean("taskRunner");
		// Lower bound of the final listing, which takes tasks created between two dates.
		Date start = new Date();

		Task atOnce = taskDAO.createTask("at-once", "echoHandler", param("to", "alice"), null);
		taskDAO.createTask("delayed", "echoHandler", param("to", "bob"), 3600000L);
		// Due a minute before start, so the first poll takes it; its fail param makes EchoHandler
		// throw, ending it ERROR with that message.
		taskDAO.createTask("failing", "echoHandler", param("fail", "mailbox full"), new Date(start.getTime() - 60000));
		taskDAO.createDailyTask("daily", "echoHandler", param("report", "sales"));
		// Switched to CIRCLE after creation and saved, so each of the two polls runs it and it
		// returns to CIRCLE.
		Task circle = taskDAO.createTask("circle", "echoHandler", param("ping", "1"), null);
		circle.setStatus(TaskStatus.CIRCLE);
		taskDAO.update(circle);
		// Due in an hour, so neither poll starts it; run at the end starts it anyway.
		Task later = taskDAO.createTask("run-now", "echoHandler", param("to", "carol"), 3600000L);

		atOnce.setIdentifier("order-42");
		taskDAO.update(atOnce);
		System.out.println("order-42 is task " + taskDAO.getTaskByIdentifier("order-42", "at-once").getId());
		// No task has this identifier, so this prints null.
		System.out.println("order-43 gives " + taskDAO.getTaskByIdentifier("order-43", "at-once"));

		for (int poll = 1; poll <= 2; poll++) {
			System.out.println("poll " + poll);
			taskRunner.runAvailableTask();
			Thread.sleep(1000);
		}
		taskRunner.run(later);
		Thread.sleep(1000);

		for (Task task : taskDAO.findAllByNamedQuery("task.findAllTask", new Object[] { start, new Date() })) {
			System.out.println(task.getId() + " " + task.getTaskName() + " " + task.getStatus() + " due "
			        + task.getToExecuteTime() + " error " + task.getErrorInfo());
		}
		context.close();
	}

}
