/*
 * Adds abstract timestamp, sender-mobile, group type and group id accessors to the chat message
 * contract.
 */
package com.torvevel.business.im.server.message;

/**
 * @ClassName AbstractIMChatVisibleMessage
 * @Description TODO(聊天组可见元素消息)
 */
public abstract class AbstractIMChatVisibleMessage extends AbstractIMChatMessage {

	/**
	 * Redeclared abstract, so the base class's empty-string default no longer applies.
	 */
	@Override
	public abstract String getTimeStamp();

	public abstract void setTimeStamp(String timeStamp);

	public abstract String getFromMobile();

	public abstract void setFromMobile(String fromMobile);

	public abstract int getGroupType();

	public abstract void setGroupType(int groupType);

	public abstract String getGroupId();

	public abstract void setGroupId(String groupId);

}
