/*
 * Abstract emitter: initialise with a JMS connection factory and a broker, emit event messages,
 * then close.
 */
package com.alnolix.oegw.msg.jms;

import com.alnolix.oegw.msg.message.EventMessage;

import javax.jms.ConnectionFactory;

public abstract class MessageEmitter {

	public abstract void initialize(ConnectionFactory cf, MessageBroker messageBroker) throws Exception;

	public abstract void emit(EventMessage message);

	public abstract void close();
}
