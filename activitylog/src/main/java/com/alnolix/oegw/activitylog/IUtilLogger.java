package com.alnolix.oegw.activitylog;

import com.alnolix.oegw.activitylog.bean.ActivityLogQueryParams;
import com.alnolix.oegw.activitylog.bean.ActivityLogRecord;
import com.alnolix.util.logging.Logger;

/**
 * An {@link ActivityLogger} implementation that writes the records to
 * Iutil (java.util.*) logger.
 */
public class IUtilLogger extends SynchLogger {

    /** Internal logger. */
    private Logger logger = Logger.getLogger(ActivityLogger.class.getName());

  /**
   * The {@link PatternFormat log pattern} used to format log messages.
   */
  private final PatternFormat patternFormat;

  /**
   * The only IUtilLogger constructor.
   * @param level minimal severity of log messages to write.
   *            Only the messages with this level or above will be accepted
   * @param pattern pattern to format log messages
   * @exception IllegalArgumentException if inputs are not defined or {@code pattern} is invalid
   * @see PatternFormat
   */
  public IUtilLogger(EventSeverity level, String pattern) throws IllegalArgumentException {
    // The superclass constructor checks severity for null before the pattern is checked.
    super(level);
    if (pattern == null) {
      throw new IllegalArgumentException("Pattern is not defined");
    }
    try {
      this.patternFormat = new PatternFormat(pattern);
    } catch(IllegalArgumentException oops) {
      // Rethrown with the pattern text in the message, keeping the parser error as the cause.
      throw new IllegalArgumentException("Invalid pattern - " + pattern, oops);
    }
  }

  /** {@inheritDoc} */
  @Override
  public void log(ActivityLogRecord logRecord) {
    // Null records and records with a blank message are dropped without error, as in JdbcLogger.
    if (isValid(logRecord)) {
      writeToUtilLogger(logRecord);
    }
  }

  /**
   * Querying is not supported by this logger.
   */
  public ActivityLogRecord[] queryLogs(final ActivityLogQueryParams params) {
    throw new UnsupportedOperationException("queryLogs");
  }

  public ActivityLogRecord[] queryLogs(final ActivityLogQueryParams params, ActivityLogSortField[] sortFields) {
    throw new UnsupportedOperationException("queryLogs");
  }

  /**
   * Destroys the internal {@link Logger logger}.
   */
  @Override
  public final void shutdown() {
    logger = null;
  }

  /**
   * Validates the log record.
   * @param logRecord to validate
   * @return {@code true} if the record is not null and has a non-blank log message
   */
  private boolean isValid(ActivityLogRecord logRecord) {
    boolean valid = false;

    if (logRecord != null) {
      // A message made only of whitespace counts as empty.
      final boolean emptyMessage = (logRecord.getLogMessage() == null ||
        logRecord.getLogMessage().trim().length() == 0);

      valid = !emptyMessage;
    }

    return valid;
  }

  /**
   * Formats the log record and writes it to the underlying java.util logger
   * at the level matching the record severity, if the logger is enabled for it.
   *
   * @param logRecord the log record to write
   */
  private void writeToUtilLogger(final ActivityLogRecord logRecord) {
    // The record holds severity as text. It must match a constant name exactly, otherwise valueOf
    // throws IllegalArgumentException.
    final int severity = EventSeverity.valueOf(logRecord.getEventSeverity()).ordinal();
    if (isEnabledFor(severity)) {
      final String formattedLogRecord = patternFormat.format(
          logRecord.getEventOriginator(),
          logRecord.getEventOriginatorIp(),
          logRecord.getSessionId(),
          logRecord.getEventStatus(),
          logRecord.getEventSeverity(),
          logRecord.getSourceComponent(),
          logRecord.getActivity(),
          logRecord.getLogMessage());

      // DEBUG maps to fine, INFO and WARNING to the levels of the same name, and ERROR to severe.
      if (severity == DEBUG) {
        logger.fine(formattedLogRecord);
      } else if (severity == INFO) {
        logger.info(formattedLogRecord);
      } else if (severity == WARNING) {
        logger.warning(formattedLogRecord);
      } else if (severity == ERROR) {
        logger.severe(formattedLogRecord);
      }
    }
  }
}
