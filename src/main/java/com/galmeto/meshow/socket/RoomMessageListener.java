/*
 * Callback contract for room events. Methods are grouped by payload shape: int, long, text and
 * list events, pair and quad text variants, and change and update variants. Other groups cover
 * join, kick, mute and heartbeat signals, member and room-info callbacks, and parsed packets.
 */
package com.galmeto.meshow.socket;

import com.galmeto.meshow.message.parser.ChatMsgParser;
import com.galmeto.meshow.message.parser.FansListParser;
import com.galmeto.meshow.message.parser.GiftEventParser;
import com.galmeto.meshow.message.parser.GiftMessageParser;
import com.galmeto.meshow.message.parser.ItemListParser;
import com.galmeto.meshow.message.parser.RoomOwnerParser;
import com.galmeto.meshow.message.parser.SongListParser;
import com.galmeto.meshow.message.parser.UserListParser;
import com.galmeto.meshow.room.webkit.RoomMember;
import com.galmeto.meshow.shop.Car;

import java.util.ArrayList;

import org.json.JSONObject;

public interface RoomMessageListener {
	void onIntEvent(int msgId);
	void onLongEvent(long msgId);
	void onTextEvent(String msg);
	void onListEvent(ArrayList list);
	void onIntPairEvent(int msgId, int msgValue);
	void onTextPair(String msgId, String msgValue);
	void onTextQuad(String msgId, String msgId1, String variable, String msgValue);
	void onPrivateTextEvent(String msg);
	
	void onError(Exception ex);
	
	void onIntPairChange(int msgId, int msgValue);
	void onListChange(ArrayList list);
	void onListUpdate(ArrayList list);
	void onLongChange(long msgId);
	
	/**
	 * The only callback that returns a value, so implementations report a boolean back to the
	 * caller.
	 */
	boolean onJsonMessage(int msgId, JSONObject json);
	
	void onHeartbeat();
	
	void onJoin();
	
	void onKick();
	
	void onMute();
	
	void onUserEvent(long msgId);
	
	void onMemberCar(RoomMember member, boolean isCarOn, Car car, int totalTime, int level, int riderCount);
	
	void onMemberLeave(RoomMember member, RoomMember list);
	
	void onMemberPair(RoomMember member, RoomMember list);
	
	void onMemberUpdate(RoomMember member, int curStars, int frontStars);
	
	void onRoomInfo(int roomId, String nickname, String nickname1, String url, String url1, String score, String msg);
	
	/**
	 * These eight overloads differ only by parser class, so the compiler chooses the handler from
	 * the argument's declared type.
	 */
	void onPacket(GiftEventParser parser);
	
	void onPacket(ChatMsgParser parser);
	
	void onPacket(UserListParser parser);
	
	void onPacket(ItemListParser parser);
	
	void onPacket(RoomOwnerParser parser);
	
	void onPacket(FansListParser parser);
	
	void onPacket(GiftMessageParser parser);
	
	void onPacket(SongListParser parser);
	
	void onRoomStatus(int msgId, int msgValue);
}
