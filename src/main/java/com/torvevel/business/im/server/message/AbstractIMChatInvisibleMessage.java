package com.torvevel.business.im.server.message;

/**
 * @ClassName AbstractIMChatInvisibleMessage
 * @Description TODO(聊天组元素消息)
 */
public abstract class AbstractIMChatInvisibleMessage extends AbstractIMChatMessage {

}
