/*
 * A java.util.logging FileHandler whose no-argument constructor relies on LogManager configuration
 * defaults.
 */
package com.alnolix.oegw.msg.jms;

import java.io.IOException;
import java.util.logging.FileHandler;

public class NotificationFileHandler extends FileHandler {

	public NotificationFileHandler() throws IOException, SecurityException {
		//Use default config (prop)
	}
}
