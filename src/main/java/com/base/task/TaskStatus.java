/*
 * States of a stored task; after success a CIRCLE task returns to CIRCLE and is selected again by
 * the next poll.
 */
package com.base.task;

public enum TaskStatus {
	PREPARE, DOING, FINISH, TERMINATE, ERROR,CIRCLE
}
