package com.alnolix.oegw.activitylog;

/**
 * A base class for {@link ActivityLogger}.
 * <p>Every instance of logger should be associated with a {@link EventSeverity severity}
 * in the {@link #AbstractLogger(EventSeverity) constructor}.
 * <p>Then method {@link #isEnabledFor(EventSeverity)} provides a convenient check whether the
 * logger is enabled for the specified severity.
 * Since log records are written at different severities the sub-classes might use
 * {@link #isEnabledFor(int) } in a heavy-used {@link #log} method for performance reasons.
 * This will avoid any double checking and severity conversions.
 */
public abstract class AbstractLogger implements ActivityLogger {
  /** Severity 'DEBUG' level */
  protected static final int DEBUG = EventSeverity.DEBUG.ordinal();
  /** Severity 'INFO' level */
  protected static final int INFO  = EventSeverity.INFO.ordinal();
  /** Severity 'WARNING' level */
  protected static final int WARNING = EventSeverity.WARNING.ordinal();
  /** Severity 'ERROR' level */
  protected static final int ERROR = EventSeverity.ERROR.ordinal();

  /** The severity level */
  protected final int severityOrdinal;

  /**
   * The instantiation constructor for the sub-classes.
   * @param severity a severity of dumped messages on the level being used by the sub-class
   * @throws IllegalArgumentException if severity is not defined
   */
  public AbstractLogger(final EventSeverity severity) {
    if (severity == null) {
      throw new IllegalArgumentException("Severity is not defined");
    }
    // Only the ordinal is kept, so severities compare by their declaration order in EventSeverity:
    // DEBUG 0, INFO 1, WARNING 2, ERROR 3.
    severityOrdinal = severity.ordinal();
  }

  /**
   * Checks if a log is enabled at the provided {@code level}
   *
   * @param severity a severity of log message
   * @return {@code true} if a log message might be written for a provided {@code severity}
   */
  public final boolean isEnabledFor(final EventSeverity severity) {
    // A null severity is never enabled; it does not cause an exception.
    if (severity == null) {
      return false;
    }

    return isEnabledFor(severity.ordinal());
  }

  /**
   * Checks if a log is enabled at the provided {@code level}.
   *
   * @param severity a severity of log message
   * @return {@code true} if a log message might be written for a provided {@code severity}
   */
  protected final boolean isEnabledFor(final int severity) {
    // Threshold check. A logger built with WARNING (2) accepts WARNING and ERROR (2, 3) and
    // rejects DEBUG and INFO (0, 1).
    return severity >= severityOrdinal;
  }

  /**
   * Checks if the logger has no more messages in the queue.
   * <P>
   * This is a base class implementation that returns {@code true} if
   * {@link #getNotProcessedCount()} == 0.
   *
   * @return {@code true} if no records in the queue waiting for processing,
   *         {@code false} otherwise
   */
  public boolean isFlushed() {
    // Relies on the subclass count, so a logger whose count is always zero is always flushed.
    return getNotProcessedCount() == 0;
  }
}
