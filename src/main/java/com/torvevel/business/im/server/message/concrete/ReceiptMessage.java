/*
 * Mutable holder for a receipt with four fields, commandId, messageId, fromId and transactionId.
 * Each sits behind a getter and setter that do nothing but store and return the value.
 */
package com.torvevel.business.im.server.message.concrete;

import com.torvevel.business.im.server.message.AbstractIMTransactionMessage;

/**
 * 接收确认（1990）
 */
public class ReceiptMessage extends AbstractIMTransactionMessage {

	private int commandId;
	private String messageId;
	private String fromId;
	/**
	 * Held unchanged; nothing here checks it against the transactionId of any earlier message.
	 */
	private String transactionId;

	public int getCommandId() {
		return commandId;
	}

	public void setCommandId(int commandId) {
		this.commandId = commandId;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
}
