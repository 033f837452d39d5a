/*
 * Fallback emitter used when no queue emitter is available: it keeps each message in memory and
 * writes a line for it to a timestamped file in the working directory. flush replays the kept
 * messages into a real emitter, deletes the file and clears the singleton, so the next getInstance
 * starts a new buffer and file. After a flush, any emit call on the old instance is handed to the
 * MessageHelper thread pool, which looks up the current emitter again.
 */
package com.alnolix.oegw.msg.jms;

import com.alnolix.oegw.activitylog.ActivityLogHelper;
import com.alnolix.oegw.activitylog.ActivityLogger;
import com.alnolix.oegw.activitylog.ActivityLogger.EventSeverity;
import com.alnolix.oegw.activitylog.ActivityLogger.EventStatus;
import com.alnolix.oegw.msg.MessageHelper;
import com.alnolix.oegw.msg.NotificationService;
import com.alnolix.oegw.msg.message.EventMessage;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import javax.jms.ConnectionFactory;

public class LocalMessageEmitter extends MessageEmitter{
	/**
	 * volatile so that isInitialise can read it without taking the class lock.
	 */
	private static volatile LocalMessageEmitter instance = null;
	/**
	 * Set to null by flush; emit relies on that to forward messages instead of buffering them.
	 */
	private List<EventMessage> list = new ArrayList<EventMessage>();
	private File outputFile;
	private PrintWriter pw;
	
	private LocalMessageEmitter() {
		// Year, month, day, hour, minute, second and millisecond digits, so instances created at
		// different moments get different file names.
		final String strDate = String.format("%1$tY%1$tm%1$td%1$tH%1$tM%1$tS%1$tL", Calendar.getInstance());
	    outputFile = new File(LocalMessageEmitter.class.getSimpleName()+"_"+strDate+".out");
		try{
			outputFile.createNewFile();
			pw = new PrintWriter(outputFile);
			if(ActivityLogHelper.isEnabledFor(EventSeverity.ERROR)){
				ActivityLogHelper.log(ActivityLogger.EventSeverity.ERROR, ActivityLogger.EventStatus.Failed,
						NotificationService.MSG_MODULE, "LocalMessageEmitter", 
						"Unsent message will be logged into the file "+outputFile.getName()+", if standard emitter can not be reach until shutdown.");
			}
		}catch(Exception e){
			// Any failure to create or open the file makes construction, and so getInstance, fail
			// with an unchecked exception.
			throw new RuntimeException(e);
		}
	}
	
	public static boolean isInitialise(){
		return instance != null;
	}
	
	/**
	 * Synchronized, so concurrent callers share one instance and one file.
	 */
	public static synchronized LocalMessageEmitter getInstance(){
	    if(instance == null){
	        instance = new LocalMessageEmitter();
	    }
	    return instance;
	}
	
	/**
	 * No connection is needed, because messages stay in memory and in the file.
	 */
	@Override
	public void initialize(ConnectionFactory cf, MessageBroker messageBroker) throws Exception {

	}

	@Override
	public synchronized void emit(EventMessage message) {
		if(message==null){
			if(ActivityLogHelper.isEnabledFor(EventSeverity.WARNING)){
				ActivityLogHelper.log(EventSeverity.WARNING,
						EventStatus.Success, NotificationService.MSG_MODULE, "LocalMessageEmitter", 
						"LocalMessageEmitter was requested to send a null message. Nothing sent.");
			}
			Thread.dumpStack();
			return;
		}
		if(list == null){
			// Already replayed by flush: the message goes to the emitter that stands now.
			MessageHelper.submit(new Callable<Object>() {
				@Override
				public Object call() throws Exception {
					MessageHelper.getEmitter().emit(message);
					return null;
				}
			});
			return;
		}
		if(ActivityLogHelper.isEnabledFor(EventSeverity.WARNING)){
			ActivityLogHelper.log(EventSeverity.WARNING,
					ActivityLogger.EventStatus.Success, NotificationService.MSG_MODULE, "LocalMessageEmitter", 
					"Can not retrieve standard emitter - Use a LocalMessageEmitter.");
		}
		// Memorization
		list.add(message);
		// Save on file
		pw.println(message.generateMessage().substring(21));
		// Flushed after each message so the file holds every buffered message even if the process
		// stops before flush runs.
		pw.flush();
	}

	public synchronized void flush(MessageEmitter emitter) {
		// Synchronized with emit. A second flush finds nothing left to replay.
		if(list == null){
			return;
		}
		// Clearing the singleton first means any getInstance from here on builds a new emitter
		// with its own file.
		instance = null;

		// Emission of the saved notifications
		if(list!= null && list.size()>0){
			// Replayed on the calling thread, in the order the messages were buffered.
			for(EventMessage message: list){
				emitter.emit(message);
			}
			if(ActivityLogHelper.isEnabledFor(EventSeverity.ERROR)){
				ActivityLogHelper.log(ActivityLogger.EventSeverity.ERROR, ActivityLogger.EventStatus.Failed, 
					NotificationService.MSG_MODULE, "LocalMessageEmitter", 
					"Unsent messages have been re-submit to the standard emitter - File "+outputFile.getName()+" is deleted.");
			}
		}
		list = null;
		
		// deleting file
		pw.close();
		// The file is deleted only here, after the replay.
		outputFile.delete();
		
		pw = null;
		outputFile = null;

	}

	@Override
	public synchronized void close() {
		// Unlike flush, close keeps the buffer and leaves the file on disk; after a flush the
		// writer is null and nothing is done.
		if(pw != null){
			pw.flush();
			pw.close();
		}
	}

}
