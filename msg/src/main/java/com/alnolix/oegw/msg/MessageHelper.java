package com.alnolix.oegw.msg;

import com.alnolix.oegw.msg.jms.LocalMessageEmitter;
import com.alnolix.oegw.msg.jms.MessageBroker;
import com.alnolix.oegw.msg.jms.MessageEmitter;

import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
* 
* Class used to retrieve a MessageEmitter used to publish message. <br>
* Also contains an ExecutorService used to execute msg emission tasks
*/
public class MessageHelper{

	private static Object oSync = new Object();
	
	/** Singleton */ 
	private static MessageHelper instance = null;

	/** Executor for msg emission tasks */
    private ExecutorService executor;
    
	/** Broker used in process mode */
	private MessageBroker broker;
    
	/** Default Constructor */
	private MessageHelper(Properties properties) throws Exception{    	
		// An executor that is still running is carried over, so tasks submitted before a
		// re-initialise keep running and the pool is not duplicated.
		if(instance != null && !instance.executor.isTerminated()){
			executor = instance.executor;
		}else{
			// Three threads at most, so emission tasks beyond three wait in the pool's queue.
			executor = Executors.newFixedThreadPool(3);
		}
		// suspend-resume case (if process mode)
		if(instance != null && instance.broker != null){
			// The suspend-resume case: the previous broker is killed before a new one is built, so
			// only one broker exists at a time.
			instance.broker.kill();
			instance.broker = null;
		}			
		// The new broker is configured but not launched; launchBroker must follow. Null properties
		// mean no broker at all, and getEmitter then falls back to the local emitter.
		if(properties!=null){
			broker = new MessageBroker(properties);
		} 		
    }
    
	/** Creates the singleton instance
	 * @param properties broker configuration, or null for no broker
	 * @throws Exception
	 */
	public static void initialise(Properties properties)throws Exception {
		synchronized (oSync) {
			try{
				instance = new MessageHelper(properties);				
			}catch(Exception e){
				throw e;
			}
		}
    }
    
	/** Returns a singleton of the MessageHelper */
	private static MessageHelper getInstance() {
		synchronized (oSync) {
			if(instance == null){
				try {
					// Lazy creation passes null, so a helper created this way never has a broker.
					MessageHelper.initialise(null);
				} catch (Exception e) {
					//should never occur
				}
			}
			return instance;
		}
    }
    
	/** Submits a callable to the thread pool running the task */
    public static Future<Object> submit(Callable<Object> c) {
        return getInstance().executor.submit(c);
    }    

    // === MESSAGE EMITTER
	public static MessageEmitter getEmitter(){
		final MessageBroker broker = getBroker();
		return broker!=null?broker.getEmitter():LocalMessageEmitter.getInstance();
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	// Broker management //////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * @return the broker (Messaging in process mode)
	 */
	private static MessageBroker getBroker() {
		// The check keeps getEmitter from lazily creating a broker-less helper before initialise
		// has run.
		if(isInitialized())
			return getInstance().broker;
		else
			return null;
	}

	/**
	 * Kill the local broker
	 */
	public static void killBroker(){
		synchronized (oSync) {
			if(instance != null && instance.broker != null){
				try {
		        	instance.broker.kill();
				} finally {
		        	instance.broker = null;
				}
			}
		}
	}
	
	public static boolean isInitialized(){
		return instance != null;
	}
	
	public static void launchBroker() throws Exception{
		synchronized (oSync) {
			// Throws when the helper was initialised with null properties, or after killBroker has
			// cleared the broker.
			if(instance == null || instance.broker == null){
				throw new RuntimeException("Broker was not configured");
			} else {
				instance.broker.launch();
			}
		}
	}	
}
