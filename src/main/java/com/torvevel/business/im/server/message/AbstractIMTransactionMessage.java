/*
 * Makes the transaction id getter and setter abstract, replacing the base class's empty-string and
 * no-op defaults.
 */
package com.torvevel.business.im.server.message;

/**
 * @ClassName AbstractIMTransactionMessage
 * @Description TODO(带有事务Id的消息基类)
 */
public abstract class AbstractIMTransactionMessage extends AbstractIMBasicMessage {

	@Override
	public abstract String getTransactionId();

	@Override
	public abstract void setTransactionId(String transactionId);
}
