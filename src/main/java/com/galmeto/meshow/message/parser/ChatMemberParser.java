/*
 * Reads a chat message's sender and receiver ids and nicknames, plus its text, from the wrapped
 * JSON into public fields once parseMembers is called.
 */
package com.galmeto.meshow.message.parser;

import com.galmeto.meshow.room.webkit.RoomMember;

import org.json.JSONObject;

public final class ChatMemberParser extends BaseParser{
	
	public RoomMember sender;
	public RoomMember receiver;
	public String content;

	public ChatMemberParser(JSONObject json) {
		super(json);
	}
	
	/**
	 * Builds two fresh RoomMember objects on every call, replacing any earlier ones, whether or
	 * not the JSON has the id and nickname keys.
	 */
	public final void parseMembers(){
		sender = new RoomMember();
		receiver = new RoomMember();

		sender.userId = readInt("sUserId");
		sender.userName = readString("sNickname");
		receiver.userId = readInt("dUserId");
		receiver.userName = readString("dNickname");
		content = readString("content");
	}

}
