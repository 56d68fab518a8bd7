/*
 * Checked exception that task handlers and the runner throw, wrapping a cause or a message.
 */
package com.base.task;

public class TaskException extends Exception {

	private static final long serialVersionUID = 8190102521804121470L;

	public TaskException() {

		super();
	}

	public TaskException(Throwable e) {

		super(e);
	}

	public TaskException(String e) {

		super(e);
	}

}
