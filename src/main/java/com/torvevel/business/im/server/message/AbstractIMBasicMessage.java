/*
 * Forces subclasses to supply message and sender ids by redeclaring the inherited getters
 * abstract, and adds matching setters.
 */
package com.torvevel.business.im.server.message;

/**
 * @ClassName AbstractIMBasicMessage
 */
public abstract class AbstractIMBasicMessage extends AbstractIMMessage {

	@Override
	public abstract String getMessageId();

	public abstract void setMessageId(String messageId);

	@Override
	public abstract String getFromId();

	public abstract void setFromId(String fromId);

}
