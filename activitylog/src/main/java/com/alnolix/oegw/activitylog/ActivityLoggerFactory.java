/*
 * The single shared ActivityLogger, which fans each call out to up to two delegates, an
 * IUtilLogger and a JdbcLogger. Each delegate is built from system properties by its own register
 * method and stays null until then, so logging through the shared instance does nothing before
 * registration. Calls to log reach both delegates, and isEnabledFor is true if either accepts the
 * severity. Only the JDBC delegate is consulted for the pending count, flushing and isFlushed.
 */
package com.alnolix.oegw.activitylog;

import com.alnolix.oegw.activitylog.bean.ActivityLogRecord;
import com.alnolix.util.logging.Logger;

import java.util.StringTokenizer;

/**
 * Creates an {@link ActivityLogger ActivityLogger} instance.
 */
public class ActivityLoggerFactory implements ActivityLogger {
  /**
   * The level must be an EventSeverity name in exact case, since valueOf is case-sensitive; "WARN"
   * in any case is accepted as WARNING. For example, "Info" fails and no logger is created, while
   * "warn" becomes WARNING.
   */
  public static final String SEVERITY_LEVEL = "oegw.activitylog.level";
  public static final String TARGETS        = "oegw.activitylog.targets";
  public static final String TARGET_DB      = "DB";
  public static final String TARGET_STDOUT  = "STDOUT";
  public static final String TARGET_LOG     = "LOG";

  private ActivityLoggerFactory() {
  }

  /**
   * Created eagerly with both delegates null, so getSharedActivityLogger always returns this same
   * object whatever has been registered.
   */
  private static final ActivityLoggerFactory sharedInstance = new ActivityLoggerFactory();

  /**
   * Obtain an instance of {@link ActivityLogger}.
   * @return a singleton instance of {@link ActivityLogger} - based on set switches
   */
  public static final ActivityLogger getSharedActivityLogger() {
    return sharedInstance;
  }

  /** Facility logger.*/
  private static Logger logger = Logger.getLogger(ActivityLoggerFactory.class.getName());

  /**
   * Creates and registers a {@link IUtilLogger IUtilLogger} with the system properties.
   * <p>System properties define the severity level and the targets of the logger.
   * See {@link IUtilLoggerFactory#create(EventSeverity)} for details.
   */
  public static void registerIUtilLogger() {
    // Starts as null, so any failure leaves the IUtil delegate cleared when it is assigned at the
    // end: no level, a bad level, no targets, no LOG or STDOUT token, or a creation error.
    IUtilLogger iutilLogger = null;
    String level = System.getProperty(SEVERITY_LEVEL);
    if (level != null) {
      EventSeverity severity = null;
      try {
        if (level.equalsIgnoreCase("WARN")) {
          level = "WARNING";
        }
        severity = EventSeverity.valueOf(level);
      } catch(IllegalArgumentException oops) {
        logger.severe("Invalid value of 'oegw.activitylog.level' property - " + level);
        logger.severe("No logging available!");
      }

      if (severity != null) {
        String targets = System.getProperty(TARGETS);
        if (targets != null) {
          // Tokens are trimmed and compared ignoring case, so "DB, log" yields "DB" and "log", and
          // the second matches LOG. If both LOG and STDOUT are listed, create runs once per token;
          // a failed second attempt keeps the logger from the first.
          final StringTokenizer st = new StringTokenizer(targets, ",");
          while (st.hasMoreTokens()) {
            final String target = st.nextToken().trim();
            if (TARGET_LOG.equalsIgnoreCase(target) || TARGET_STDOUT.equalsIgnoreCase(target)) {
              try {
                iutilLogger = IUtilLoggerFactory.create(severity);
              } catch (Exception oops) {
                logger.severe("Error creating " + target + " logger:\n" + oops.toString());
              }
            }
          }
        }
      }
    }
    sharedInstance.iutilLogger = iutilLogger;
  }

  /**
   * Creates and registers a {@link JdbcLogger} with the system properties.
   * <p>System properties define the severity level and the targets of the logger.
   * See {@link JdbcLoggerFactory#create(EventSeverity)} for details.
   */
  public static void registerJdbcLogger() {
    JdbcLogger jdbcLogger = null;
    String level = System.getProperty(SEVERITY_LEVEL);
    if (level != null) {
      EventSeverity severity = null;
      try {
        if (level.equalsIgnoreCase("WARN")) {
          level = "WARNING";
        }
        severity = EventSeverity.valueOf(level);
      } catch(IllegalArgumentException oops) {
        logger.severe("Invalid value of 'oegw.activitylog.level' property - " + level);
        logger.severe("No logging available!");
      }

      if (severity != null) {
        String targets = System.getProperty(TARGETS);
        if (targets != null) {
          final StringTokenizer st = new StringTokenizer(targets, ",");
          while (st.hasMoreTokens()) {
            final String target = st.nextToken().trim();
            // Boolean.getBoolean is true only when the property "oegw.activitylog.nodb" equals
            // "true" ignoring case, and then no DB logger is built even when DB is listed.
            if (TARGET_DB.equalsIgnoreCase(target) && !Boolean.getBoolean("oegw.activitylog.nodb")) {
              try {
                jdbcLogger = JdbcLoggerFactory.create(severity);
              } catch (Exception oops) {
                logger.severe("Error creating DB logger:\n" + oops.toString());
              }
            }
          }
        }
      }
    }
    // The new delegate is installed before the old one is shut down, so records logged meanwhile
    // go to the new one. JdbcLogger.shutdown blocks until its queue drains and its writer thread
    // ends.
    final JdbcLogger previous = sharedInstance.jdbcLogger;
    sharedInstance.jdbcLogger = jdbcLogger;
    if (previous != null) {
      previous.shutdown();
    }
  }

  private IUtilLogger iutilLogger = null;
  private JdbcLogger  jdbcLogger = null;

  @Override
  public boolean isEnabledFor(EventSeverity level) {
    // With no delegate registered this returns false.
    if (iutilLogger != null && iutilLogger.isEnabledFor(level)) {
      return true;
    }
    if (jdbcLogger != null && jdbcLogger.isEnabledFor(level)) {
      return true;
    }

    return false;
  }

  @Override
  public void log(ActivityLogRecord logRecord) {
    if (iutilLogger != null) {
      iutilLogger.log(logRecord);
    }
    if (jdbcLogger != null) {
      jdbcLogger.log(logRecord);
    }
  }

  @Override
  public int getNotProcessedCount() {
    // Only the JDBC delegate queues records; without it there is nothing pending, so the count is
    // 0.
    if (jdbcLogger != null) {
      return jdbcLogger.getNotProcessedCount();
    }

    return 0;
  }

  public boolean isFlushed() {
    if (jdbcLogger != null) {
      return jdbcLogger.isFlushed();
    }
    return true;
  }

  @Override
  public boolean flush(int workTime) {
    if (jdbcLogger != null) {
      return jdbcLogger.flush(workTime);
    }
    return true;
  }

  @Override
  public void shutdown() {
    // Delegate references are kept after shutdown, so a later log call reaches a shut-down
    // JdbcLogger, which throws IllegalStateException.
    if (iutilLogger != null) {
      iutilLogger.shutdown();
    }
    if (jdbcLogger != null) {
      jdbcLogger.shutdown();
    }
  }
}
