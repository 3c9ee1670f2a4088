/*
 * Adds abstract group type and group id getters, without setters, to the notification message
 * contract.
 */
package com.torvevel.business.im.server.message;

/**
 * @ClassName AbstractIMGroupNotificationMessage
 * @Description TODO(基本组通知消息元素)
 */
public abstract class AbstractIMGroupNotificationMessage extends AbstractIMNotificationMessage {

	public abstract int getGroupType();

	public abstract String getGroupId();
}
