/*
 * Adds abstract accessors to the visible chat message for a server timestamp and the to id, to
 * type, to server id and to WAP server id.
 */
package com.torvevel.business.im.server.message;

/**
 * @ClassName AbstractIMChatNotificationMessage
 * @Description TODO(聊天组元素通知消息)
 */
public abstract class AbstractIMChatNotificationMessage extends AbstractIMChatVisibleMessage {

	/**
	 * This is a separate value from the timestamp getter inherited from the visible chat base.
	 */
	public abstract String getServerTimeStamp();

	public abstract void setServerTimeStamp(String serverTimeStamp);

	public abstract String getToWapServerId();

	public abstract void setToWapServerId(String toWapServerId);

	public abstract String getToType();

	public abstract void setToType(String toType);

	public abstract String getToId();

	public abstract void setToId(String toId);

	public abstract String getToServerId();

	public abstract void setToServerId(String toServerId);

}
