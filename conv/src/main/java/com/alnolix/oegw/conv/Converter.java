package com.alnolix.oegw.conv;

import com.alnolix.oegw.activitylog.ActivityLogHelper;

/**
 * Ends the converter's command-line tools.
 */
public class Converter
{
    /**
     * Shuts the activity logger down, so queued records are written, then exits.
     * @param exitCode the process exit code
     */
    public static void terminate(int exitCode)
    {
        ActivityLogHelper.getActivityLogger().shutdown();
        System.exit(exitCode);
    }
}
