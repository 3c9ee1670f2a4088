/*
 * Pairs a generated key with its listener while register stores them in the map.
 */
package com.galmeto.meshow.util;

final class ListenerEntry 
{
	String key;
	MessageListener listener;

	ListenerEntry(MessageDispatcher owner, String key, MessageListener l) 
	{
		this.key = key;
		this.listener = l;
	}
	
}
