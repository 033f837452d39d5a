/*
 * Checks the message layer's rules without a running broker: how MessageBroker reads its settings,
 * the XML envelope EventMessage generates, and that NotificationFileHandler writes to the file the
 * logging configuration names.
 */
package com.alnolix.oegw.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alnolix.oegw.msg.jms.MessageBroker;
import com.alnolix.oegw.msg.jms.NotificationFileHandler;
import com.alnolix.oegw.msg.message.EventMessage;
import com.alnolix.oegw.msg.message.TerminalInitializationMessage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Properties;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;

import org.junit.Test;

public class MessageRulesTest {

    @Test
    public void brokerSettings() throws Exception {
        final Properties properties = new Properties();
        try {
            // Without a broker configuration URI the constructor must throw a RuntimeException
            // that names the key.
            new MessageBroker(properties);
            fail("accepted no broker configuration");
        } catch (RuntimeException expected) {
            assertEquals("Parameter notification.BrokerConfigURI is null", expected.getMessage());
        }
        properties.setProperty(MessageBroker.PROP_KEY_BROKER_CONFIG_URI, "broker");
        // Spaces around the number are accepted, while "30MB" below must fail with
        // NumberFormatException.
        properties.setProperty(MessageBroker.PROP_KEY_PAGING_MAX_SIZE, " 1024 ");
        // The disable key is the prefix followed by the event type. An event with a null type must
        // also count as disabled.
        properties.setProperty(MessageBroker.PROP_KEY_EVENT_DISABLE + "Audit", "true");
        final MessageBroker broker = new MessageBroker(properties);
        // No destination is set, so this is the name the broker falls back to.
        assertEquals("incendoQueue", broker.getDestinationName());
        assertTrue(broker.eventDisabled(new EventMessage("Audit")));
        assertTrue(broker.eventDisabled(new EventMessage(null)));
        assertFalse(broker.eventDisabled(new EventMessage("Login")));

        properties.setProperty(MessageBroker.PROP_KEY_PAGING_MAX_SIZE, "30MB");
        try {
            new MessageBroker(properties);
            fail("accepted a paging size that is no number");
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void envelope() {
        final EventMessage message = new EventMessage("Login<1>");
        message.setUserId("o'brien & \"co\"");
        // Expects <, > in the action and ', &, " in the user to come out as entities. With no body
        // set, the envelope closes right after the header.
        assertEquals("<?xml version=\"1.0\"?><Envelope version=\"1.0\"><Header version=\"1.0\"><Source>IncendoOnline</Source>"
                + "<Action>Login&lt;1&gt;</Action><MessageId>" + message.getMessageId() + "</MessageId><Timestamp>"
                + EventMessage.formatPreciseDate(message.getTimestamp()) + "</Timestamp>"
                + "<User>o&apos;brien &amp; &quot;co&quot;</User><ServerGroup>IncendoOnline</ServerGroup></Header>"
                + "</Envelope>", message.generateMessage());
        message.setBody("<x/>");
        assertTrue(message.generateMessage().endsWith("</Header><Body version=\"1.0\"><x/></Body></Envelope>"));
        // A message built with a null terminal must also have no Body element.
        assertTrue(new TerminalInitializationMessage("ops", null).generateMessage().endsWith("</Header></Envelope>"));

        final Calendar date = Calendar.getInstance(TimeZone.getTimeZone("GMT+05:30"));
        date.setTimeInMillis(0);
        // Sets both the calendar and the JVM default zone to +05:30, so epoch 0 must print as
        // 05:30 local time with that offset whichever zone the formatter takes. The default is
        // restored in the finally block.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        try {
            assertEquals("1970-01-01T05:30:00.000+05:30", EventMessage.formatPreciseDate(date));
        } finally {
            TimeZone.setDefault(null);
        }
    }

    @Test
    public void fileHandlerWritesToTheConfiguredFile() throws Exception {
        final File log = new File("notification-test.log");
        // Deletes any earlier output, so old content can't pass the check below.
        log.delete();
        // The handler reads its file pattern and formatter from LogManager properties keyed by its
        // class name. SimpleFormatter writes the level and message as "INFO: text".
        LogManager.getLogManager().readConfiguration(new ByteArrayInputStream((NotificationFileHandler.class.getName()
                + ".pattern=" + log.getAbsolutePath() + "\n" + NotificationFileHandler.class.getName()
                + ".formatter=java.util.logging.SimpleFormatter\n").getBytes()));
        try {
            final NotificationFileHandler handler = new NotificationFileHandler();
            handler.publish(new LogRecord(Level.INFO, "terminal T-0001 initialised"));
            handler.close();
        } finally {
            // Reloads the default logging configuration so later tests don't log to this file.
            LogManager.getLogManager().readConfiguration();
        }
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("INFO: terminal T-0001 initialised"));
    }
}
