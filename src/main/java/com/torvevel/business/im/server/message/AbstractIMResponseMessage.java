/*
 * Adds abstract to id and to type getters, both strings, to the base message.
 */
package com.torvevel.business.im.server.message;

/**
 * @ClassName AbstractIMResponseMessage
 * @Description TODO(基本回复元素)
 */
public abstract class AbstractIMResponseMessage extends  AbstractIMMessage {

	public abstract String getToId();

	public abstract String getToType();
}
