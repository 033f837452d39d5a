package com.alnolix.oegw.examples;

import com.alnolix.oegw.activitylog.ActivityLogHelper;
import com.alnolix.oegw.msg.MessageHelper;
import com.alnolix.oegw.msg.NotificationService;
import com.alnolix.oegw.msg.data.TerminalHandler;
import com.alnolix.oegw.msg.message.TerminalChangeStatusMessage;
import com.alnolix.oegw.msg.message.TerminalInitializationMessage;

import java.util.Properties;

/**
 * Does the host's part: starts the notification service on the embedded broker, emits one
 * message of each kind and stops it. Register the IUtil activity logger with the system
 * properties to see the messages sent.
 */
public class NotificationExample {

    public static void main(String[] args) throws Exception {
        ActivityLogHelper.registerIUtilLogger();

        final Properties properties = new Properties();
        properties.setProperty("notification.BrokerConfigURI", "broker");
        final NotificationService service = new NotificationService();
        service.initialiseImpl(properties);
        service.startImpl();

        final TerminalHandler terminal = new TerminalHandler();
        terminal.setItid("T-0001");
        terminal.setSerial("123-456-789");
        terminal.setStatus("active");
        MessageHelper.getEmitter().emit(new TerminalInitializationMessage("ops", terminal));
        terminal.setStatus("blocked");
        MessageHelper.getEmitter().emit(new TerminalChangeStatusMessage("ops", terminal));

        service.stopImpl();
    }
}
