/*
 * Holds one chat-room participant's profile as public fields, made Serializable so it can be
 * passed whole. The room view reads its id, name and vipId to build message markup. Members
 * compare equal when their userId values match.
 */
package com.galmeto.meshow.room.webkit;

import java.io.Serializable;

public class RoomMember implements Serializable{
	/**
	 * These are values for the identity field. None of the code shown reads identity except
	 * toString.
	 */
	public static final int ROOM_IDENTITY_USER = 1;
	public static final int ROOM_IDENTITY_ADMIN = 2;
	public static final int ROOM_IDENTITY_OFFICIAL = 4;
	public static final int ROOM_IDENTITY_AGENCY = 5;
	public static final int ROOM_IDENTITY_ROBOT = 6;
	public static final int ROOM_IDENTITY_INSPECTOR = 7;
	public static final int ROOM_IDENTITY_TRAINING = 8;
	public static final int ROOM_IDENTITY_OPERATING = 9;
	
	private static final long serialVersionUID = 1L;
	public int userId;
//	用户name
	public String userName;
//	用户id
	public int prettyNum;
//	用户头像地址
	public String avatarUrl;
//	用户性别
	public int gender;
//	用户星
	public int actorLevel;
//	用户富豪等级
	public int richLevel;
//	用户身份
	public int identity;
//	vip
	public int vipId;
//	操作平台
	public int platform;

	@Override
	public String toString() {
		return "RoomMember:[userid="+userId+",prettyNum = "+prettyNum+",userName="+userName+",identity="+identity+",avatarUrl="+avatarUrl+",gender="+gender+",actorLevel="+actorLevel+",richLevel="+richLevel+",vipId="+vipId+"]";
	}

	@Override
	public boolean equals(Object o) {
		if(o == null || !(o instanceof RoomMember)) return false;
		
		// Two members with the same userId are equal. Otherwise it falls back to Object identity,
		// so distinct objects with different ids never match.
		return ((RoomMember)o).userId == userId ? true : super.equals(o);
	}
	
	public RoomMember() {
		super();
	}
	
	public RoomMember(int id, String name){
		userId  = id;
		userName = name;
	}
	
	/**
	 * Copies seven fields. prettyNum, identity and platform keep their defaults, and a null source
	 * leaves every field at its default.
	 */
	public RoomMember(RoomMember from){
		if(from != null){
			userId = from.userId;
			userName = from.userName;
			avatarUrl = from.avatarUrl;
			gender = from.gender;
		 	actorLevel = from.actorLevel;
			richLevel = from.richLevel;
			vipId = from.vipId;
		}
	}
}
