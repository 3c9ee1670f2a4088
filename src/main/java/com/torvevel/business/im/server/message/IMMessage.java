package com.torvevel.business.im.server.message;

/**
 * @InterfaceName IMMessage
 * @Description TODO(IM消息基类)
 */
public interface IMMessage extends Message{
}
