package com.alnolix.oegw.activitylog;

import com.alnolix.oegw.activitylog.bean.ActivityLogRecord;

/**
 * Base interface for all types of activity loggers.
 */
public interface ActivityLogger {

  /**
   * Event severity levels.
   */
  enum EventSeverity {
    /**
     * Declaration order is the severity order. Loggers compare ordinals, so reordering or
     * inserting constants changes which records pass a threshold.
     */
    DEBUG, INFO, WARNING, ERROR;
  }

  enum EventStatus {
    Success, Failed;
  }

  /**
   * JdbcLogger substitutes these when a record arrives with no severity or no status.
   */
  EventSeverity DEFAULT_SEVERITY = EventSeverity.INFO;
  EventStatus DEFAULT_STATUS = EventStatus.Success;

  /**
   * Checks if the logger is enabled for the provided severity.
   *
   * @param level the provided log level
   * @return true if message might be written for the provided {@code level}
   */
  boolean isEnabledFor(EventSeverity level);

  /**
   * Registers a single log message for writing using logger-specific
   * log parameters.
   * @param logRecord the log message represented as DTO
   */
  void log(ActivityLogRecord logRecord);

  /**
   * Obtains a count of log records pending to be written to.
   * <P>
   * Note, this is not a synchronous method and the results might be obtained at different times,
   * so for the loggers using the asynchronous techniques the return might be a stale data.
   *
   * @return a count of not-processed log records (the queue size for most of loggers)
   */
  int getNotProcessedCount();


  /**
   * Checks if the logger has no more messages in the queue.
   *
   * @return {@code true} if no records in the queue waiting for processing,
   *         {@code false} otherwise
   * @see  #flush(int)
   */
  boolean isFlushed();

  /**
   * Similar to {@link #isFlushed()} waits a defined {@code time} for all
   * the records to be processed. It is recommended to use this method on
   * an {@link #shutdown()} to prevent an unnecessary loss of information.
   *
   * @param durationMillis a maximum duration to wait in milliseconds.
   *          A negative value means waiting forever
   * @return {@code true} if there are no more records to process, {@code false} otherwise.
   * @see #isFlushed()
   */
  boolean flush(int durationMillis);

  /**
   * Performs the logger shutdown, releasing all the allocated resources and flushing all the
   * registered logs.
   * <P>
   * A shutdown of logger can't be undone, so a no logs will be processed after it is called.
   */
  void shutdown();
}
