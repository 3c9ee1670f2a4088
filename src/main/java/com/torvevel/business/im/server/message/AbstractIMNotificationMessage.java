/*
 * Adds to the response message contract an abstract getter and setter for a route server list held
 * as a list of ArrayItem entries.
 */
package com.torvevel.business.im.server.message;

import com.torvevel.business.im.server.message.concrete.ArrayItem;

import java.util.ArrayList;

/**
 * @ClassName AbstractIMNotificationMessage
 * @Description TODO(通知消息元素)
 */
public abstract class AbstractIMNotificationMessage extends AbstractIMResponseMessage {

	public abstract ArrayList<ArrayItem> getRouteServerList();

	public abstract void setRouteServerList(ArrayList<ArrayItem> routeServerList);
}
