/*
 * Checks how the notification service switches its emitter through its lifecycle calls. After
 * initialiseImpl alone, messages go to a LocalMessageEmitter that keeps them in
 * LocalMessageEmitter_*.out files in the working directory. After startImpl or resumeImpl they go
 * to a JMS queue, with kept messages replayed ahead of new ones. Each test emits through the
 * static MessageHelper emitter, then drains the queue over an in-VM HornetQ connection and
 * compares the XML texts in arrival order.
 */
package com.alnolix.oegw.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alnolix.oegw.msg.data.TerminalHandler;
import com.alnolix.oegw.msg.jms.LocalMessageEmitter;
import com.alnolix.oegw.msg.jms.QueueMessageEmitter;
import com.alnolix.oegw.msg.message.TerminalChangeStatusMessage;
import com.alnolix.oegw.msg.message.TerminalInitializationMessage;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.hornetq.api.core.TransportConfiguration;
import org.hornetq.api.jms.HornetQJMSClient;
import org.hornetq.core.remoting.impl.invm.InVMConnectorFactory;
import org.junit.After;
import org.junit.Test;

public class NotificationServiceTest {

    private final NotificationService service = new NotificationService();

    /**
     * Base settings for every test; tests needing more add their own keys to the fresh Properties
     * returned here.
     */
    private static Properties properties() {
        final Properties properties = new Properties();
        properties.setProperty("notification.BrokerConfigURI", "broker");
        return properties;
    }

    private static TerminalHandler terminal() {
        final TerminalHandler terminal = new TerminalHandler();
        terminal.setItid("T-0001");
        terminal.setStatus("active");
        return terminal;
    }

    /**
     * Emits one message of each type for the same user, initialisation first, so a single call
     * fills two adjacent queue positions, e.g. indexes 0 and 1.
     */
    private static void emitBoth(String user) {
        MessageHelper.getEmitter().emit(new TerminalInitializationMessage(user, terminal()));
        MessageHelper.getEmitter().emit(new TerminalChangeStatusMessage(user, terminal()));
    }

    /** The texts on the queue, read until it stays empty for a second. */
    private static List<String> queue(String name) throws Exception {
        // The in-VM connector reaches a broker running inside this JVM, so it sees what the
        // started service sent without any network port.
        final Connection connection = HornetQJMSClient.createConnectionFactory(
                new TransportConfiguration(InVMConnectorFactory.class.getName())).createConnection();
        final List<String> texts = new ArrayList<String>();
        try {
            // Without start the consumer gets nothing, and every receive would just wait out its
            // timeout.
            connection.start();
            // Auto-acknowledge removes each message read, so a second call on the same queue would
            // not see them again.
            final Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            final MessageConsumer consumer = session.createConsumer(HornetQJMSClient.createQueue(name));
            TextMessage message;
            // Stops after one second with no message; the cast expects every message on the queue
            // to be a TextMessage.
            while ((message = (TextMessage) consumer.receive(1000)) != null) {
                texts.add(message.getText());
            }
        } finally {
            connection.close();
        }
        return texts;
    }

    private static String[] localFiles() {
        // Counts the files the local emitter left in the working directory, to tell whether kept
        // messages were replayed.
        return new File(".").list((dir, name) -> name.startsWith("LocalMessageEmitter_") && name.endsWith(".out"));
    }

    /**
     * Runs even when a test fails, so each service is stopped before the next test initialises its
     * own.
     */
    @After
    public void stop() throws Exception {
        service.stopImpl();
    }

    @Test
    public void startedServiceSendsMessagesToTheQueue() throws Exception {
        service.initialiseImpl(properties());
        service.startImpl();
        // Once started, the shared emitter must have been swapped from the local one to the queue
        // one.
        assertTrue(MessageHelper.getEmitter() instanceof QueueMessageEmitter);
        emitBoth("ops");
        final List<String> texts = queue("incendoQueue");
        assertEquals(2, texts.size());
        // Queue texts carry the XML declaration and a versioned Envelope whose Header names the
        // source and the action, the message class name.
        assertTrue(texts.get(0).startsWith("<?xml version=\"1.0\"?><Envelope version=\"1.0\"><Header version=\"1.0\">"
                + "<Source>IncendoOnline</Source><Action>TerminalInitializationMessage</Action>"));
        assertTrue(texts.get(0).contains("<User>ops</User>"));
        assertTrue(texts.get(0).endsWith("<Body version=\"1.0\"><Terminal version=\"1.0\"><itid>T-0001</itid>"
                + "<status>active</status></Terminal></Body></Envelope>"));
        assertTrue(texts.get(1).contains("<Action>TerminalChangeStatusMessage</Action>"));
    }

    @Test
    public void messagesKeptLocallyAreReplayedWhenTheBrokerStarts() throws Exception {
        service.initialiseImpl(properties());
        // Before startImpl the emitter is local; the reference is kept to check that it still
        // works after the swap.
        final LocalMessageEmitter local = (LocalMessageEmitter) MessageHelper.getEmitter();
        emitBoth("early");
        final String[] kept = localFiles();
        assertEquals(1, kept.length);
        // Two emitted messages give two lines, one per message, each an Envelope with no XML
        // declaration in front.
        assertEquals(2, Files.readAllLines(new File(kept[0]).toPath()).size());
        assertTrue(Files.readAllLines(new File(kept[0]).toPath()).get(0).startsWith("<Envelope"));

        service.startImpl();
        // Replaying on start leaves no kept file behind.
        assertEquals(0, localFiles().length);
        // A caller still holding the replayed local emitter reaches the queue too.
        local.emit(new TerminalInitializationMessage("late", terminal()));
        local.flush(MessageHelper.getEmitter());
        final List<String> texts = queue("incendoQueue");
        // Two replayed messages plus one late one; the early ones stay in front.
        assertEquals(3, texts.size());
        assertTrue(texts.get(0).contains("<User>early</User>"));
        assertTrue(texts.get(2).contains("<User>late</User>"));
    }

    @Test
    public void stoppedServiceKeepsMessagesUntilTheHostStartsItAgain() throws Exception {
        service.initialiseImpl(properties());
        service.startImpl();
        emitBoth("before");
        // Suspending swaps back to a local emitter, so the next two messages are kept in a file
        // instead of sent.
        service.suspendImpl();
        assertTrue(MessageHelper.getEmitter() instanceof LocalMessageEmitter);
        emitBoth("meanwhile");

        // Resuming is expected to follow a fresh initialiseImpl with the connection properties the
        // service stored.
        service.initialiseImpl(service.getConnectionProperties());
        service.resumeImpl();
        emitBoth("after");
        final List<String> texts = queue("incendoQueue");
        // Order traced: before at 0 and 1, meanwhile replayed at 2 and 3, after sent live at 4 and
        // 5.
        assertEquals(6, texts.size());
        assertTrue(texts.get(0).contains("<User>before</User>"));
        assertTrue(texts.get(2).contains("<User>meanwhile</User>"));
        assertTrue(texts.get(5).contains("<User>after</User>"));
        assertEquals(0, localFiles().length);
    }

    @Test
    public void anotherQueueNameStartsAndDelivers() throws Exception {
        final Properties properties = properties();
        // Only the destination name changes, so the queue is read under the new name.
        properties.setProperty("notification.messageEmitterDestinationName", "notifyQueue");
        service.initialiseImpl(properties);
        service.startImpl();
        emitBoth("ops");
        assertEquals(2, queue("notifyQueue").size());
    }

    @Test
    public void disabledEventTypeIsDropped() throws Exception {
        final Properties properties = properties();
        // Padding and upper case still count as disabling, while "no" leaves the type enabled.
        properties.setProperty("notification.eventDisable.TerminalChangeStatusMessage", " TRUE ");
        properties.setProperty("notification.eventDisable.TerminalInitializationMessage", "no");
        service.initialiseImpl(properties);
        service.startImpl();
        emitBoth("ops");
        final List<String> texts = queue("incendoQueue");
        assertEquals(1, texts.size());
        assertTrue(texts.get(0).contains("<Action>TerminalInitializationMessage</Action>"));
        assertFalse(texts.get(0).contains("TerminalChangeStatusMessage"));
    }
}
