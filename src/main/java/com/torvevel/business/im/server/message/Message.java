package com.torvevel.business.im.server.message;

/**
 * @InterfaceName Message
 * @Description TODO(服务消息)
 */
public interface Message {
}
