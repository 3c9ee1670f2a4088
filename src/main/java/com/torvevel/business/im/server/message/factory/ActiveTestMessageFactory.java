/*
 * Creates and recognises the active test messages of the messaging protocol, where command 1901
 * marks a request and 1902 a response. getRequest fills a request from the current user's data in
 * Constants.myInfo. getResponse turns a received request into a reply with the ids and the types
 * swapped. isRequest and isResponse classify any message by its command id alone.
 */
package com.torvevel.business.im.server.message.factory;

import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.Util;
import com.torvevel.business.im.server.message.AbstractIMMessage;
import com.torvevel.business.im.server.message.concrete.ActiveTestRequestMessage;
import com.torvevel.business.im.server.message.concrete.ActiveTestResponseMessage;

import java.util.Date;

/**
 * 激活测试消息工厂类
 * 
 * 
 */
public class ActiveTestMessageFactory {

    /**
     * 获取<code>ActiveTestRequestMessage</code>（激活测试请求消息）对象。
     * 
     * @param mpush
     *            是否是移动PUSH，true-是；false-否。
     * @return 激活测试请求消息对象。
     */
    public static AbstractIMMessage getRequest(boolean mpush) {
        // 激活测试请求命令字
        int commandId = 1901;
        // Concatenating with an empty string turns the user id into text. Constants.myInfo must
        // already be set, or this line throws NullPointerException.
        String fromId = Constants.myInfo.getUser_id()+"";
        String messageId = Util.getMessageId(fromId);
        String timeStamp = Util.getTimeStamp(new Date());
        ActiveTestRequestMessage message = new ActiveTestRequestMessage();
        message.setCommandId(commandId);
        message.setFromId(fromId);
        message.setFromType(Integer.toString(0));
        // For mobile push the message id gets an ap prefix, so an id of 123 becomes ap123, and no
        // mobile number is sent. Otherwise the id is unchanged and the user's mobile number is
        // set.
        if (mpush) {
            messageId = "ap" + messageId;
        } else {
            message.setFromMobile(Constants.myInfo.getMobile());
        }
        message.setMessageId(messageId);
        message.setTimeStamp(timeStamp);
        // The request sets a from type of 0 and a to type of 1, but it sets no toId.
        message.setToType(Integer.toString(1));
        return message;
    }

    /**
     * 获取<code>ActiveTestResponseMessage</code>（激活测试响应消息）对象。
     * 
     * @param request
     *            激活测试请求消息对象。
     * @return 激活测试响应消息对象。
     */
    public static Object getResponse(Object request) {
        // The argument must be an ActiveTestRequestMessage, or this cast throws
        // ClassCastException.
        ActiveTestRequestMessage message = (ActiveTestRequestMessage) request;
        // 激活测试响应命令字
        int commandId = 1902;
        // The response reuses the request's messageId so the two can be paired. The from and to
        // ids are swapped, and so are the types.
        String messageId = message.getMessageId();
        String fromId = message.getToId();
        String toId = message.getFromId();
        String timeStamp = Util.getTimeStamp(new Date());
        ActiveTestResponseMessage response = new ActiveTestResponseMessage();
        response.setCommandId(commandId);
        response.setFromId(fromId);
        // The types mirror those of the request: the from type is 1 and the to type is 0.
        response.setFromType(Integer.toString(1));
        response.setMessageId(messageId);
        response.setTimeStamp(timeStamp);
        response.setToId(toId);
        response.setToType(Integer.toString(0));
        return response;
    }
    
    /**
     * 是否是激活测试请求消息对象。
     * 
     * @param message
     *            消息对象。
     * @return true-是，false-否。
     */
    public static boolean isRequest(Object message) {
        // An object that is not an AbstractIMMessage throws ClassCastException, and null throws
        // NullPointerException, instead of returning false; isResponse behaves the same way.
        return (1901 == ((AbstractIMMessage) message)
                .getCommandId());
    }
    
    /**
     * 是否是激活测试响应消息对象。
     * 
     * @param message
     *            消息对象。
     * @return true-是，false-否。
     */
    public static boolean isResponse(Object message) {
        return (1902 == ((AbstractIMMessage) message)
                .getCommandId());
    }
}
