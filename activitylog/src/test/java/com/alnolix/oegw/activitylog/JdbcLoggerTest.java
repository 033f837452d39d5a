/*
 * Runs JdbcLogger against an in-memory H2 database whose activity_log table is created once from
 * the bean/activity_log.sql resource. The loggers queue records and write them separately; flush
 * waits up to a timeout, and shutdown is called before the rows are queried. The tests cover field
 * cutting and defaults, two loggers sharing one table, writing without flush while a writer is
 * alive, records left after the writer ends, and the message for each missing setting.
 */
package com.alnolix.oegw.activitylog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alnolix.oegw.activitylog.ActivityLogger.EventSeverity;
import com.alnolix.oegw.activitylog.ActivityLogger.EventStatus;
import com.alnolix.oegw.activitylog.bean.ActivityLogRecord;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class JdbcLoggerTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive when connections close, so the loggers
     * and this class's connection share one table.
     */
    private static final String URL = "jdbc:h2:mem:activitylog;DB_CLOSE_DELAY=-1";
    /**
     * Held for the whole class; it creates the table and runs every check query.
     */
    private static Connection connection;

    @BeforeClass
    public static void createTable() throws Exception {
        connection = DriverManager.getConnection(URL, "sa", "");
        try (InputStream in = JdbcLoggerTest.class.getResourceAsStream("bean/activity_log.sql");
             Statement st = connection.createStatement()) {
            // The whole script is run as one statement.
            st.execute(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @AfterClass
    public static void close() throws Exception {
        connection.close();
    }

    @Test
    public void recordsReachTheTableCutAndDefaulted() throws Exception {
        System.setProperty(ActivityLoggerFactory.SEVERITY_LEVEL, "INFO");
        // The padded, mixed-case list still selects the database target, as the rows checked below
        // show.
        System.setProperty(ActivityLoggerFactory.TARGETS, " log , DB ");
        System.setProperty(JdbcLoggerFactory.JDBC_DRIVER, "org.h2.Driver");
        System.setProperty(JdbcLoggerFactory.DB_URL, URL);
        System.setProperty(JdbcLoggerFactory.DB_USER, "sa");
        System.setProperty(JdbcLoggerFactory.DB_PASSWORD, "");
        System.setProperty(JdbcLoggerFactory.DB_NAME, "H2");
        System.setProperty(IUtilLoggerFactory.PATTERN, "%m");
        try {
            ActivityLogHelper.registerJdbcLogger();
            // Records logged from here on carry this session id into session_id.
            SessionHolder.setSessionId(42L);
            final StringBuilder activity = new StringBuilder();
            // Builds 63 characters, so the stored activity can be compared with its first
            // JdbcLogger.ACTIVITY_MAX_LENGTH characters.
            while (activity.length() < 60) {
                activity.append("activity ");
            }
            // A null source is stored as "Unknown", and the originator defaults to "N/A".
            ActivityLogHelper.log(EventSeverity.INFO, EventStatus.Success, null, activity.toString(), "first");
            // A whitespace message writes no row, and neither does the empty record below; only
            // three rows are expected.
            ActivityLogHelper.log(EventSeverity.WARNING, EventStatus.Success, "Src", "act", " ");
            ActivityLogHelper.log(EventSeverity.ERROR, EventStatus.Failed, "Src", "crash",
                    new IllegalStateException("boom"));
            // The record goes straight to the logger, bypassing the helper.
            ActivityLogHelper.getActivityLogger().log(new ActivityLogRecord());
            final ActivityLogRecord bare = new ActivityLogRecord();
            // 3000 characters are stored cut to MESSAGE_MAX_LENGTH; the unset fields take the
            // defaults checked below.
            bare.setLogMessage(new String(new char[3000]).replace('\0', 'x'));
            ActivityLogHelper.getActivityLogger().log(bare);

            // Waits up to ten seconds for the queue to be written.
            assertTrue(ActivityLogHelper.getActivityLogger().flush(10000));
            ActivityLogHelper.getActivityLogger().shutdown();

            try (Statement st = connection.createStatement();
                 ResultSet rs = st.executeQuery("SELECT * FROM activity_log ORDER BY id")) {
                assertTrue(rs.next());
                assertEquals("first", rs.getString("log_message"));
                assertEquals(activity.substring(0, JdbcLogger.ACTIVITY_MAX_LENGTH), rs.getString("activity"));
                assertEquals("Unknown", rs.getString("source_component"));
                assertEquals("N/A", rs.getString("event_originator"));
                assertEquals(42L, rs.getLong("session_id"));
                assertTrue(rs.next());
                assertEquals("ERROR", rs.getString("event_severity"));
                assertEquals("Failed", rs.getString("event_status"));
                // A logged exception is stored with this prefix followed by the exception text.
                assertTrue(rs.getString("log_message").startsWith(
                        "Unexpected exception: java.lang.IllegalStateException: boom"));
                assertTrue(rs.next());
                assertEquals(JdbcLogger.MESSAGE_MAX_LENGTH, rs.getString("log_message").length());
                assertEquals("INFO", rs.getString("event_severity"));
                assertEquals("Success", rs.getString("event_status"));
                assertEquals("Unknown", rs.getString("activity"));
                assertEquals("Unknown", rs.getString("event_originator_ip"));
                assertFalse(rs.getTimestamp("event_time") == null);
                assertFalse(rs.next());
            }
        } finally {
            SessionHolder.setSessionId(null);
            System.clearProperty(ActivityLoggerFactory.TARGETS);
            ActivityLogHelper.registerJdbcLogger();
        }
    }

    @Test
    public void twoLoggersOnOneTableKeepEveryRecord() throws Exception {
        // Two independent loggers on the same database and table.
        final JdbcLogger[] loggers = {
            JdbcLoggerFactory.create(EventSeverity.INFO, "org.h2.Driver", URL, "sa", "", "H2"),
            JdbcLoggerFactory.create(EventSeverity.INFO, "org.h2.Driver", URL, "sa", "", "H2"),
        };
        try {
            // Each writes in turn, so each takes ids after the other has written some.
            for (int round = 0; round < 2; round++) {
                for (JdbcLogger logger : loggers) {
                    for (int i = 0; i < 2; i++) {
                        final ActivityLogRecord record = new ActivityLogRecord();
                        record.setActivity("shared table");
                        record.setLogMessage("record " + round + i);
                        logger.log(record);
                    }
                    // Flushing after each logger's two records makes the loggers' writes
                    // alternate.
                    assertTrue(logger.flush(10000));
                }
            }
            loggers[0].shutdown();
            loggers[1].shutdown();
            try (Statement st = connection.createStatement();
                 ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM activity_log WHERE activity = 'shared table'")) {
                assertTrue(rs.next());
                // 2 rounds × 2 loggers × 2 records gives 8 rows.
                assertEquals(8, rs.getInt(1));
            }
        } finally {
            try (Statement st = connection.createStatement()) {
                // Deletes by activity, so rows left here do not change the other tests' counts.
                st.execute("DELETE FROM activity_log WHERE activity = 'shared table'");
            }
        }
    }

    /**
     * The loop alone sleeps 12 seconds, so the timeout leaves room for shutdown.
     */
    @Test(timeout = 30000)
    public void steadyRecordsAreWrittenWithinThePeriodAndShutdownOutlivesADeadWriter() throws Exception {
        final JdbcLogger logger = JdbcLoggerFactory.create(EventSeverity.INFO, "org.h2.Driver", URL, "sa", "", "H2");
        final String count = "SELECT COUNT(*) FROM activity_log WHERE activity = 'steady'";
        try (Statement st = connection.createStatement()) {
            for (int i = 0; i < 6; i++) {
                final ActivityLogRecord record = new ActivityLogRecord();
                record.setActivity("steady");
                record.setLogMessage("record " + i);
                logger.log(record);
                // No flush is called; the writer must store some of the records during these
                // sleeps.
                Thread.sleep(2000);
            }
            try (ResultSet rs = st.executeQuery(count)) {
                assertTrue(rs.next());
                assertTrue(rs.getInt(1) > 0);
            }

            // The writer ends on a null record; what is queued after it can not be written.
            logger.log(null);
            logger.flush(10000);
            final ActivityLogRecord late = new ActivityLogRecord();
            late.setLogMessage("late");
            logger.log(late);
            logger.shutdown();
            // Only the late record, queued after the null, is left unwritten.
            assertEquals(1, logger.getNotProcessedCount());
        } finally {
            try (Statement st = connection.createStatement()) {
                st.execute("DELETE FROM activity_log WHERE activity = 'steady'");
            }
        }
    }

    @Test
    public void missingSettingIsReportedByName() {
        // Each row leaves out one setting; the last column is the expected message.
        final String[][] cases = {
            {null, "u", "n", "p", "H2", "JDBC driver is not defined"},
            {"d", null, "n", "p", "H2", "Database url is not defined"},
            {"d", "u", null, "p", "H2", "Database user is not defined"},
            {"d", "u", "n", null, "H2", "Database password is not defined"},
            {"d", "u", "n", "p", null, "DB name is not defined"},
        };
        for (String[] c : cases) {
            try {
                JdbcLoggerFactory.create(EventSeverity.INFO, c[0], c[1], c[2], c[3], c[4]);
                fail("accepted " + c[5]);
            } catch (IllegalArgumentException expected) {
                assertEquals(c[5], expected.getMessage());
            }
        }
    }
}
