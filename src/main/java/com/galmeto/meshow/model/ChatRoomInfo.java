/*
 * Plain mutable holder for a chat room's name, type, status, address and port.
 */
package com.galmeto.meshow.model;

public final class ChatRoomInfo {
	public String name;
	public int type;
	public int status;
	public String address;
	public int port;
}
