package com.alnolix.oegw.activitylog.bean;

import com.alnolix.oegw.activitylog.ActivityLogger;

import java.io.Serializable;
import java.util.Date;

/**
 * The class that provides in memory representation of a single activity log
 * record.
 */
public class ActivityLogRecord implements Serializable {
	/**
	 * Primitive, so the id is 0 until setId is called. The sessionId field is a Long and may be
	 * null.
	 */
	private long id;
	private Date eventTime;
	private Long sessionId;
	private String activity;
	private String eventSeverity;
	private String eventStatus;
	private String eventOriginator;
	private String eventOriginatorIp;
	private String sourceComponent;
	private String logMessage;

	/**
	 * @return the sessionId
	 */
	public Long getSessionId() {
		return sessionId;
	}

	/**
	 * @param sessionId
	 *            the sessionId to set
	 */
	public void setSessionId(Long sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * @return the eventStatus
	 */
	public String getEventStatus() {
		return eventStatus;
	}

	/**
	 * @return the eventOriginator
	 */
	public String getEventOriginator() {
		return eventOriginator;
	}

	/**
	 * @param eventOriginator
	 *            the eventOriginator to set
	 */
	public void setEventOriginator(String eventOriginator) {
		this.eventOriginator = eventOriginator;
	}

	/**
	 * @return the eventOriginatorIp
	 */
	public String getEventOriginatorIp() {
		return eventOriginatorIp;
	}

	/**
	 * @param eventOriginatorIp
	 *            the eventOriginatorIp to set
	 */
	public void setEventOriginatorIp(String eventOriginatorIp) {
		this.eventOriginatorIp = eventOriginatorIp;
	}

	/**
	 * Status is kept as a String, so values set through either overload read back the same way
	 * from getEventStatus.
	 */
	public void setEventStatus(ActivityLogger.EventStatus status) {
		// status.toString() throws NullPointerException on null, so use the String overload to
		// store a null status.
		this.eventStatus = status.toString();
	}

	public void setEventStatus(String status) {
		this.eventStatus = status;
	}

	/**
	 * @return the eventSeverity
	 */
	public String getEventSeverity() {
		return eventSeverity;
	}

	/**
	 * @param eventSeverity
	 *            the eventSeverity to set
	 */
	public void setEventSeverity(ActivityLogger.EventSeverity eventSeverity) {
		// A null enum throws NullPointerException here, while the String overload below stores
		// null as is.
		this.eventSeverity = eventSeverity.toString();
	}

	/**
	 * @param eventSeverity
	 *            the eventSeverity to set
	 */
	public void setEventSeverity(String eventSeverity) {
		this.eventSeverity = eventSeverity;
	}

	/**
	 * @return the eventTime
	 */
	public Date getEventTime() {
		return eventTime;
	}

	/**
	 * @param eventTime
	 *            the eventTime to set
	 */
	public void setEventTime(Date eventTime) {
		// The Date is stored by reference, not copied, so later changes to the caller's Date show
		// up here.
		this.eventTime = eventTime;
	}

	/**
	 * @return the eventActivity
	 */
	public String getActivity() {
		return activity;
	}

	/**
	 * @param eventType
	 *            the eventActivity to set
	 */
	public void setActivity(String eventType) {
		this.activity = eventType;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * @return the eventLogMessage
	 */
	public String getLogMessage() {
		return logMessage;
	}

	/**
	 * @param logMessage
	 *            the eventLogMessage to set
	 */
	public void setLogMessage(String logMessage) {
		this.logMessage = logMessage;
	}

	public String getSourceComponent() {
		return sourceComponent;
	}

	public void setSourceComponent(String sourceComponent) {
		this.sourceComponent = sourceComponent;
	}
}
