/*
 * Tests the task DAO and runner against the database of callerContext.xml, with one Spring context
 * shared by every test in the class. Each test starts from an empty bp_TASK table, creates tasks
 * carrying EchoHandler params, then calls a poll or a direct run and checks the stored rows.
 * reload fetches a stored copy through task.findAllTask, and awaitEnd re-reads until the task
 * leaves DOING, since a run may still be going after the runner call returns.
 */
package com.base.task;

import static com.base.task.EchoHandler.param;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.base.task.entity.Task;
import com.base.task.service.ITaskDAO;
import com.base.task.service.ITaskRunner;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class TaskModuleTest {

	/**
	 * Static so the BeforeClass method can set them once for all tests.
	 */
	private static ClassPathXmlApplicationContext context;
	private static ITaskDAO taskDAO;
	private static ITaskRunner taskRunner;

	@BeforeClass
	public static void loadContext() {

		context = new ClassPathXmlApplicationContext("callerContext.xml");
		taskDAO = (ITaskDAO) context.getBean("taskDAO");
		taskRunner = (ITaskRunner) context.getBean("taskRunner");
	}

	@AfterClass
	public static void closeContext() {

		context.close();
	}

	@Before
	public void emptyTable() throws Exception {

		// The DataSource is taken by type; every row is deleted before each test so counts and
		// lookups see only that test's tasks, and try-with-resources closes the connection.
		try (Connection connection = context.getBean(DataSource.class).getConnection()) {
			connection.createStatement().execute("delete from bp_TASK");
		}
	}

	// Due at a given time, or at once for a null time.
	@Test
	public void createdTasksDueNowOrEarlierRunAtThePoll() throws Exception {

		Task atOnce = taskDAO.createTask("at-once", "echoHandler", param("to", "a"), null);
		// A minute in the past, so the task is already due at the poll; the stored due time must
		// equal this Date to the millisecond.
		Date past = new Date(System.currentTimeMillis() - 60000);
		Task given = taskDAO.createTask("given", "echoHandler", param("to", "b"), past);
		assertEquals(past.getTime(), reload(given).getToExecuteTime().getTime());
		taskRunner.runAvailableTask();
		assertEquals(TaskStatus.FINISH, awaitEnd(atOnce).getStatus());
		assertEquals(TaskStatus.FINISH, awaitEnd(given).getStatus());
	}

	// Due after the delay; a task whose time has not come waits.
	@Test
	public void delayedTaskIsDueAfterTheDelayAndWaitsTillThen() throws Exception {

		long before = System.currentTimeMillis();
		Task task = taskDAO.createTask("delayed", "echoHandler", param("to", "a"), 3600000L);
		long due = reload(task).getToExecuteTime().getTime();
		// The due time is read inside createTask, so it must lie between the clock before and
		// after that call, each plus the hour.
		assertTrue(due >= before + 3600000L && due <= System.currentTimeMillis() + 3600000L);
		taskRunner.runAvailableTask();
		// The poll sees the task but it is not due, so it stays PREPARE.
		assertEquals(TaskStatus.PREPARE, reload(task).getStatus());
	}

	// Due at 11:59 of the present half of the 12-hour clock, today.
	@Test
	public void dailyTaskIsDueAt1159OfThisHalfDay() {

		// Calendar.HOUR counts 0 to 11 on the 12-hour clock, so HOUR 11 with the same AM_PM means
		// 11:59 or 23:59 of today; created at 14:05, the task is due at 23:59.
		Calendar now = Calendar.getInstance();
		Task task = taskDAO.createDailyTask("daily", "echoHandler", param("to", "a"));
		Calendar due = Calendar.getInstance();
		due.setTime(reload(task).getToExecuteTime());
		assertEquals(now.get(Calendar.DAY_OF_YEAR), due.get(Calendar.DAY_OF_YEAR));
		assertEquals(now.get(Calendar.AM_PM), due.get(Calendar.AM_PM));
		assertEquals(11, due.get(Calendar.HOUR));
		assertEquals(59, due.get(Calendar.MINUTE));
	}

	@Test
	public void taskIsFoundByItsIdentifierAndName() {

		Task task = taskDAO.createTask("mail", "echoHandler", param("to", "a"), null);
		task.setIdentifier("order-1");
		taskDAO.update(task);
		// Compared by id, not by object, since the lookup returns a separately loaded Task.
		assertEquals(task.getId(), taskDAO.getTaskByIdentifier("order-1", "mail").getId());
	}

	@Test
	public void identifierLookupNeedsBothIdentifierAndName() {

		Task task = taskDAO.createTask("mail", "echoHandler", param("to", "a"), null);
		task.setIdentifier("order-1");
		taskDAO.update(task);
		// A lookup that matches the identifier but not the name, or the name but not the
		// identifier, gives null.
		assertNull(taskDAO.getTaskByIdentifier("order-1", "other"));
		assertNull(taskDAO.getTaskByIdentifier("order-2", "mail"));
	}

	@Test
	public void findAllTaskListsTasksCreatedBetweenTwoDates() {

		Date start = new Date();
		Task task = taskDAO.createTask("listed", "echoHandler", param("to", "a"), null);
		List<Task> inRange = taskDAO.findAllByNamedQuery("task.findAllTask", new Object[] { start, new Date() });
		assertEquals(1, inRange.size());
		assertEquals(task.getId(), inRange.get(0).getId());
		// A range of the first millisecond after the epoch holds no task, so the list is empty.
		assertTrue(taskDAO.findAllByNamedQuery("task.findAllTask", new Object[] { new Date(0), new Date(1) }).isEmpty());
	}

	// A handler that throws, or is not there, ends the task ERROR.
	@Test
	public void pollEndsFailingTaskInErrorWithItsMessage() throws Exception {

		Task task = taskDAO.createTask("failing", "echoHandler", param("fail", "mailbox full"), null);
		taskRunner.runAvailableTask();
		Task ended = awaitEnd(task);
		assertEquals(TaskStatus.ERROR, ended.getStatus());
		assertEquals("mailbox full", ended.getErrorInfo());
		// The handler name names no bean, which also ends the task ERROR; only the status is
		// checked here.
		Task unknown = taskDAO.createTask("unknown", "noSuchHandler", param("to", "a"), null);
		taskRunner.runAvailableTask();
		assertEquals(TaskStatus.ERROR, awaitEnd(unknown).getStatus());
	}

	@Test
	public void errorMessageIsCutTo2000Characters() throws Exception {

		// 2500 characters, so the stored error info must be just the first 2000.
		String message = String.join("", Collections.nCopies(2500, "x"));
		Task task = taskDAO.createTask("failing", "echoHandler", param("fail", message), null);
		taskRunner.runAvailableTask();
		assertEquals(message.substring(0, 2000), awaitEnd(task).getErrorInfo());
	}

	@Test
	public void pollStartsAtMost15PrepareTasks() throws Exception {

		// Sixteen tasks, one more than a poll starts, so exactly one is left PREPARE and due now.
		for (int i = 0; i < 16; i++) {
			taskDAO.createTask("batch", "echoHandler", param("to", i), null);
		}
		taskRunner.runAvailableTask();
		List<Task> waiting = taskDAO.findAllByNamedQuery("task.findPrepareTask", new Object[] { TaskStatus.PREPARE, new Date() });
		assertEquals(1, waiting.size());
		// Every task but the one left waiting must have finished.
		for (Task task : taskDAO.findAllByNamedQuery("task.findAllTask", new Object[] { new Date(0), new Date() })) {
			if (!task.getId().equals(waiting.get(0).getId())) {
				assertEquals(TaskStatus.FINISH, awaitEnd(task).getStatus());
			}
		}
	}

	@Test
	public void circleTaskReturnsToCircleAndRunsAtEveryPoll() throws Exception {

		Task task = taskDAO.createTask("circle", "echoHandler", param("to", "a"), null);
		task.setStatus(TaskStatus.CIRCLE);
		taskDAO.update(task);
		taskRunner.runAvailableTask();
		Task first = awaitEnd(task);
		assertEquals(TaskStatus.CIRCLE, first.getStatus());
		// Ten milliseconds apart, so the second run's execute time is strictly later than the
		// first.
		Thread.sleep(10);
		taskRunner.runAvailableTask();
		Task second = awaitEnd(task);
		assertEquals(TaskStatus.CIRCLE, second.getStatus());
		assertTrue(second.getExecuteTime().after(first.getExecuteTime()));
	}

	// Run now, whatever its due time.
	@Test
	public void runStartsTaskAtOnce() throws Exception {

		Task task = taskDAO.createTask("later", "echoHandler", param("to", "a"), 3600000L);
		// Due in an hour, yet run starts it at once and it finishes.
		taskRunner.run(task);
		assertEquals(TaskStatus.FINISH, awaitEnd(task).getStatus());
	}

	/**
	 * Scans all tasks created from the epoch to now and matches by id; gives null if none matches.
	 */
	private static Task reload(Task task) {

		for (Task stored : taskDAO.findAllByNamedQuery("task.findAllTask", new Object[] { new Date(0), new Date() })) {
			if (stored.getId().equals(task.getId())) {
				return stored;
			}
		}
		return null;
	}

	// Polls the stored task until its run has ended, for ten seconds at most.
	private static Task awaitEnd(Task task) throws InterruptedException {

		Task stored = reload(task);
		// At most 500 waits of 20 ms, ten seconds; if the task is still DOING then, that copy is
		// returned and the caller's status check fails instead of waiting on.
		for (int i = 0; i < 500 && stored.getStatus() == TaskStatus.DOING; i++) {
			Thread.sleep(20);
			stored = reload(task);
		}
		return stored;
	}

}
