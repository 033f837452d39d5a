/*
 * Runs an embedded HornetQ server for the notification queue and builds the emitter that publishes
 * to it. The constructor only reads settings. launch starts the server, and if the first start
 * does not find both the queue and a started bridge for it, it creates the queue and restarts
 * once; it then builds the emitter. getEmitter hands back a LocalMessageEmitter whenever no queue
 * emitter can be built. When a queue emitter is built, and again before kill closes it, messages
 * held locally are replayed into it. kill stops everything and resets state so that launch can run
 * again.
 */
package com.alnolix.oegw.msg.jms;

import com.alnolix.oegw.activitylog.ActivityLogHelper;
import com.alnolix.oegw.activitylog.ActivityLogger.EventSeverity;
import com.alnolix.oegw.activitylog.ActivityLogger.EventStatus;
import com.alnolix.oegw.msg.NotificationService;
import com.alnolix.oegw.msg.message.EventMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.management.MBeanServerInvocationHandler;

import org.hornetq.api.core.SimpleString;
import org.hornetq.api.core.TransportConfiguration;
import org.hornetq.api.core.client.ClientSession;
import org.hornetq.api.core.client.ClientSession.QueueQuery;
import org.hornetq.api.core.client.ClientSessionFactory;
import org.hornetq.api.core.client.HornetQClient;
import org.hornetq.api.core.management.BridgeControl;
import org.hornetq.api.core.management.ObjectNameBuilder;
import org.hornetq.api.jms.HornetQJMSClient;
import org.hornetq.core.config.BridgeConfiguration;
import org.hornetq.core.config.impl.FileConfiguration;
import org.hornetq.core.remoting.impl.invm.InVMConnectorFactory;
import org.hornetq.core.server.HornetQServer;
import org.hornetq.core.server.HornetQServers;
import org.hornetq.core.settings.impl.AddressSettings;
import org.hornetq.jms.client.HornetQConnectionFactory;
import org.hornetq.jms.server.JMSServerManager;
import org.hornetq.jms.server.impl.JMSServerManagerImpl;

/**
 * 
 * The class MessageBroker that runs an embedded HornetQ broker for the notification queue
 * and creates the MessageEmitter publishing to it.
 * 
 */
public final class MessageBroker{
	/**
	 * Keys read from the configuration; the event-disable key is a prefix that is followed by the
	 * event type to switch off.
	 */
	public static final String PROP_KEY_BROKER_CONFIG_URI = "notification.BrokerConfigURI";
	public static final String PROP_KEY_EMITTER_DESTINATION_NAME = "notification.messageEmitterDestinationName";
	public static final String PROP_KEY_EVENT_DISABLE = "notification.eventDisable.";
	public static final String PROP_KEY_PAGING_MAX_SIZE = "notification.pagingMaxSize";
	
	public static final String DEFAULT_DESTINATION_NAME = "incendoQueue";
	
	// Local notification emitter properties
	private Properties properties = null;
	private String brokerConfigURI = null;
	private String destinationName = null;
	/**
	 * Core address of the JMS queue; with the default destination it is "jms.queue.incendoQueue".
	 * It is used for the queue lookup, for queue creation and for matching bridge configurations.
	 */
	private String jmsQueueName = null;
    /**
     * Event types whose key under the disable prefix is set to true; filled once by the
     * constructor.
     */
    private List<String> eventDisabled = new ArrayList<String>();
	/**
	 * Set only after launch succeeds and cleared by kill; getEmitter builds a queue emitter only
	 * while it is true.
	 */
	private boolean started;
	/**
	 * Byte limit applied to the queue's address settings; zero or a negative value leaves the
	 * server's own settings in place.
	 */
	private long pagingMaxSize;
		
	// Notification emitter
	private MessageEmitter emitter = null;
	
	// HornetQ embedded broker
	private HornetQServer broker = null;
	private JMSServerManager jmsServerManager = null;

	/**
	 * Constructor - initialize the broker.
	 */
	public MessageBroker(Properties pluginConfig) throws Exception {
		started = false;
		
		this.properties = pluginConfig;
		
		brokerConfigURI = properties.getProperty(PROP_KEY_BROKER_CONFIG_URI, null);
		destinationName = properties.getProperty(PROP_KEY_EMITTER_DESTINATION_NAME, DEFAULT_DESTINATION_NAME );
		// The value is lower-cased and trimmed before parsing; a non-numeric value makes
		// Long.parseLong throw, so construction fails.
		pagingMaxSize   = Long.parseLong( properties.getProperty( PROP_KEY_PAGING_MAX_SIZE, "31457280" ).toLowerCase().trim());
		jmsQueueName = "jms.queue."+destinationName;
		
		if(destinationName == null){
			throw new RuntimeException("Parameter "+PROP_KEY_EMITTER_DESTINATION_NAME+" is null");
		}
		if(brokerConfigURI == null){
			throw new RuntimeException("Parameter "+PROP_KEY_BROKER_CONFIG_URI+" is null");
		}
		
		// Example: "notification.eventDisable.Alarm" set to " TRUE " is trimmed and lower-cased to
		// "true", so "Alarm" is added; any value that does not parse as true leaves the type
		// enabled.
		for (String key: properties.stringPropertyNames()) {
			if (key.startsWith(PROP_KEY_EVENT_DISABLE)) {
				String value = properties.getProperty(key, "false").toLowerCase().trim();
				if (Boolean.parseBoolean(value)) {
					eventDisabled.add(key.substring(PROP_KEY_EVENT_DISABLE.length()));
				}
			}
		}
	}

	/**
	 * @return the properties
	 */
	public Properties getProperties() {
		return properties;
	}
	
	/**
	 * @return the destinationName
	 */
	public String getDestinationName() {
		return destinationName;
	}

	/**
	 * A null message, or one without an event type, counts as disabled, just like a listed type.
	 */
	public boolean eventDisabled(EventMessage em){
		return (em == null || em.getEventType() == null || eventDisabled.contains(em.getEventType()));
	}
	
	/**
	 * Launch the initialisation of the broker.<br>
	 */
	public void launch() throws Exception{ 
        // The first startBroker call leaves the server running even when it returns false, which
        // is why the in-VM session below can reach it.
        try {
	        // In Embedded Mode, launch the embedded HornetQServer
			if(!startBroker()){
				// Create queue
				final ClientSessionFactory sf = HornetQClient.createClientSessionFactory( new TransportConfiguration(InVMConnectorFactory.class.getName()));
				// Non-transacted session over the in-VM transport to the server that is already
				// running.
				final ClientSession coreSession = sf.createSession(false, false, false);
	            QueueQuery query = coreSession.queueQuery(new SimpleString(jmsQueueName));
				if(query!=null && query.isExists()){
					if(ActivityLogHelper.isEnabledFor(EventSeverity.INFO)){
						ActivityLogHelper.log(EventSeverity.INFO, EventStatus.Success, NotificationService.MSG_MODULE,
						"MessageBroker", "Restart broker to initialize bridge ...");
					}
				}else{
					// queue not created
					if(ActivityLogHelper.isEnabledFor(EventSeverity.INFO)){
						ActivityLogHelper.log(EventSeverity.INFO, EventStatus.Success, NotificationService.MSG_MODULE,
						"MessageBroker", "Queue creation and restart broker to initialize bridge ...");
					}
					// Creates a durable queue whose address and name are both the JMS queue name.
					coreSession.createQueue(jmsQueueName, jmsQueueName, true);
				}
				coreSession.close();
				sf.close();
				
				// queue has been created - restart broker - now bridge taken in account.
				kill();
				// waiting a delay to finish kill
				Thread.sleep(2000);
				// The server has just been stopped and given two seconds before this second start,
				// so the bridge configuration is applied to the now existing queue; a second
				// invalid result is fatal.
				if(!startBroker()){
					throw new RuntimeException("Broker is not well configured (Queue "+jmsQueueName+" not created or Bridge for this queue not started");
				}
			}
			// started must be set before getEmitter, which otherwise returns the local emitter;
			// the call builds the queue emitter at once and replays any locally held messages.
			started = true;
			this.getEmitter();
		}catch (Exception e) {
			if(ActivityLogHelper.isEnabledFor(EventSeverity.ERROR)) {
				ActivityLogHelper.log(EventSeverity.ERROR, EventStatus.Failed, NotificationService.MSG_MODULE,
						"MessageBroker", "Could not start local broker");
			}
			// Any failure stops the server and clears the emitter before the exception goes back
			// to the caller.
			kill();
			throw e;
		}
	}	
	
	/**
	 * Starts the server from the two XML files under brokerConfigURI, applies the paging limit,
	 * and then checks that the queue exists and that any bridge on it has started. It returns
	 * false when those checks fail or throw, leaving the server running. It stops everything and
	 * rethrows when startup itself throws.
	 */
	private boolean startBroker() throws Exception{
		boolean validQueue = false;
		// Starts as true, so a configuration with no bridge on this queue does not by itself make
		// the result invalid.
		boolean validBridge = true;
		try {
			
	        // In Embedded Mode, launch the embedded HornetQServer
			if(ActivityLogHelper.isEnabledFor(EventSeverity.INFO)) {
				ActivityLogHelper.log(EventSeverity.INFO, EventStatus.Success, NotificationService.MSG_MODULE,
						"MessageBroker", "Starting embedded HornetQBroker (no micro-container) ...");
			}

			FileConfiguration config = new FileConfiguration();
			config.setConfigurationUrl(brokerConfigURI+"/hornetq-configuration.xml");
			config.start();
			broker = HornetQServers.newHornetQServer(config);
			jmsServerManager = new JMSServerManagerImpl(broker, brokerConfigURI+"/hornetq-jms.xml");
			jmsServerManager.setContext(null);
			jmsServerManager.start();

			// Queue configuration
			try {
				// Paging is set up only for a positive limit, and only on the address that matches
				// the JMS queue name.
				if ( pagingMaxSize > 0 ) {
					AddressSettings queueSetting = new AddressSettings();
					queueSetting.setMaxSizeBytes(pagingMaxSize);
					broker.getAddressSettingsRepository().addMatch(jmsQueueName, queueSetting);
					if(ActivityLogHelper.isEnabledFor(EventSeverity.INFO)) {
						ActivityLogHelper.log(EventSeverity.INFO, EventStatus.Success, NotificationService.MSG_MODULE,
							"MessageBroker", "Setting paging value (max-size-bytes="+pagingMaxSize+")");
					}
				}
				if (broker.getHornetQServerControl().getQueueNames() != null){
					for(String queueName:broker.getHornetQServerControl().getQueueNames()){
						if(queueName.equals(jmsQueueName)){
							if(ActivityLogHelper.isEnabledFor(EventSeverity.DEBUG)) {
								ActivityLogHelper.log(EventSeverity.DEBUG, EventStatus.Success, NotificationService.MSG_MODULE,
									"MessageBroker", "Incendo queue found: "+queueName);
							}
							validQueue = true;						
						}
					}
				}
				if (broker.getConfiguration().getBridgeConfigurations() != null){
					for(BridgeConfiguration bridgeConfig:broker.getConfiguration().getBridgeConfigurations()){
						if(jmsQueueName.equals(bridgeConfig.getQueueName())){
							// The started state is only queried through an MBean proxy when the
							// bridge is registered; an unregistered bridge counts as not started.
							boolean isRegistered = broker.getMBeanServer().isRegistered(ObjectNameBuilder.DEFAULT.getBridgeObjectName(bridgeConfig.getName()));
							boolean isStarted = false;
							if(isRegistered){
								BridgeControl control = MBeanServerInvocationHandler.newProxyInstance(broker.getMBeanServer(), ObjectNameBuilder.DEFAULT.getBridgeObjectName(bridgeConfig.getName()), BridgeControl.class, false);
								isStarted = control.isStarted();
							}
							if(ActivityLogHelper.isEnabledFor(EventSeverity.DEBUG)) {
								ActivityLogHelper.log(EventSeverity.DEBUG, EventStatus.Success, NotificationService.MSG_MODULE,
									"MessageBroker", "Bridge for Incendo queue found - Bridge: "+bridgeConfig.getName()+
												" - Queue:"+bridgeConfig.getQueueName() + " - registered: "+isRegistered + " - started: " + isStarted);
							}
							// If several bridges point at the queue, the last one examined
							// decides.
							validBridge = isStarted;
						}
					}
				}
			} catch (Exception e) {
				if(ActivityLogHelper.isEnabledFor(EventSeverity.ERROR)) {
					ActivityLogHelper.log(EventSeverity.ERROR, EventStatus.Failed, NotificationService.MSG_MODULE,
							"msg", "Exception while testing validity:\n"+e.getMessage());
				}
				// A failure during the checks leaves the server running and reports it as invalid;
				// launch then goes on to create the queue and restart.
				return false;
			}
		}catch (Exception e) {
			if(ActivityLogHelper.isEnabledFor(EventSeverity.ERROR)) {
				ActivityLogHelper.log(EventSeverity.ERROR, EventStatus.Failed, NotificationService.MSG_MODULE,
						"MessageBroker", "Could not start local broker:\n"+e.getMessage());
			}
			// A failure while starting stops whatever was created and rethrows.
			kill();
			throw e;
		}
		// True only when the queue exists and no matching bridge was found stopped.
		return validBridge&validQueue;
	}
	/**
	 * Dispose the broker and the notification emitter 
	 */
	public void kill(){
		// Cleared first, so later getEmitter calls return the local emitter until launch runs
		// again.
		started = false;
		
		// Emission of the saved notifications
		if(LocalMessageEmitter.isInitialise() && emitter != null){
			// Locally buffered messages are replayed into the queue emitter before it is closed;
			// with no queue emitter they stay in the local buffer and its file.
			LocalMessageEmitter.getInstance().flush(emitter);
		}
		
		if(emitter != null){
			emitter.close();
		}
		// Destruction EmbeddedJMS and HornetQ broker if required
		if(jmsServerManager!=null)
			try {
				// Stop failures are ignored so that the references below are still cleared.
				jmsServerManager.stop();
			} catch (Exception e) {
				// nothing to do
			}
		if(broker!=null){
			try {
				broker.stop();
			} catch (Exception e) {
				// nothing to do
			}			
		}
		
		// Nulling all three lets a later launch and getEmitter start from scratch.
		jmsServerManager = null;
		broker = null;
		emitter = null;

	}
	
	/**
	 * Reset the current emitter
	 */
	void resetEmitter(){
		// The next getEmitter call builds a fresh queue emitter if the broker is started.
		emitter = null;
	}
	
	/**	 
	 * @return the emitter
	 */
	public MessageEmitter getEmitter(){
		synchronized (this) {
			// Built lazily and cached under this object's lock; a failed attempt leaves it null so
			// that the next call tries again.
			if(emitter == null){
				// create the emitter once
			
				// bridge management (loading ConnectionFactory)
				if(started && broker != null){
					// LOCALCONNECTION using HornetQJMSClient
					if(ActivityLogHelper.isEnabledFor(EventSeverity.INFO)) {
						ActivityLogHelper.log(EventSeverity.INFO, EventStatus.Success, NotificationService.MSG_MODULE,
								"MessageBroker", "Getting the InVm ConnectionFactory");
					}
					// In-VM connection factory, so the emitter talks to the embedded server
					// without a network transport.
					HornetQConnectionFactory factory = HornetQJMSClient.createConnectionFactory(new TransportConfiguration(InVMConnectorFactory.class.getName()));
					try {
						if(ActivityLogHelper.isEnabledFor(EventSeverity.INFO)) {
							ActivityLogHelper.log(EventSeverity.INFO, EventStatus.Success, NotificationService.MSG_MODULE,
									"MessageBroker", "Create the message emitter");
						}
						emitter = new QueueMessageEmitter();
						emitter.initialize(factory, this);
						// Messages buffered by the local emitter before the queue emitter existed
						// are replayed into it here.
						if(LocalMessageEmitter.isInitialise()){
							LocalMessageEmitter.getInstance().flush(emitter);
						}
					} catch (Exception e) {
						if(ActivityLogHelper.isEnabledFor(EventSeverity.ERROR)) {
							ActivityLogHelper.log(EventSeverity.ERROR, EventStatus.Failed, NotificationService.MSG_MODULE,
								"MessageBroker", "Can not instantiate the emitter:\n"+e.getMessage());
						}
						emitter = null;
					}				
				}
				if(emitter == null){
					// The local emitter is returned but not cached, so each later call retries
					// building the queue emitter.
					return LocalMessageEmitter.getInstance();
				}
			}
			return emitter;
		}
	}	
}
