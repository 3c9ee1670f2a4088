package com.torvevel.business.im.server.message;

/**
 * @ClassName AbstractIMChatMessage
 * @Description TODO(聊天组元素消息)
 */
public abstract class AbstractIMChatMessage extends AbstractIMTransactionMessage {
}
