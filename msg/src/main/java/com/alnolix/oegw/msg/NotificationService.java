/*
 * Lifecycle front for messaging: initialiseImpl builds the MessageHelper singleton from the given
 * properties, where null means no broker; startImpl and resumeImpl launch the broker, while
 * shutdownImpl, stopImpl and suspendImpl all kill it. The static isInitialized reports whether
 * MessageHelper was set up and logs an error when it was not.
 */
package com.alnolix.oegw.msg;

import com.alnolix.oegw.activitylog.ActivityLogHelper;
import com.alnolix.oegw.activitylog.ActivityLogger;

import java.util.Properties;

public class NotificationService {
	public static final String MSG_MODULE = "[Msg]";

	private Properties properties;
	
	public void initialiseImpl(Properties properties) {
		this.properties = properties; 
		
		try {
			MessageHelper.initialise(properties);
		} catch (Exception e) {
			// Checked failures are rethrown unchecked, carrying only the original message.
			throw new RuntimeException(e.getMessage());
		}
	}

	public void shutdownImpl() throws Exception {
		MessageHelper.killBroker();
	}

	/**
	 * Throws when no broker was configured, for example after initialiseImpl was given null
	 * properties.
	 */
	public void startImpl() throws Exception {
		MessageHelper.launchBroker();
	}

	public void stopImpl() throws Exception {
		this.shutdownImpl();
	}
	
	public void suspendImpl() throws Exception {
		this.shutdownImpl();
	}

	public void resumeImpl() throws Exception {
		this.startImpl();
	}
	
	public Properties getConnectionProperties(){
		return properties;
	}
		
	public static boolean isInitialized(){
		if(!MessageHelper.isInitialized()){
			if(ActivityLogHelper.isEnabledFor(ActivityLogger.EventSeverity.ERROR)){
				ActivityLogHelper.log(ActivityLogger.EventSeverity.ERROR, ActivityLogger.EventStatus.Failed, MSG_MODULE,
					"NotificationService", "NotificationService not started!");
			}
			return false;
		}else{
			return true;
		}
	}
}
