/*
 * Sends event messages as JMS text messages to a queue named by the broker. initialize opens a
 * connection, a non-transacted session and a producer, and keeps them in fields that emit uses and
 * close releases. emit skips null messages and those the broker disables, then renders each
 * message to XML and sends it. If a send fails, emit closes its resources, asks the broker to
 * reset the emitter and resubmits the message through MessageHelper. initialize must run first,
 * otherwise emit logs an error and sends nothing.
 */
package com.alnolix.oegw.msg.jms;

import com.alnolix.oegw.activitylog.ActivityLogHelper;
import com.alnolix.oegw.activitylog.ActivityLogger.EventSeverity;
import com.alnolix.oegw.activitylog.ActivityLogger.EventStatus;
import com.alnolix.oegw.msg.MessageHelper;
import com.alnolix.oegw.msg.message.EventMessage;

import java.util.concurrent.Callable;

import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;

public class QueueMessageEmitter extends MessageEmitter {
    private QueueConnection connection = null;
    private QueueSession session = null;
    private MessageProducer producer = null;
    private MessageBroker broker = null;


    @Override
    public void initialize(ConnectionFactory cf, MessageBroker broker) throws Exception {
        if(ActivityLogHelper.isEnabledFor(EventSeverity.INFO)) {
            ActivityLogHelper.log(EventSeverity.INFO, EventStatus.Success, "[Msg]", "QueueMessageEmitter", "Initializing QueueMessageEmitter ...");
        }
        try {
            this.broker = broker;
            // The cast requires the factory to produce a QueueConnection.
            connection = (QueueConnection) cf.createConnection();
            // false makes the session non-transacted, so each send takes effect at once with no
            // commit.
            session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);

            Queue queueDestination = session.createQueue(this.broker.getDestinationName());

			// Create producer
            producer = session.createProducer(queueDestination);
        } catch (JMSException e) {
            // Releases whatever was opened before the failure, then rethrows so the caller still
            // sees it.
            close();
            throw e;
        }
    }

    @Override
    public synchronized void emit(final EventMessage message) {
        if(message == null ) {
            if(ActivityLogHelper.isEnabledFor(EventSeverity.WARNING)) {
                ActivityLogHelper.log(EventSeverity.WARNING, EventStatus.Success, "[Msg]", "QueueMessageEmitter", "HornetqMessageEmitter was requested to send a null message. Nothing sent.");
            }
            // Prints the current stack to standard error to show which caller passed null.
            Thread.dumpStack();
            return ;
        }

        if ( this.broker.eventDisabled(message) ) {
            return;
        }
        // All three fields are null before initialize and after close.
        if (producer != null && connection != null && session != null ) {
            try {
                TextMessage msg = session.createTextMessage();
                msg.setText(message.generateMessage());
                producer.send(msg);
                if(ActivityLogHelper.isEnabledFor(EventSeverity.INFO)) {
                    ActivityLogHelper.log(EventSeverity.INFO, EventStatus.Success, "[Msg]", "QueueMessageEmitter", "Sent message : " + message.generateMessage());
                }
            } catch (Exception e) {
                if(ActivityLogHelper.isEnabledFor(EventSeverity.WARNING)) {
                    ActivityLogHelper.log(EventSeverity.WARNING, EventStatus.Success, "[Msg]", "QueueMessageEmitter", "Could not emit message : " + message.toString());
                }
                // Cleaning broker to emitter
                close();
                this.broker.resetEmitter();
                // redo the message
                MessageHelper.submit(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        MessageHelper.getEmitter().emit(message);
                        return null;
                    }
                });
            }
        } else {
            if(ActivityLogHelper.isEnabledFor(EventSeverity.ERROR)) {
                ActivityLogHelper.log(EventSeverity.ERROR, EventStatus.Failed, "[Msg]", "QueueMessageEmitter", "Local broker not started - Producer is null.");
            }
            Thread.dumpStack();
        }
    }

    @Override
    public void close() {
        // Closes the producer, then the session, then the connection. Each JMSException is ignored
        // so the later resources still close, and each field is nulled so repeated calls do
        // nothing.
        if (producer != null) {
            try {
                producer.close();
            } catch (JMSException ignore) {}
        }
        producer = null;
        if (session != null) {
            try {
                session.close();
            } catch (JMSException ignore) {}
        }
        session = null;
        if (connection != null) {
            try {
                connection.close();
            } catch (JMSException ignore) {}
        }
        connection = null;
    }

    @Override
    public void finalize() {
        close();
    }
}
