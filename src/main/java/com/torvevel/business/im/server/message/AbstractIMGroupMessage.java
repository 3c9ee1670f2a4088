/*
 * Adds abstract group type and group id getters, without setters, to the base message.
 */
package com.torvevel.business.im.server.message;

/**
 * @ClassName AbstractIMGroupMessage
 * @Description TODO(基本组消息元素)
 */
public abstract class AbstractIMGroupMessage extends AbstractIMMessage {

	public abstract int getGroupType();

	public abstract String getGroupId();
}
