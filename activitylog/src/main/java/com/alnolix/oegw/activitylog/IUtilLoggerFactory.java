package com.alnolix.oegw.activitylog;

import com.alnolix.oegw.activitylog.ActivityLogger.EventSeverity;

/**
 * A factory that creates a {@link IUtilLogger} based on system properties.
 * <p>In addition to the properties accepted by
 * {@link ActivityLoggerFactory#registerIUtilLogger()} for the factory
 * the {@code oegw.activitylog.pattern} property should be defined.
 * @see IUtilLogger
 */
public class IUtilLoggerFactory {
  public static final String PATTERN  = "oegw.activitylog.pattern";

  /**
   * Creates a logger instance.
   *
   * @param level defines a logger level
   * @return logger instance
   * @throws java.lang.IllegalArgumentException if {@code pattern} is not defined or invalid
   * @see IUtilLogger#IUtilLogger(EventSeverity, String)
   */
  public static IUtilLogger create(EventSeverity level) throws IllegalArgumentException {
    // Read on every call. A missing property makes the constructor throw IllegalArgumentException,
    // which registerIUtilLogger catches and reports.
    final String pattern = System.getProperty(PATTERN);
    return new IUtilLogger(level, pattern);
  }
}
