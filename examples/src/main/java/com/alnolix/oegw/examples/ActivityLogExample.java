/*
 * Both logger registrations come before the first log call, and flush is called before shutdown.
 * The three records rise in severity, and the last one passes an exception where the others pass
 * message text.
 */
package com.alnolix.oegw.examples;

import com.alnolix.oegw.activitylog.ActivityLogHelper;
import com.alnolix.oegw.activitylog.ActivityLogger.EventSeverity;
import com.alnolix.oegw.activitylog.ActivityLogger.EventStatus;

/**
 * Registers the IUtil and JDBC activity loggers from the system properties, logs a few records
 * and shuts down.
 */
public class ActivityLogExample {

    public static void main(String[] args) {
        ActivityLogHelper.registerIUtilLogger();
        ActivityLogHelper.registerJdbcLogger();

        ActivityLogHelper.log(EventSeverity.INFO, EventStatus.Success, "[Example]", "start", "Example started");
        ActivityLogHelper.log(EventSeverity.WARNING, EventStatus.Failed, "[Example]", "check", "Disk almost full");
        ActivityLogHelper.log(EventSeverity.ERROR, EventStatus.Failed, "[Example]", "parse",
                new IllegalArgumentException("Bad input"));

        ActivityLogHelper.getActivityLogger().flush(10000);
        ActivityLogHelper.getActivityLogger().shutdown();
    }
}
