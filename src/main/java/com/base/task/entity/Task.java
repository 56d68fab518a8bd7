/*
 * Persistent record of one polled task, mapped to the bp_TASK table. A DAO creates it with a
 * handler bean name, a serialized parameter blob and an optional due time. The runner selects due
 * rows by status through the named queries, sets them to DOING, and then to FINISH, CIRCLE or
 * ERROR, recording the execution time and any error text.
 */
package com.base.task.entity;

import com.base.task.TaskStatus;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity
@Table(name = "bp_TASK")
@NamedQueries( { 
	// Due tasks have the given status and a due time at or before the given moment; a null due
	// time counts as due at once.
	@NamedQuery(name = "task.findPrepareTask", query = "from Task as n where n.status=? and (toExecuteTime <=? or toExecuteTime is null)"),
	@NamedQuery(name = "task.findByIdentifier", query = "from Task as n where n.identifier=?"),
	@NamedQuery(name = "task.findByIdentifierAndName", query = "from Task as n where n.identifier=? and n.taskName=?"),
	@NamedQuery(name = "task.findAllTask", query = "from Task as n where n.createTime>=? and n.createTime<=?")
})
public class Task implements Serializable {

	private static final long serialVersionUID = -9088031914228357330L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	Integer id;
	String taskName;
	String taskHandler;
	@Enumerated(EnumType.STRING)
	TaskStatus status = TaskStatus.PREPARE;
	@Lob
	private byte[] param;
	// Set when the object is constructed, not when it is inserted.
	Date createTime = new Date();
	Date toExecuteTime;
	Date executeTime;
	String identifier;
	@Column(length = 2000)
	String errorInfo;

	public Integer getId() {

		return id;
	}

	public void setId(Integer id) {

		this.id = id;
	}

	public Date getToExecuteTime() {

		return toExecuteTime;
	}

	public void setToExecuteTime(Date toExecuteTime) {

		this.toExecuteTime = toExecuteTime;
	}

	public String getTaskName() {

		return taskName;
	}

	public void setTaskName(String taskName) {

		this.taskName = taskName;
	}

	public String getTaskHandler() {

		return taskHandler;
	}

	public void setTaskHandler(String taskHandler) {

		this.taskHandler = taskHandler;
	}

	public byte[] getParam() {

		return param;
	}

	public void setParam(byte[] param) {

		this.param = param;
	}

	public Date getCreateTime() {

		return createTime;
	}

	public void setCreateTime(Date createTime) {

		this.createTime = createTime;
	}

	public Date getExecuteTime() {

		return executeTime;
	}

	public void setExecuteTime(Date executeTime) {

		this.executeTime = executeTime;
	}

	public TaskStatus getStatus() {

		return status;
	}

	public void setStatus(TaskStatus status) {

		this.status = status;
	}

	public String getIdentifier() {

		return identifier;
	}

	public void setIdentifier(String identifier) {

		this.identifier = identifier;
	}

	public String getErrorInfo() {

		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {

		this.errorInfo = errorInfo;
	}

}
