package com.alnolix.oegw.activitylog.bean;

import com.alnolix.oegw.activitylog.ActivityLogger;

import java.io.Serializable;
import java.util.Date;

/**
 * The class that keeps track of activity log query parameters.
 */
public class ActivityLogQueryParams implements Serializable {

	/**
	 * Both dates are kept as given, with no check that the after-date precedes the before-date.
	 * Either may be null.
	 */
	private Date messagesCreatedOnOrBeforeDate;
	private Date messagesCreatedOnOrAfterDate;
	/**
	 * Boxed so it can be null when no session id is given.
	 */
	private Long sessionId;
	private String activity;
	private ActivityLogger.EventSeverity eventSeverity;
	private ActivityLogger.EventStatus eventStatus;
	private String eventOriginator;
	private String eventOriginatorIp;
	private String sourceComponent;

	/**
	 * @return the userName who initiated event
	 */
	public String getEventOriginator() {
		return eventOriginator;
	}

	/**
	 * @param eventOriginator
	 *            the userName who initiated event to set
	 */
	public void setEventOriginator(String eventOriginator) {
		this.eventOriginator = eventOriginator;
	}

	/**
	 * @return the IP Address of user's machine
	 */
	public String getEventOriginatorIp() {
		return eventOriginatorIp;
	}

	/**
	 * @param eventOriginatorIp
	 *            the IP Address of user's machine to set
	 */
	public void setEventOriginatorIp(String eventOriginatorIp) {
		this.eventOriginatorIp = eventOriginatorIp;
	}

	/**
	 * @return the eventSeverity
	 */
	public String getEventSeverity() {
		// Severity is set as an enum but read back as its toString() text, so callers get a
		// String. It returns null when no severity was set.
		return eventSeverity == null ? null : eventSeverity.toString();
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

	public Date getMessagesCreatedOnOrAfterDate() {
		return messagesCreatedOnOrAfterDate;
	}

	public void setMessagesCreatedOnOrAfterDate(
			Date messagesCreatedOnOrAfterDate) {
		this.messagesCreatedOnOrAfterDate = messagesCreatedOnOrAfterDate;
	}

	public Date getMessagesCreatedOnOrBeforeDate() {
		return messagesCreatedOnOrBeforeDate;
	}

	public void setMessagesCreatedOnOrBeforeDate(
			Date messagesCreatedOnOrBeforeDate) {
		this.messagesCreatedOnOrBeforeDate = messagesCreatedOnOrBeforeDate;
	}

	public String getSourceComponent() {
		return sourceComponent;
	}
	
	public void setSourceComponent(String sourceComponent) {
		this.sourceComponent = sourceComponent;
	}

	/**
	 * @return the eventStatus
	 */
	public String getEventStatus() {
		// As with severity, status goes in as an enum and comes out as its toString() text, or
		// null if never set.
		return eventStatus == null ? null : eventStatus.toString();
	}

	/**
	 * Passing null clears the status, and getEventStatus then returns null.
	 */
	public void setEventStatus(ActivityLogger.EventStatus status) {
		this.eventStatus = status;
	}

	/**
	 * @param severity
	 *            the eventSeverity to set
	 */
	public void setEventSeverity(ActivityLogger.EventSeverity severity) {
		this.eventSeverity = severity;
	}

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

}
