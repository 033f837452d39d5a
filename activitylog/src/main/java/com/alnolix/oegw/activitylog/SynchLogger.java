package com.alnolix.oegw.activitylog;

/**
 * The SynchLogger is a convinience class that is used as a base class for
 * synchronous loggers
 *
 */
public abstract class SynchLogger extends AbstractLogger {

    /**
     * Create a SynchLogger by using the given severity
     *
     * @param severity the severity
     */
    public SynchLogger(ActivityLogger.EventSeverity severity) throws
            IllegalArgumentException {
        super(severity);
    }

    /**
     * Know if all the log records have been effectively flushed
     *
     * @return true if there is no longer any record to log
     */
    @Override
    public final boolean isFlushed() {
        // These methods are final and return constants. A synchronous logger never reports pending
        // records, and flush returns true at once without using workTime.
        return true;
    }

    /**
     * Know how many log records have not already been logged
     *
     * @return the number of records to log
     */
    @Override
    public final int getNotProcessedCount() {
        return 0;
    }

    /**
     * Flush all log records
     *
     * @param workTime The maximum time to wait
     * @return true if flush has completed, false if it was stopped due to
     *         timeout
     */
    @Override
    public final boolean flush(int workTime) {
        return true;
    }
}
