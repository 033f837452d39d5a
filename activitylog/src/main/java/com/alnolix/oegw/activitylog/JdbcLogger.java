package com.alnolix.oegw.activitylog;

import com.alnolix.oegw.activitylog.bean.ActivityLogQueryParams;
import com.alnolix.oegw.activitylog.bean.ActivityLogRecord;
import com.alnolix.util.OegwDateUtils;
import com.alnolix.util.logging.Logger;

import java.util.LinkedList;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;

/**
 * JDBC-based Activity Logger.
 *
 * Posts the activity logs to the database through Hibernate in batches
 * written by a separate thread.
 */
public class JdbcLogger extends AbstractLogger implements Runnable {

  /** An activity field maximum length. */
  public static final int ACTIVITY_MAX_LENGTH   = 50;
  
  /** An severity field maximum length. */
  public static final int SEVERITY_MAX_LENGTH   = 10;
  
  /** An status field maximum length. */
  public static final int STATUS_MAX_LENGTH   = 10;
  
  /** An originator field maximum length. */
  public static final int ORIGINATOR_MAX_LENGTH = 100;
  
  /** An originator Ip field maximum length. */
  public static final int ORIGINATOR_IP_MAX_LENGTH = 255;

  /** An source component field maximum length. */
  public static final int SOURCE_COMP_MAX_LENGTH = 50;

  /** A message field maximum length. */
  public static final int MESSAGE_MAX_LENGTH    = 2048;

  /** Number of records updated in a single access to the DB. */
  private static final int BATCH_UPDATE_SIZE = 100;

  /** A list containing the log requests info. */
  private List<ActivityLogRecord> logRequestList = new LinkedList<ActivityLogRecord>();

  /** Logger. */
  private Logger logger = Logger.getLogger(JdbcLogger.class.getName());

  /** Hibernate session factory. */
  private SessionFactory hibernateSessionFactory;

  /** Shut down state.. */
  private boolean isShutdown = false;

  /** The thread writing the list to DB. */
  private Thread dbWriteLogThread;
  /** Thread sync. */
  private volatile boolean keepExecuting;

  /** Flush was forced. */
  private volatile boolean forceFlush;

  /** Number of failed attempts to write to the DB after which an error is reported. */
  private static final int DB_LOGGING_OFF_THRESHOLD = 10;

  /**
   * Custom constructor that creates the writer thread; it is started by {@link #launchLog()}.
   * @param hibernateSessionFactory hibernate session factory
   * @exception IllegalArgumentException if severity or hibernateSessionFactory is not defined
   */
  public JdbcLogger(final EventSeverity severity,
      final SessionFactory hibernateSessionFactory) throws IllegalArgumentException {
    super(severity);

    if (hibernateSessionFactory == null) {
      throw new IllegalArgumentException("Hibernate sessionFactory is not defined");
    }
    this.hibernateSessionFactory = hibernateSessionFactory;
    // Set before the thread starts so run() enters its loop. Clearing it later ends the thread.
    keepExecuting = true;

    // Create the thread writing to DB
    dbWriteLogThread = new Thread(this, "ActivityLog.JdbcLogger.dbWriteThread");
    // usually thread should not prevent the task from terminating.
    dbWriteLogThread.setDaemon(true);
  }

  /**
   * Starts the logging thread.
   * @return the logger instance with unlocked thread.
   */
  public JdbcLogger launchLog() {
    // Call once, because starting the same Thread again throws IllegalThreadStateException. Until
    // then, records queue without being written.
    dbWriteLogThread.start();
    return this;
  }

  /**
   * Saves an accepted request to the final queue to flush to DB.
   *
   * @param logRecord ActivityLogRecord that contain info for DB record creation.
   * @throws IllegalStateException if a logger is being shut down or shut down
   */
  public void log(final ActivityLogRecord logRecord) throws IllegalStateException {
    // Records are still accepted while shutdown() is flushing. They are refused once shutdown has
    // cleared keepExecuting.
    if (!keepExecuting) {
      throw new IllegalStateException("ActivityLogger is being shut down");
    }
    if (isShutdown) {
      throw new IllegalStateException("ActivityLogger is shut down");
    }

    synchronized (logRequestList) {
      logRequestList.add(logRecord);
      // Wakes the writer, which proceeds only once 100 records are queued, a flush is forced, or
      // its wait times out.
      logRequestList.notify();
    }
  }

  public ActivityLogRecord[] queryLogs(final ActivityLogQueryParams params) {
    throw new UnsupportedOperationException("queryLogs");
  }

  public ActivityLogRecord[] queryLogs(final ActivityLogQueryParams params, ActivityLogSortField[] sortFields) {
    throw new UnsupportedOperationException("queryLogs");
  }

  @Override
  public boolean isFlushed() {
    // Counts only queued records. A batch already taken by the writer but not yet committed no
    // longer counts.
    return getNotProcessedCount() == 0;
  }

  /**
   * The number of records in the queue asynchronously added for logging that
   * were not processed yet.
   * <p>
   * Note, this is not a synchronous method and the result is obtained in the main
   * thread without waiting for a log thread, so it is recommended to use {@link #flush}
   * method for a more precise check.
   * @see #isFlushed()
   * @see #flush(int)
   *
   * @return a count of not-processed log records.
   */
  @Override
  public int getNotProcessedCount() {
    synchronized (logRequestList) {
      return logRequestList.size();
    }
  }

  /**
   * Fires a {@code #flush()} event awakening
   * the thread in the middle of sleep.
   */
  private void fireFlushEvent() {
    // Set before notifying so the woken writer sees it in its wait-loop condition.
    forceFlush = true;
    synchronized (logRequestList) {
      logRequestList.notify();
    }
  }

  /**
   * Waits for the writer thread to process all the queued logging requests,
   * forcing it to flush once a second.
   * It is recommended to use this method on an {@link #shutdown()} to prevent
   * an unnecessary loss of information.
   *
   * @param workTime max permitted working time in milliseconds.
   * A negative value means waiting forever - until no more unprocessed records left, while the
   * writer thread runs
   * @return {@code true} if the requests were processed. {@code false} if timeOut happened or the
   * writer thread is not running
   */
  @Override
  public boolean flush(int workTime) {
    final long startTime = System.currentTimeMillis();
    // Example: with workTime 2500, the queue is checked at about 0, 1 and 2 seconds, and the call
    // returns after about 3 seconds with the 2-second result. With workTime 0, it still checks
    // once and sleeps one second.
    long plannedFinishTime = startTime + workTime;

    if (workTime < 0) {
      // A negative value means no deadline, so the loop runs until the queue is empty.
      plannedFinishTime = Long.MAX_VALUE;
    }

    boolean isFlushed;
    do {
      isFlushed = isFlushed();
      if (isFlushed) {
        return isFlushed;
      }
      fireFlushEvent();

      try {
        // The writer is forced again every second while records remain, since it resets forceFlush
        // after each batch.
        Thread.sleep(SECOND);
      } catch (InterruptedException oops) {
        continue;
      }
    } while (System.currentTimeMillis() < plannedFinishTime && dbWriteLogThread != null
        && dbWriteLogThread.isAlive());

    return isFlushed;
  }

  /**
   * Performs the logger shutdown, releasing all the allocated resources and flushing all the
   * registered logs.
   * If the ActivityLogger is already shut down the call is ignored
   * (does nothing).
   * <P>
   * A shutdown of logger can't be undone.
   */
  public void shutdown() {
    if (!isShutdown) {
      try {
        // This ends even when the database is down, because failed batches are discarded rather
        // than put back in the queue, and when the writer thread is not running.
        flush(-1);
      } finally {
        // If the logger is flushed we can now signal to dbLog thread
        // to terminate the activity and wait it to complete
        keepExecuting = false;
        // With keepExecuting cleared, this wakes the writer so it finishes its current pass and
        // leaves the loop.
        fireFlushEvent();
        while (dbWriteLogThread.isAlive()) {
          try {
            // Retried on interrupt until the writer has really ended, so the session factory is
            // not closed while the writer is using it.
            dbWriteLogThread.join();
          } catch (InterruptedException oops) {
            continue;
          }
        }
        dbWriteLogThread = null;

        if (hibernateSessionFactory != null) {
          try {
            // If closing fails, the factory reference is kept, but the logger is still marked shut
            // down.
            hibernateSessionFactory.close();
            hibernateSessionFactory = null;
          } catch (HibernateException oops) {
            // no more code for the log therefore ignoring
          }
        }

        isShutdown = true;
      }
    }
  }

  /**
   * Checks the log record for the parameter validity and fixes values
   *
   * @param logRecord to check and fix
   * @return true if the record can be logged to database. (checks message contents)
   */
  private boolean validateAndFixLogRecord(final ActivityLogRecord logRecord) {
    final String UNKNOWN = "Unknown";

    // A blank message means the record is skipped, not saved.
    final boolean emptyMessage = (logRecord.getLogMessage() == null ||
        logRecord.getLogMessage().trim().length() == 0);
    if (emptyMessage) {
      return false;
    }

    // Fields are cut to the column lengths. For example, a 3000-character message keeps its first
    // 2048 characters. Missing text fields become Unknown.
    if (logRecord.getLogMessage().length() > MESSAGE_MAX_LENGTH) {
      logRecord.setLogMessage(logRecord.getLogMessage().substring(0, MESSAGE_MAX_LENGTH));
    }

    if (logRecord.getEventOriginator() == null) {
      logRecord.setEventOriginator(UNKNOWN);
    } else if (logRecord.getEventOriginator().length() > ORIGINATOR_MAX_LENGTH) {
      logRecord.setEventOriginator(logRecord.getEventOriginator().substring(0, ORIGINATOR_MAX_LENGTH));
    }
    
    if (logRecord.getEventOriginatorIp() == null) {
      logRecord.setEventOriginatorIp(UNKNOWN);
    } else if (logRecord.getEventOriginatorIp().length() > ORIGINATOR_IP_MAX_LENGTH) {
      logRecord.setEventOriginatorIp(logRecord.getEventOriginatorIp().substring(0, ORIGINATOR_IP_MAX_LENGTH));
    }
    
    if (logRecord.getSourceComponent() == null) {
      logRecord.setSourceComponent(UNKNOWN);
    } else if (logRecord.getSourceComponent().length() > SOURCE_COMP_MAX_LENGTH) {
      logRecord.setSourceComponent(logRecord.getSourceComponent().substring(0, SOURCE_COMP_MAX_LENGTH));
    }

    if (logRecord.getEventSeverity() == null) {
      // Missing severity and status get the interface defaults, INFO and Success.
      logRecord.setEventSeverity(DEFAULT_SEVERITY);
    } else if (logRecord.getEventSeverity().length() > SEVERITY_MAX_LENGTH) {
      logRecord.setEventSeverity(logRecord.getEventSeverity().substring(0, SEVERITY_MAX_LENGTH));
    }


    if (logRecord.getEventStatus() == null) {
      logRecord.setEventStatus(DEFAULT_STATUS);
    } else if (logRecord.getEventStatus().length() > STATUS_MAX_LENGTH) {
      logRecord.setEventStatus(logRecord.getEventStatus().substring(0, STATUS_MAX_LENGTH));
    }

    if (logRecord.getActivity() == null) {
      logRecord.setActivity(UNKNOWN);
    } else if (logRecord.getActivity().length() > ACTIVITY_MAX_LENGTH) {
      logRecord.setActivity(logRecord.getActivity().substring(0, ACTIVITY_MAX_LENGTH));
    }

    if (logRecord.getEventTime() == null) {
      // A missing time is filled in at write time, not at log time.
      logRecord.setEventTime(OegwDateUtils.getCurrentTimeGMT());
    }

    return true;
  }

  /**
   * Silently rollbacks the transaction - if not null.
   * @param transaction transaction to rollback or null
   */
  private void rollbackQuietly(Transaction transaction) {
    try {
      if (transaction != null) {
        transaction.rollback();
      }
    } catch(Exception ignored) {}
  }

  /**
   * Silently closes a db session.
   * @param session session to close
   */
  private void closeQuietly(Session session) {
    try {
      if (session != null) {
        session.clear();
        session.close();
      }
    } catch(Exception ignored) {}
  }

  // Number of failed attempts to write to the database
  private int invalidDbAttempts = 0;

  /** Whether the number of failed DB attempts is still below the threshold.
   * @see #DB_LOGGING_OFF_THRESHOLD
   * @return {@code true} if fewer than {@link #DB_LOGGING_OFF_THRESHOLD} attempts failed
   */
  private boolean isDbLoggingOn() {
    // The counter only grows, so from the tenth failure on every failure is reported. Writes are
    // still attempted.
    return invalidDbAttempts < DB_LOGGING_OFF_THRESHOLD;
  }

  /** A number of milliseconds in a second. */
  private static final int SECOND = 1000;

  /**
   * The maximum time the writer thread waits for more records
   * before writing the gathered ones.
   */
  private static final int FLUSH_PERIOD = 10 * SECOND;

  /** {@inheritDoc} */
  @Override
  public void run() {
    while (keepExecuting) {
      List<ActivityLogRecord> batchUpdateList = new LinkedList<ActivityLogRecord>();

      synchronized (logRequestList) {
        // we need to gather log requests for the batch update
        // Gathers until 100 records are queued, a flush is forced, or the gathering has lasted
        // nearly the full period.
        final long time = System.currentTimeMillis();
        while (logRequestList.size() < BATCH_UPDATE_SIZE && !forceFlush) {
          try {
            logRequestList.wait(Math.max(1, time + FLUSH_PERIOD - System.currentTimeMillis()));
          } catch (InterruptedException oops) {
          }
          // A gathering of at least 9000 ms (10 s minus 1 s tolerance) counts as timed out. A
          // notify from log() does not restart the timing, so each wait only takes what is left.
          if (System.currentTimeMillis() - time >= FLUSH_PERIOD - SECOND) {
            // if the wait took a full permitted period we should flush anyway
            break;
          }
        }

        // At most 100 records go into each batch. Leftovers stay queued, and when 100 or more
        // remain, the next wait is skipped.
        for (int i = 0; i < BATCH_UPDATE_SIZE && !logRequestList.isEmpty(); i++) {
          batchUpdateList.add(logRequestList.remove(0));
        }
        // Cleared under the lock after taking the batch. flush() sets it again while records
        // remain.
        forceFlush = false;
      }

      // And finally - write the data to the DB
      if (!batchUpdateList.isEmpty()) {
        // Written outside the lock so log() callers are not blocked during database I/O.
        writeToDatabase(batchUpdateList);
      }
    }
  }


  /**
   * Writes the records to database.
   * @param batchUpdateList records to write
   */
  private void writeToDatabase(List<ActivityLogRecord> batchUpdateList) {
    Session hibernateSession = null;
    Transaction tx = null;

    try {
      hibernateSession = hibernateSessionFactory.openSession();
      hibernateSession.clear();

      tx = hibernateSession.beginTransaction();

      for (ActivityLogRecord logRecord : batchUpdateList) {
        // Validation changes the records in place and skips those with blank messages.
        if (validateAndFixLogRecord(logRecord)) {
          hibernateSession.save(logRecord);
        }
      }

      hibernateSession.flush();
      tx.commit();
    } catch(HibernateException oops) {
      synchronized(this) {
        invalidDbAttempts++;
      }
      // A failed batch is rolled back and dropped, not returned to the queue.
      rollbackQuietly(tx);
      if (!isDbLoggingOn()) {
        logger.severe(new StringBuilder()
        .append(DB_LOGGING_OFF_THRESHOLD)
        .append(" invalid attempt(s) to write to the database.\n")
        .append("(Last error: ")
        .append(oops.toString())
        .append(")\n")
        .append("Check the database").toString());
      }
    } finally {
      closeQuietly(hibernateSession);
    }
  }
}
