package com.galmeto.meshow.net.socket;

/**
 * State of the room socket, kept by RoomSocketManager.
 */
public enum SocketState {
	CLOSED, CONNECTING, OPEN
}
