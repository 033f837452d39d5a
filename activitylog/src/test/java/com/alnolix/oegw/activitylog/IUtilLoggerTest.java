/*
 * Checks the logger that ActivityLogHelper.registerIUtilLogger installs by catching the
 * java.util.logging records it publishes under ActivityLogger's class name. setUp attaches a
 * collecting handler and sets the LOG target and a message pattern. Each test then sets the
 * severity level property and registers again, because the tests rely on registration reading the
 * properties at that moment. tearDown detaches the handler, clears the properties and registers
 * once more, so the helper's logger is rebuilt from the cleared settings.
 */
package com.alnolix.oegw.activitylog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alnolix.oegw.activitylog.ActivityLogger.EventSeverity;
import com.alnolix.oegw.activitylog.ActivityLogger.EventStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class IUtilLoggerTest {

    /**
     * Records the helper's logger writes reach this logger, so the handler attached to it sees
     * them.
     */
    private final Logger julLogger = Logger.getLogger(ActivityLogger.class.getName());
    /**
     * An instance field, and JUnit makes a fresh instance for each test, so each test starts with
     * an empty list in publish order.
     */
    private final List<LogRecord> records = new ArrayList<LogRecord>();
    /**
     * Only collects records; nothing is buffered, so flush and close have nothing to do.
     */
    private final Handler handler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            records.add(record);
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    @Before
    public void setUp() {
        julLogger.addHandler(handler);
        System.setProperty(ActivityLoggerFactory.TARGETS, "LOG");
        // With this pattern, severity INFO, component Src, activity start and message hello give
        // "[INFO] Src start: hello".
        System.setProperty(IUtilLoggerFactory.PATTERN, "[%v] %c %a: %m");
    }

    @After
    public void tearDown() {
        julLogger.removeHandler(handler);
        System.clearProperty(ActivityLoggerFactory.SEVERITY_LEVEL);
        System.clearProperty(ActivityLoggerFactory.TARGETS);
        System.clearProperty(IUtilLoggerFactory.PATTERN);
        // Rebuilds the helper's logger from the now-cleared properties.
        ActivityLogHelper.registerIUtilLogger();
    }

    @Test
    public void writesRecordsAtOrAboveTheLevelInThePattern() {
        System.setProperty(ActivityLoggerFactory.SEVERITY_LEVEL, "INFO");
        // Registers after the property is set, so the INFO threshold is used.
        ActivityLogHelper.registerIUtilLogger();

        // DEBUG is below INFO, so this call produces no record.
        ActivityLogHelper.log(EventSeverity.DEBUG, EventStatus.Success, "Src", "act", "hidden");
        ActivityLogHelper.log(EventSeverity.INFO, EventStatus.Success, "Src", "start", "hello");
        ActivityLogHelper.log(EventSeverity.ERROR, EventStatus.Failed, "Src", "stop", "broken");
        // A message of only whitespace produces no record, which is why two records are expected,
        // not three.
        ActivityLogHelper.log(EventSeverity.ERROR, EventStatus.Failed, "Src", "stop", "  ");

        assertEquals(2, records.size());
        assertEquals("[INFO] Src start: hello", records.get(0).getMessage());
        assertEquals(Level.INFO, records.get(0).getLevel());
        assertEquals("[ERROR] Src stop: broken", records.get(1).getMessage());
        // ERROR is published at the SEVERE level, INFO at INFO.
        assertEquals(Level.SEVERE, records.get(1).getLevel());
    }

    @Test
    public void warnIsAnAliasAndSetsTheThreshold() {
        // Lower-case "warn" is accepted here as the WARNING threshold.
        System.setProperty(ActivityLoggerFactory.SEVERITY_LEVEL, "warn");
        ActivityLogHelper.registerIUtilLogger();

        assertFalse(ActivityLogHelper.isEnabledFor(EventSeverity.INFO));
        assertTrue(ActivityLogHelper.isEnabledFor(EventSeverity.WARNING));
        assertTrue(ActivityLogHelper.isEnabledFor(EventSeverity.ERROR));
        ActivityLogHelper.log(EventSeverity.WARNING, EventStatus.Failed, "Src", "act", "careful");
        assertEquals(Level.WARNING, records.get(0).getLevel());
    }

    @Test
    public void invalidLevelOrPatternLeavesNoLogger() {
        System.setProperty(ActivityLoggerFactory.SEVERITY_LEVEL, "INFO");
        ActivityLogHelper.registerIUtilLogger();
        assertTrue(ActivityLogHelper.isEnabledFor(EventSeverity.INFO));

        System.setProperty(ActivityLoggerFactory.SEVERITY_LEVEL, "info");
        ActivityLogHelper.registerIUtilLogger();
        // Lower-case "info" is refused, and the helper is left with no enabled logger, so even
        // ERROR reports disabled.
        assertFalse(ActivityLogHelper.isEnabledFor(EventSeverity.ERROR));

        System.setProperty(ActivityLoggerFactory.SEVERITY_LEVEL, "INFO");
        // An unknown pattern entry also leaves no logger; the ERROR record logged below is lost.
        System.setProperty(IUtilLoggerFactory.PATTERN, "%x");
        ActivityLogHelper.registerIUtilLogger();
        assertFalse(ActivityLogHelper.isEnabledFor(EventSeverity.ERROR));
        ActivityLogHelper.log(EventSeverity.ERROR, EventStatus.Failed, "Src", "act", "lost");
        assertTrue(records.stream().noneMatch(r -> "lost".equals(r.getMessage())));
    }

    @Test
    public void patternFormatTokensEscapesAndErrors() {
        // Maps %o, %i, %s, %t, %v, %c, %a and %m to the eight arguments in order; %n gives the
        // line separator; %% gives one percent sign; the trailing lone % gives nothing, so "%%d%"
        // ends as "%d".
        final PatternFormat format = new PatternFormat("%o@%i #%s %t/%v %c.%a=%m%n100%% %%d%");
        final String text = format.format("ops", "10.0.0.1", 7L, "Success", "INFO", "Comp", "act", "msg");
        assertEquals("ops@10.0.0.1 #7 Success/INFO Comp.act=msg" + System.getProperty("line.separator")
                + "100% %d", text);
        // With every argument null, %d still expands to a date text in GMT.
        assertTrue(new PatternFormat("%d").format(null, null, null, null, null, null, null, null)
                .contains(" GMT "));
        try {
            // Entries are case-sensitive: %D is refused when the pattern is built, with the entry
            // named in the message.
            new PatternFormat("abc %D");
            fail("upper-case entry accepted");
        } catch (IllegalArgumentException expected) {
            assertEquals("Invalid entry - %D", expected.getMessage());
        }
    }
}
