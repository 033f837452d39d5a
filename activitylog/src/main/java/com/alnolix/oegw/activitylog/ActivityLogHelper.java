package com.alnolix.oegw.activitylog;

import com.alnolix.oegw.activitylog.ActivityLogger.EventSeverity;
import com.alnolix.oegw.activitylog.ActivityLogger.EventStatus;
import com.alnolix.oegw.activitylog.bean.ActivityLogRecord;
import com.alnolix.util.OegwDateUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * This class is supposed to help various parts of OEGW to write the activities in a
 * consistent manner and in most cases will be an entry point for writing an activity to the
 * database log.
 */
public class ActivityLogHelper {

  /**
   * Creates a log record with common attributes filled from the
   * specified parameters and the user details.
   * @param severity log severity
   * @param status operation status
   * @param sessionId consolidated user session id
   * @param source callee class name
   * @param activity the activity message
   * @param message JDBC message
   * @param userDetails activity originator information
   * @return a log bean with filled fields
   */
  private static ActivityLogRecord createLogRecord(EventSeverity severity, EventStatus status,
      Long sessionId, String source, String activity, String message, UserDetails userDetails) {
    // userDetails is read without a null check, so callers must resolve a user first. The event
    // time is stamped here, when the record is created, not when it is written.
    final ActivityLogRecord alr = new ActivityLogRecord();
    alr.setEventTime(OegwDateUtils.getCurrentTimeGMT());
    alr.setEventSeverity(severity);
    alr.setEventStatus(status);
    alr.setSessionId(sessionId);
    alr.setSourceComponent(source);
    alr.setActivity(activity);
    alr.setLogMessage(message);
    alr.setEventOriginator(userDetails.getLoginName());
    alr.setEventOriginatorIp(userDetails.getClientAddress());
    return alr;
  }

  /**
   * Registers an IUtil logger.
   */
  public static void registerIUtilLogger() {
    // Reads the system properties again on each call and replaces any IUtil logger registered
    // before.
    ActivityLoggerFactory.registerIUtilLogger();
  }

  /**
   * Registers a JDBC logger.
   */
  public static void registerJdbcLogger() {
    // Reads the system properties again on each call and replaces any JDBC logger registered
    // before, which is shut down.
    ActivityLoggerFactory.registerJdbcLogger();
  }

  /**
   * Convenient method for obtaining an activity logger before writing a set of messages
   * of the same severity.
   * @return activity logger to be used
   */
  public static ActivityLogger getActivityLogger() {
    return ActivityLoggerFactory.getSharedActivityLogger();
  }

  /**
   * Checks if an activity logger is enabled for provided {@code severity}.
   * @param severity
   * @return true if an activity log might be written for the provided event
   */
  public static boolean isEnabledFor(EventSeverity severity) {
    // Goes through the shared factory instance, which answers false while no logger is registered.
    return getActivityLogger().isEnabledFor(severity);
  }

  /**
   * Writes a message to db log. Useful in situations we don't have a stack trace (exception).
   * @param severity log severity
   * @param status operation status
   * @param source callee class name
   * @param activity the activity message
   * @param message JDBC message
   */
  public static void log(EventSeverity severity, EventStatus status,
      String source, String activity, String message) {
    log(severity, status, source, activity, message, UserDetailsHolder.getUser());
  }


  /**
   * Writes a message to db log. Useful in situations we don't have a stack trace (exception).
   * @param severity log severity
   * @param status operation status
   * @param source callee class name
   * @param activity activity message
   * @param message JDBC message
   * @param userDetails activity originator information, the current user if {@code null}
   */
  public static void log(EventSeverity severity, EventStatus status, String source, String activity,
      String message, UserDetails userDetails) {
    // The session id is read on the calling thread, because the JDBC logger writes records later
    // on its own thread.
    final Long sessionId = SessionHolder.getSessionId();
    log(severity, status, sessionId, source, activity, message,
        userDetails != null ? userDetails : UserDetailsHolder.getUser());
  }

  /**
   * Writes a message with the stack trace of an exception to db log.
   * @param severity log severity
   * @param status operation status
   * @param source callee class name
   * @param activity the activity message
   * @param throwable exception that related to the activity
   */
  public static void log(EventSeverity severity, EventStatus status, String source,
      String activity, Throwable throwable) {
    final Long sessionId = SessionHolder.getSessionId();
    final StringWriter sw = new StringWriter();
    // The whole stack trace becomes the message. The JDBC logger keeps only its first 2048
    // characters, and that count includes the prefix added below.
    throwable.printStackTrace(new PrintWriter(sw));
    log(severity, status, sessionId, source, activity, "Unexpected exception: " + sw.toString());
  }

  /**
   * Writes a message to db log on behalf of the current user.
   * @param severity log severity
   * @param status operation status
   * @param sessionId consolidated user session id
   * @param source callee class name
   * @param activity the activity message
   * @param message JDBC message
   */
  private static void log(EventSeverity severity, EventStatus status, Long sessionId,
      String source, String activity, String message) {
    // The user is always taken from UserDetailsHolder here.
    log(severity, status, sessionId, source, activity, message, UserDetailsHolder.getUser());
  }

  /**
   * Writes a message to db log.
   * @param severity log severity
   * @param status operation status
   * @param sessionId consolidated user session id
   * @param source callee class name
   * @param activity the activity message
   * @param message JDBC message
   * @param userDetails activity originator information
   */
  private static void log(EventSeverity severity, EventStatus status, Long sessionId,
      String source, String activity, String message, UserDetails userDetails) {

    final ActivityLogRecord alr =
        createLogRecord(severity, status, sessionId, source, activity, message, userDetails);
    // The shared logger passes the record to each registered logger. With none registered, the
    // record is dropped.
    getActivityLogger().log(alr);
  }
}
