/*
 * Builds the outgoing instant-messaging requests and notifications, one static factory per message
 * kind. Each factory creates a fresh message object, sets a fixed command id, a message id and the
 * sender's id, and usually the sender's mobile, all read from the shared static Constants.myInfo
 * profile, then fills in the fields for its kind. Nicknames, text content, group names and file
 * bytes are UTF-8 encoded and then passed through the Base64 helper before they are set. Chat,
 * notification, block, recover and resend messages also get a transaction id from
 * Util.getTransactionId, and most chat messages copy the current Common.latitude and
 * Common.longtitude as strings. createLoginRequestMessage is the only factory that reloads myInfo
 * from the database when it is empty; every other factory reads the profile as it stands.
 */
package com.torvevel.business.im.server.message.factory;

import android.app.Activity;
import android.content.Context;

import com.ralvifen.mala.db.DBUtils;
import com.ralvifen.mala.ui.common.ChatDetail;
import com.ralvifen.mala.ui.common.UserFriend;
import com.ralvifen.mala.utils.Base64;
import com.ralvifen.mala.utils.Common;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.Util;
import com.torvevel.business.im.server.message.AbstractIMMessage;
import com.torvevel.business.im.server.message.concrete.ArrayItem;
import com.torvevel.business.im.server.message.concrete.AudioMessage;
import com.torvevel.business.im.server.message.concrete.BackgroundRunRequestMessage;
import com.torvevel.business.im.server.message.concrete.DeliverReportNotificationMessage;
import com.torvevel.business.im.server.message.concrete.ForegroundRunRequestMessage;
import com.torvevel.business.im.server.message.concrete.FriendAddContactConfirmNotificationMessage;
import com.torvevel.business.im.server.message.concrete.FriendAddContactNotificationMessage;
import com.torvevel.business.im.server.message.concrete.FriendAddNotificationMessage;
import com.torvevel.business.im.server.message.concrete.FriendBlockRequestMessage;
import com.torvevel.business.im.server.message.concrete.FriendInviteConfirmNotificationMessage;
import com.torvevel.business.im.server.message.concrete.FriendInviteNotificationMessage;
import com.torvevel.business.im.server.message.concrete.FriendLogoRequestMessage;
import com.torvevel.business.im.server.message.concrete.FriendNicknameRequestMessage;
import com.torvevel.business.im.server.message.concrete.FriendOnlineOfflineStatusRequestMessage;
import com.torvevel.business.im.server.message.concrete.FriendRecoverRequestMessage;
import com.torvevel.business.im.server.message.concrete.FriendSignRequestMessage;
import com.torvevel.business.im.server.message.concrete.GroupCreateRequestMessage;
import com.torvevel.business.im.server.message.concrete.GroupModifyRequestMessage;
import com.torvevel.business.im.server.message.concrete.GroupQuitRequestMessage;
import com.torvevel.business.im.server.message.concrete.LocationMessage;
import com.torvevel.business.im.server.message.concrete.LoginRequestMessage;
import com.torvevel.business.im.server.message.concrete.LogoutRequestMessage;
import com.torvevel.business.im.server.message.concrete.MultiMediaRecordingMessage;
import com.torvevel.business.im.server.message.concrete.PictureMessage;
import com.torvevel.business.im.server.message.concrete.ReceiptMessage;
import com.torvevel.business.im.server.message.concrete.ReceiveReportNotificationMessage;
import com.torvevel.business.im.server.message.concrete.SignSyncRequestMessage;
import com.torvevel.business.im.server.message.concrete.StartTypingMessage;
import com.torvevel.business.im.server.message.concrete.StopTypingMessage;
import com.torvevel.business.im.server.message.concrete.TextMessage;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

/**
 * 消息实体Bean的工厂类
 */
public class IMRequestFactory {

    /**
     * Builds the login request. The mpush flag picks one of two variants: with mpush the message
     * id gets an "ap" prefix and no mobile is set, and without it the plain message id is used and
     * the mobile is included. Both variants send the same platform, timestamp, version, serial and
     * device fields.
     */
    public static LoginRequestMessage createLoginRequestMessage(boolean mpush, Context ctx){

        // The cached profile is reloaded only when Util.isNull holds for both the user id and the
        // serial. If either one is set, the in-memory profile is used unchanged. This check must
        // run before anything below, because every later field is read from Constants.myInfo.
        if(Util.isNull(Constants.myInfo.getUser_id()) &&
        		Util.isNull(Constants.myInfo.getSerial())){
        	// This replaces the shared static profile, so every later factory call in the process
        	// also sees the reloaded values.
        	Constants.myInfo = DBUtils.getMyInfo(ctx);
        }
    	
        LoginRequestMessage loginRequestMessage = new LoginRequestMessage();
        loginRequestMessage.setCommandId(1141);
        loginRequestMessage.setFromId(Constants.myInfo.getUser_id());
        // Integer.toString(1) always yields "1", the same from type string used by several other
        // requests in this class.
        loginRequestMessage.setFromType(Integer.toString(1));
        
        if(mpush){
        	// In the mpush variant the "ap" prefix is prepended to whatever Util.getMessageId
        	// returns, and the mobile field is left unset.
        	loginRequestMessage.setMessageId("ap" + Util.getMessageId(Constants.myInfo.getUser_id()));
        }else{
        	loginRequestMessage.setMessageId(Util.getMessageId(Constants.myInfo.getUser_id()));
        	// Only the non-mpush variant carries the sender's mobile.
        	loginRequestMessage.setFromMobile(Constants.myInfo.getMobile());
        }

        loginRequestMessage.setPlatform("Android");
        loginRequestMessage.setTimeStamp(Util.getTimeStamp(new Date()));
        loginRequestMessage.setVersion("1.0");
    	// The serial id comes from the profile's serial, while the device id below is filled from
    	// the user id rather than from any device value.
    	loginRequestMessage.setSerialId(Constants.myInfo.getSerial());
        loginRequestMessage.setDeviceId(Constants.myInfo.getUser_id());
        
        return loginRequestMessage;
    }
    
    /**
     * The logout request carries only the command id, the sender id and a fresh message id. It has
     * no timestamp, mobile or transaction id, which is the same shape as the background and
     * foreground requests at the end of this class.
     */
    public static LogoutRequestMessage createLogoutRequestMessage(){
    	LogoutRequestMessage lr = new LogoutRequestMessage();
    	lr.setCommandId(1143);
    	lr.setFromId(Constants.myInfo.getUser_id());
        lr.setMessageId(Util.getMessageId(Constants.myInfo.getUser_id()));
    	return lr;
    }
    
    /**
     * The caller's raw ArrayList is passed through as the friend list without being read or copied
     * here. Unlike the logo and nickname requests, this one sets no from type, timestamp or
     * mobile.
     */
    public static FriendSignRequestMessage createFriendSignRequestMessage(ArrayList friendList){
    	FriendSignRequestMessage r = new FriendSignRequestMessage();
    	r.setCommandId(1241);
    	
    	r.setMessageId(Util.getMessageId(Constants.myInfo.getUser_id()));
    	r.setFromId(Constants.myInfo.getUser_id());
    	r.setFriendList(friendList);
    	
    	return r;
    }
    
    /**
     * Same fields as the nickname request below, including from type "1", the current timestamp
     * and the mobile. The two differ only in their command id, and both take the caller's list as
     * is.
     */
    public static FriendLogoRequestMessage createFriendLogoRequestMessage(ArrayList friendList){
    	FriendLogoRequestMessage r = new FriendLogoRequestMessage();
    	r.setCommandId(1242);
    	
    	r.setMessageId(Util.getMessageId(Constants.myInfo.getUser_id()));
    	r.setFromId(Constants.myInfo.getUser_id());
    	r.setFromType(Integer.toString(1));
    	r.setTimeStamp(Util.getTimeStamp(new Date()));
    	
    	r.setFriendList(friendList);
    	r.setFromMobile(Constants.myInfo.getMobile());
    	return r;
    }
    
    /**
     * Builds the nickname request with the caller's friend list passed through unchanged.
     */
    public static FriendNicknameRequestMessage createFriendNicknameRequestMessage(ArrayList friendList){
    	FriendNicknameRequestMessage r = new FriendNicknameRequestMessage();
    	r.setCommandId(1243);
    	
    	r.setMessageId(Util.getMessageId(Constants.myInfo.getUser_id()));
    	r.setFromId(Constants.myInfo.getUser_id());
    	r.setFromType(Integer.toString(1));
    	r.setTimeStamp(Util.getTimeStamp(new Date()));
    	
    	r.setFriendList(friendList);
    	r.setFromMobile(Constants.myInfo.getMobile());
    	return r;
    }
    
    /**
     * Wraps the single friend into a one-entry friend list. The entry holds the friend's user id
     * converted to a string with + "" and a friend type of "1".
     */
    public static FriendOnlineOfflineStatusRequestMessage createFriendOnlineOfflineStatusRequestMessage(UserFriend item){
    	FriendOnlineOfflineStatusRequestMessage r = new FriendOnlineOfflineStatusRequestMessage();
    	r.setCommandId(1244);
    	
    	r.setMessageId(Util.getMessageId(Constants.myInfo.getUser_id()));
    	r.setFromId(Constants.myInfo.getUser_id());
    	r.setFromType(Integer.toString(1));
    	r.setTimeStamp(Util.getTimeStamp(new Date()));
    	
    	ArrayList<ArrayItem> friendList = new ArrayList<ArrayItem>();
    	ArrayItem ai = new ArrayItem();
    	ai.setFriendId(item.getUser_id() + "");
    	ai.setFriendType("1");
    	friendList.add(ai);
    	
    	r.setFriendList(friendList);
    	
    	r.setFromMobile(Constants.myInfo.getMobile());
    	return r;
    }
    
    /**
     * Builds an outgoing text message with a freshly generated message id. groupType 1 means a
     * group message, and any other value means a one-to-one message to userid. The content must be
     * non-null, because it is converted to bytes outside any null check.
     */
    public static TextMessage createTextMessage(String userid, String content, int groupType, String groupid, String groupname){
    	TextMessage r = new TextMessage();
    	r.setCommandId(1301);
    	r.setMessageId(Util.getMessageId(Constants.myInfo.getUser_id()));
    	r.setFromId(Constants.myInfo.getUser_id());
    	r.setFromMobile(Constants.myInfo.getMobile());

    	// UTF-8 is a charset every Java platform must support, so the UnsupportedEncodingException
    	// handlers throughout this class are not reached in practice. The nickname is set only
    	// when Util.isNull rejects it as empty; otherwise the field stays unset.
    	try{
    		String nikename = Constants.myInfo.getNickname();
    		if(!Util.isNull(nikename)){
    			r.setFromNickname(Base64.encode(nikename.getBytes("UTF-8")));
    		}
    	}catch (UnsupportedEncodingException e){
    		
		}
    	
    	try{
    		// The content is sent as Base64 of its UTF-8 bytes, so non-ASCII text such as Chinese
    		// survives the transport unchanged.
    		r.setContent(Base64.encode(content.getBytes("UTF-8")));
    	}catch (UnsupportedEncodingException e){
			e.printStackTrace();
		}
    	
    	r.setGroupType(groupType);
    	// A group message gets a group id and an optional group name but no to list. A one-to-one
    	// message gets a single-entry to list and no group id. For example, groupType 0 with
    	// userid "42" produces a to list holding one item whose to id is "42".
    	if(groupType==1){
    		r.setGroupId(groupid + "");
    		
    		// Here the group name is encoded only when it is non-empty. The audio, picture and
    		// location factories encode it without this check, so they need a non-null name when
    		// groupType is 1.
    		if(!Util.isNull(groupname)){
    			try {
    				r.setGroupName(Base64.encode(groupname.getBytes("UTF-8")));
    			} catch (UnsupportedEncodingException e) {
    				e.printStackTrace();
    			}
    		}
    	}else{
	    	ArrayList<ArrayItem> list = new ArrayList<ArrayItem>();
	    	ArrayItem it = new ArrayItem();
	    	it.setToId(userid+"");
	    	list.add(it);
	    	r.setToList(list);
    	}
    	
    	// The coordinates are copied into strings when the message is built, so a later change to
    	// Common.latitude or Common.longtitude does not alter a message that was already built.
    	r.setTransactionId(Util.getTransactionId());
    	r.setLatitude(Common.latitude + "");
    	r.setLongitude(Common.longtitude + "");
    	return r;
    }
    
    /**
     * Builds an audio message from a local file. The message id is the caller's msgid rather than
     * a generated one. ctx is cast to Activity further down, so it must be an Activity instance or
     * the cast throws ClassCastException.
     */
    public static AudioMessage createAudioMessage(String userid, File file, String totype, Context ctx, String filename, int fileTime, int groupType, String msgid, String groupid, String groupname){
    	AudioMessage r = new AudioMessage();
    	byte[] content = null;
    	// The whole file is read into memory before any field is set. The file size below is taken
    	// from this array's length, so the read must return an array.
    	content = Util.getLocalFile(file);

    	r.setCommandId(1304);
    	r.setMessageId(msgid);
    	r.setFromId(Constants.myInfo.getUser_id());
    	r.setFromMobile(Constants.myInfo.getMobile());

    	try{
    		String nikename = Constants.myInfo.getNickname();
    		if(!Util.isNull(nikename)){
    			r.setFromNickname(Base64.encode(nikename.getBytes("UTF-8")));
    		}
    	}catch (UnsupportedEncodingException e){
			e.printStackTrace();
		}
    	
    	// When msgid is empty, the recording message id falls back to a fresh id while the message
    	// id stays msgid. When msgid is given, both fields get the same value; for example, msgid
    	// "abc" sets both to "abc".
    	if(Util.isNull(msgid)){
    		r.setRecordingMessageId(Util.getMessageId(Constants.myInfo.getUser_id()));
    	}else{
    		r.setRecordingMessageId(msgid);
    	}
    	// bc starts as "", so if encoding throws, the file content is still set, to an empty
    	// string.
    	String bc = "";
    	try{
    		bc = Base64.encode(content);
    	}catch(Exception e){}
    	r.setFileContent(bc);
    	// The size is the raw byte count before Base64 encoding; for example, a 3000-byte file
    	// gives "3000".
    	r.setFileSize(content.length+"");
    	
    	try{
    		r.setFileName(filename);
    	}catch(Exception e){
    		
    	}
    	
    	// The duration is sent as a decimal string; for example, a fileTime of 7 becomes "7".
    	r.setFileTime(fileTime + "");
    	r.setGroupType(groupType);
    	if(groupType==1){
    		r.setGroupId(groupid + "");
    		// The group name is encoded without an empty check, so groupname must be non-null
    		// whenever groupType is 1.
    		try {
    			r.setGroupName(Base64.encode(groupname.getBytes("UTF-8")));
    		} catch (UnsupportedEncodingException e) {
    			e.printStackTrace();
    		}
    	}else{
	    	ArrayList<ArrayItem> list = new ArrayList<ArrayItem>();
	    	ArrayItem it = new ArrayItem();
	    	it.setToId(userid);
	    	list.add(it);
	    	r.setToList(list);
    	}
    	
    	r.setTransactionId(Util.getTransactionId());
    	// The message keeps a reference to the calling Activity, which is why ctx must be an
    	// Activity and not some other Context.
    	r.setAct((Activity)ctx);
    	r.setLatitude(Common.latitude + "");
    	r.setLongitude(Common.longtitude + "");
    	return r;
    }
    
    /**
     * Builds a picture message the same way as the audio message above, loading the whole file,
     * Base64-encoding it and recording its raw byte length. It sets no recording message id and no
     * duration. ctx must also be an Activity here.
     */
    public static PictureMessage createPictureMessage(String userid, File file, String totype, Context ctx, String filename, int groupType, String msgid, String groupid, String groupname){
    	PictureMessage r = new PictureMessage();
    	byte[] content = null;
    	content = Util.getLocalFile(file);
    	
    	r.setCommandId(1303);
    	r.setMessageId(msgid);
    	r.setFromId(Constants.myInfo.getUser_id());
    	r.setFromMobile(Constants.myInfo.getMobile());

    	try{
    		String nikename = Constants.myInfo.getNickname();
    		if(!Util.isNull(nikename)){
    			r.setFromNickname(Base64.encode(nikename.getBytes("UTF-8")));
    		}
    	}catch (UnsupportedEncodingException e){
			e.printStackTrace();
		}
    	
    	String bc = "";
    	try{
    		bc = Base64.encode(content);
    	}catch(Exception e){}
    	r.setFileContent(bc);
    	r.setFileSize(content.length+"");
    	
    	try{
    		r.setFileName(filename);
    	}catch(Exception e){
    		
    	}
    	
    	r.setGroupType(groupType);
    	// This branch follows the same group-or-single rule as the text message, but it encodes
    	// the group name without first checking it for emptiness.
    	if(groupType==1){
    		r.setGroupId(groupid + "");
    		try {
    			r.setGroupName(Base64.encode(groupname.getBytes("UTF-8")));
    		} catch (UnsupportedEncodingException e) {
    			e.printStackTrace();
    		}
    	}else{
	    	ArrayList<ArrayItem> list = new ArrayList<ArrayItem>();
	    	ArrayItem it = new ArrayItem();
	    	it.setToId(userid);
	    	list.add(it);
	    	r.setToList(list);
    	}
    	
    	r.setTransactionId(Util.getTransactionId());
    	r.setAct((Activity)ctx);
    	r.setLatitude(Common.latitude + "");
    	r.setLongitude(Common.longtitude + "");
    	return r;
    }
    
    /**
     * Builds a location message. Its only payload is the current Common coordinates and a locate
     * type of 2; no file is read. The message id is the caller's msgid.
     */
    public static LocationMessage createLocationMessage(String userid, Context ctx, int groupType, String msgid, String groupid, String groupname){
    	LocationMessage r = new LocationMessage();

    	r.setCommandId(1306);
    	r.setMessageId(msgid);
    	r.setFromId(Constants.myInfo.getUser_id());
    	r.setFromMobile(Constants.myInfo.getMobile());
    	
    	try{
    		String nikename = Constants.myInfo.getNickname();
    		if(!Util.isNull(nikename)){
    			r.setFromNickname(Base64.encode(nikename.getBytes("UTF-8")));
    		}
    	}catch (UnsupportedEncodingException e){
			e.printStackTrace();
		}

    	// The locate type is always 2 for messages built here and for location resends.
    	r.setLocateType(2);
    	r.setLongitude(Common.longtitude + "");
    	r.setLatitude(Common.latitude + "");
    	r.setGroupType(groupType);
    	if(groupType==1){
    		r.setGroupId(groupid + "");
    		// If the name cannot be encoded, the handler here is empty and the group name is left
    		// unset.
    		try {
    			r.setGroupName(Base64.encode(groupname.getBytes("UTF-8")));
    		} catch (UnsupportedEncodingException e) {
    		}
    	}else{
	    	ArrayList<ArrayItem> list = new ArrayList<ArrayItem>();
	    	ArrayItem it = new ArrayItem();
	    	it.setToId(userid);
	    	list.add(it);
	    	r.setToList(list);
    	}
    	
    	r.setTransactionId(Util.getTransactionId());
    	
    	return r;
    }
    
    /**
     * Builds a friend-add notification. The recipient goes into a single toId field rather than a
     * to list. The content must be non-null.
     */
    public static FriendAddNotificationMessage createFriendAddNotificationMessage(String toid, String content){
    	FriendAddNotificationMessage r = new FriendAddNotificationMessage();
    	r.setCommandId(1619);
    	r.setMessageId(Util.getMessageId(Constants.myInfo.getUser_id()));
    	r.setFromId(Constants.myInfo.getUser_id());
    	r.setFromMobile(Constants.myInfo.getMobile());
    	
    	try{
    		String nikename = Constants.myInfo.getNickname();
    		if(!Util.isNull(nikename)){
    			r.setFromNickname(Base64.encode(nikename.getBytes("UTF-8")));
    		}
    	}catch(UnsupportedEncodingException e){}
    	
    	try {
			r.setContent(Base64.encode(content.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	// The recipient id is stored exactly as given, with no string conversion.
    	r.setToId(toid);
    	r.setTransactionId(Util.getTransactionId());
    	r.setLatitude(Common.latitude + "");
    	r.setLongitude(Common.longtitude + "");
    	return r;
    }
    
    /**
     * Builds a multimedia recording message with the caller's msgid and no file payload.
     */
    public static MultiMediaRecordingMessage createMultiMediaRecordingMessage(String userid, String msgid, int groupType, String groupid, String groupName){
    	MultiMediaRecordingMessage r = new MultiMediaRecordingMessage();
    	r.setCommandId(1309);
    	r.setMessageId(msgid);
    	r.setFromId(Constants.myInfo.getUser_id());
    	r.setFromMobile(Constants.myInfo.getMobile());
    	
    	// The nickname is encoded without an empty check, but the catch covers every Exception. A
    	// null nickname therefore makes getBytes throw NullPointerException, which is caught, and
    	// the nickname stays unset.
    	try{
    		r.setFromNickname(Base64.encode(Constants.myInfo.getNickname().getBytes("UTF-8")));
    	}catch(Exception e){}
    	
    	r.setGroupType(groupType);
    	if(groupType==1){
    		r.setGroupId(groupid + "");
    		try {
    			r.setGroupName(Base64.encode(groupName.getBytes("UTF-8")));
    		} catch (UnsupportedEncodingException e) {
    			e.printStackTrace();
    		}
    	}else{
	    	ArrayList<ArrayItem> list = new ArrayList<ArrayItem>();
	    	ArrayItem it = new ArrayItem();
	    	it.setToId(userid);
	    	list.add(it);
	    	r.setToList(list);
    	}
    	
    	r.setTransactionId(Util.getTransactionId());
    	r.setLatitude(Common.latitude + "");
    	r.setLongitude(Common.longtitude + "");
    	return r;
    }
    
    // cont_type: 0 text, 1 picture, 2 audio, 4 location; the first character of the talk id is the group type
    public static AbstractIMMessage createResendMessage(ChatDetail onemsg, Context ctx){
    	// message stays null for any cont_type other than 0, 1, 2 or 4. For example, a row with
    	// cont_type 3 makes this method return null, so callers must handle a null result.
    	AbstractIMMessage message = null;
    	
    	if(onemsg.getCont_type()==0){
    		TextMessage m = new TextMessage();
    		message = m;
    		
    		m.setCommandId(1301);
	    	// The stored content id is reused as the message id, so the resent text keeps the id
	    	// of the original row.
	    	m.setMessageId(onemsg.getContent_id());
	    	m.setFromId(Constants.myInfo.getUser_id());
	    	m.setFromMobile(Constants.myInfo.getMobile());
	    	
	    	try {
				String nikename = Constants.myInfo.getNickname();
				if(!Util.isNull(nikename)){
					m.setFromNickname(Base64.encode(nikename.getBytes("UTF-8")));
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

	    	
	    	try{
	    		// The stored content is encoded again. Any exception, including one from a null
	    		// content, leaves the content unset.
	    		m.setContent(Base64.encode(onemsg.getContent().getBytes("UTF-8")));
	    	}catch(Exception e){}
	    	
	    	String talkid = onemsg.getTalk_id();
	    	
	    	// The group type is Util.toInt applied to the first character of the talk id. A group
	    	// talk id starting with '1' gives up its remaining characters as the group id; for
	    	// example, "17" gives group id "7".
	    	m.setGroupType(Util.toInt(String.valueOf(talkid.charAt(0))));
	    	if(talkid.charAt(0)=='1'){
	    		m.setGroupId(talkid.substring(1));
	    		
	    		try {
					// The group name is looked up with the full talk id, including its first
					// character, and not with the shortened group id.
					m.setGroupName(Base64.encode(DBUtils.getGroupName(ctx, talkid).getBytes("UTF-8")));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
	    	}
	    	
	    	// Unlike createTextMessage, the text resend always sets a to list, even for a group.
	    	// In the group case the to id is the same string as the group id.
	    	ArrayList<ArrayItem> list = new ArrayList<ArrayItem>();
	    	ArrayItem it = new ArrayItem();
	    	it.setToId(onemsg.getTalk_id().substring(1));
	    	list.add(it);
	    	m.setToList(list);
	    	
	    	m.setTransactionId(Util.getTransactionId());
	    	m.setLongitude(Common.longtitude + "");
	    	m.setLatitude(Common.latitude + "");
    	}else if(onemsg.getCont_type()==1){
    		PictureMessage m = new PictureMessage();
    		message = m;
    		
	    	// The picture is read again from the stored large-file path. The file name sent is
	    	// File.getName, the last path segment; for example, "/sdcard/a/b.jpg" gives "b.jpg".
	    	File piclocal = new File(onemsg.getLarge_file());
	    	byte[] content = null;
	    	content = Util.getLocalFile(piclocal);

	    	m.setCommandId(1303);
	    	m.setMessageId(onemsg.getContent_id());
	    	m.setFromId(Constants.myInfo.getUser_id());
	    	m.setFromMobile(Constants.myInfo.getMobile());
	    	
	    	try{
	    		String nikename = Constants.myInfo.getNickname();
	    		if(!Util.isNull(nikename)){
	    			m.setFromNickname(Base64.encode(nikename.getBytes("UTF-8")));
	    		}
	    	}catch(UnsupportedEncodingException e){
	    		e.printStackTrace();
	    	}
	    	
	    	String bc = "";
	    	try{
	    		bc = Base64.encode(content);
	    	}catch(Exception e){}
	    	m.setFileContent(bc);
	    	m.setFileSize(content.length+"");
	    	
	    	try{
	    		m.setFileName(piclocal.getName());
	    	}catch(Exception e){
	    		
	    	}
	    	
	    	// The picture, audio and location resends set the group type, a single to id (the talk
	    	// id without its first character) and, for a group, that id as group id; no group name.
	    	// For example, "0456" gives group type 0 and to id "456".
	    	m.setGroupType(Util.toInt(String.valueOf(onemsg.getTalk_id().charAt(0))));
	    	if(onemsg.getTalk_id().charAt(0)=='1') m.setGroupId(onemsg.getTalk_id().substring(1));
	    	
	    	ArrayList<ArrayItem> list = new ArrayList<ArrayItem>();
	    	ArrayItem it = new ArrayItem();
	    	it.setToId(onemsg.getTalk_id().substring(1));
	    	list.add(it);
	    	m.setToList(list);
	    	
	    	m.setTransactionId(Util.getTransactionId());
	    	m.setAct((Activity)ctx);
	    	m.setLatitude(Common.latitude + "");
	    	m.setLongitude(Common.longtitude + "");
    	}else if(onemsg.getCont_type()==2){
    		AudioMessage m = new AudioMessage();
    		message = m;
    		
	    	File audiolocal = new File(onemsg.getLarge_file());
	    	byte[] content = null;
	    	content = Util.getLocalFile(audiolocal);

	    	m.setCommandId(1304);
	    	m.setMessageId(onemsg.getContent_id());
	    	m.setFromId(Constants.myInfo.getUser_id());
	    	m.setFromMobile(Constants.myInfo.getMobile());
	    	
	    	try{
	    		String nikename = Constants.myInfo.getNickname();
	    		if(!Util.isNull(nikename)){
	    			m.setFromNickname(Base64.encode(nikename.getBytes("UTF-8")));
	    		}
	    	}catch(UnsupportedEncodingException e){
	    		e.printStackTrace();
	    	}
	    	// The recording message id is always the stored content id, with none of the
	    	// empty-msgid fallback used in createAudioMessage.
	    	m.setRecordingMessageId(onemsg.getContent_id());
	    	String bc = "";
	    	try{
	    		bc = Base64.encode(content);
	    	}catch(Exception e){}
	    	m.setFileContent(bc);
	    	m.setFileSize(content.length+"");
	    	
	    	try{
	    		m.setFileName(audiolocal.getName());
	    	}catch(Exception e){
	    		
	    	}
	    	
	    	// The stored duration is cast to int before being turned into a string, so a
	    	// fractional duration such as 3.9 would be sent as "3".
	    	m.setFileTime((int) onemsg.getRecord_duration() + "");
	    	m.setGroupType(Util.toInt(String.valueOf(onemsg.getTalk_id().charAt(0))));
	    	if(onemsg.getTalk_id().charAt(0)=='1') m.setGroupId(onemsg.getTalk_id().substring(1));
	    	
	    	ArrayList<ArrayItem> list = new ArrayList<ArrayItem>();
	    	ArrayItem it = new ArrayItem();
	    	it.setToId(onemsg.getTalk_id().substring(1));
	    	list.add(it);
	    	m.setToList(list);
	    	
	    	m.setTransactionId(Util.getTransactionId());
	    	m.setAct((Activity)ctx);
	    	m.setLatitude(Common.latitude + "");
	    	m.setLongitude(Common.longtitude + "");
    	}else if(onemsg.getCont_type()==4){	
    		LocationMessage m = new LocationMessage();
    		message = m;
    		
	    	m.setCommandId(1306);
	    	m.setMessageId(onemsg.getContent_id());
	    	m.setFromId(Constants.myInfo.getUser_id());
	    	m.setFromMobile(Constants.myInfo.getMobile());
	    	
	    	try{
	    		String nikename = Constants.myInfo.getNickname();
	    		if(!Util.isNull(nikename)){
	    			m.setFromNickname(Base64.encode(nikename.getBytes("UTF-8")));
	    		}
	    	}catch (UnsupportedEncodingException e){
				e.printStackTrace();
			}

	    	m.setLocateType(2);
	    	m.setLongitude(Common.longtitude + "");
	    	m.setLatitude(Common.latitude + "");
	    	m.setGroupType(Util.toInt(String.valueOf(onemsg.getTalk_id().charAt(0))));
	    	if(onemsg.getTalk_id().charAt(0)=='1') m.setGroupId(onemsg.getTalk_id().substring(1));
	    	
	    	ArrayList<ArrayItem> list = new ArrayList<ArrayItem>();
	    	ArrayItem it = new ArrayItem();
	    	it.setToId(onemsg.getTalk_id().substring(1));
	    	list.add(it);
	    	m.setToList(list);
	    	
	    	m.setTransactionId(Util.getTransactionId());
    	}
    	
    	return message;
    }
    
    /**
     * Builds a deliver report for an existing message. The message id is the reported message's
     * msgid, not a new one. The status is always "1", and the group id and group type are set as
     * given whatever their values, with no branch on groupType.
     */
    public static DeliverReportNotificationMessage createDeliverReportNotificationMessage(String toid, String msgid, int groupType, String groupId){
    	DeliverReportNotificationMessage r = new DeliverReportNotificationMessage();

    	r.setCommandId(1642);
    	r.setMessageId(msgid);
    	// Appending "" converts the user id to a String.
    	r.setFromId(Constants.myInfo.getUser_id() + "");
    	r.setFromType(Integer.toString(1));
    	r.setTimeStamp(Util.getTimeStamp(new Date()));
    	r.setStatus("1");
    	
    	r.setToId(toid);
    	r.setGroupId(groupId);
    	r.setGroupType(groupType);
    	r.setFromMobile(Constants.myInfo.getMobile());
    	
    	return r;
    }
    
    /**
     * Builds a receive report with the same shape as the deliver report, differing only in its
     * command id. The status is "1" and the reported msgid is reused.
     */
    public static ReceiveReportNotificationMessage createReceiveReportNotificationMessage(String toid, String msgid, int groupType, String groupId){
    	ReceiveReportNotificationMessage r = new ReceiveReportNotificationMessage();

    	r.setCommandId(1643);
    	r.setMessageId(msgid);
    	r.setFromId(Constants.myInfo.getUser_id() + "");
    	r.setFromType(Integer.toString(1));
    	r.setTimeStamp(Util.getTimeStamp(new Date()));
    	r.setStatus("1");
    	
    	r.setToId(toid);
    	r.setGroupId(groupId);
    	r.setGroupType(groupType);
    	r.setFromMobile(Constants.myInfo.getMobile());
    	
    	return r;
    }
    
    /**
     * Builds a sign-sync request. Any exception, including a null sig, leaves the content unset
     * instead of propagating to the caller.
     */
    public static SignSyncRequestMessage createSignSyncRequestMessage(String sig){
    	SignSyncRequestMessage r = new SignSyncRequestMessage();
    	r.setCommandId(1201);
    	r.setMessageId(Util.getMessageId(Constants.myInfo.getUser_id()));
    	r.setFromId(Constants.myInfo.getUser_id());
    	r.setFromType(Integer.toString(1));
    	r.setTimeStamp(Util.getTimeStamp(new Date()));
    	
    	try{
    		// new String wraps the helper's encoded result before it is set as the content.
    		r.setContent(new String(Base64.encode(sig.getBytes("UTF-8"))));
    	}catch(Exception e){}
    	
    	r.setFromMobile(Constants.myInfo.getMobile());
    	
    	return r;
    }
    
    /**
     * Builds a start-typing notice addressed to every friend in the list, with the usual from type
     * "1", timestamp and mobile. friendList must be non-null because its size is read directly.
     */
    public static StartTypingMessage createStartTypingMessage(ArrayList<UserFriend> friendList){
    	StartTypingMessage r = new StartTypingMessage();
    	r.setCommandId(1501);
    	r.setMessageId(Util.getMessageId(Constants.myInfo.getUser_id()));
    	r.setFromId(Constants.myInfo.getUser_id());
    	r.setFromType(Integer.toString(1));
    	r.setTimeStamp(Util.getTimeStamp(new Date()));
    	
    	r.setFromMobile(Constants.myInfo.getMobile());
    	
    	ArrayList<ArrayItem> toList = new ArrayList<ArrayItem>();
    	
    	// There is one to-list entry per friend, in list order, each with to type "1". An empty
    	// friend list gives an empty to-list, sent as toList like stop typing.
    	int len = friendList.size();
    	for(int i=0; i<len; i++){
    		ArrayItem it = new ArrayItem();
    		UserFriend item = friendList.get(i);
    		it.setToId(item.getUser_id() + "");
    		it.setToType("1");
    		toList.add(it);
    	}
    	
    	r.setToList(toList);
    	
    	return r;
    }
    
    /**
     * Mirrors the start-typing notice with its own command id. Each friend becomes a to entry with
     * to type "1", in list order.
     */
    public static StopTypingMessage createStopTypingMessage(ArrayList<UserFriend> friendList){
    	StopTypingMessage r = new StopTypingMessage();
    	r.setCommandId(1502);
    	r.setMessageId(Util.getMessageId(Constants.myInfo.getUser_id()));
    	r.setFromId(Constants.myInfo.getUser_id());
    	r.setFromType(Integer.toString(1));
    	r.setTimeStamp(Util.getTimeStamp(new Date()));
    	
    	r.setFromMobile(Constants.myInfo.getMobile());
    	
    	ArrayList<ArrayItem> toList = new ArrayList<ArrayItem>();
    	
    	int len = friendList.size();
    	for(int i=0; i<len; i++){
    		ArrayItem it = new ArrayItem();
    		UserFriend item = friendList.get(i);
    		it.setToId(item.getUser_id() + "");
    		it.setToType("1");
    		toList.add(it);
    	}
    	
    	r.setToList(toList);
    	
    	return r;
    }

	/**
	 * The receipt echoes the caller's transaction id together with the sender id. It sets no
	 * message id, timestamp or mobile.
	 */
	public static ReceiptMessage cteateReceiptMessage(String transactionId) {
		ReceiptMessage rm = new ReceiptMessage();
		rm.setCommandId(1990);
		rm.setTransactionId(transactionId);
		rm.setFromId(Constants.myInfo.getUser_id());
		return rm;
	}

	/**
	 * Builds a group-create request whose friend list holds every chosen member followed by the
	 * sender. For example, members "5" and "9" with sender "1" give friend ids "5", "9" and "1".
	 * The items list itself is only read and is not modified.
	 */
	public static GroupCreateRequestMessage createGroupCreateRequestMessage(ArrayList<UserFriend> items, String groupname) {
		GroupCreateRequestMessage r = new GroupCreateRequestMessage();
		r.setCommandId(1245);
    	r.setMessageId(Util.getMessageId(Constants.myInfo.getUser_id()));
    	r.setFromId(Constants.myInfo.getUser_id());
    	r.setFromMobile(Constants.myInfo.getMobile());
    	
    	ArrayList<ArrayItem> friendList = new ArrayList<ArrayItem>();
    	for(int i=0; i<items.size(); i++){
    		ArrayItem ai = new ArrayItem();
    		ai.setFriendId(items.get(i).getUser_id() + "");
    		// The friend type is explicitly null for every entry here, unlike the "1" used in the
    		// online status request.
    		ai.setFriendType(null);
    		friendList.add(ai);
    	}
    	
    	// The sender is added after the loop, so the sender is always the last entry of the friend
    	// list.
    	ArrayItem ai = new ArrayItem();
		ai.setFriendId(Constants.myInfo.getUser_id() + "");
		ai.setFriendType(null);
		friendList.add(ai);
    	
    	r.setFriendList(friendList);
    	
    	try {
			String nikename = Constants.myInfo.getNickname();
			if(!Util.isNull(nikename)){
				r.setFromNickname(new String(Base64.encode(nikename.getBytes("UTF-8"))));
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
    	
    	try {
			// The catch covers every Exception, so a null groupname leaves the group name unset
			// instead of throwing.
			r.setGroupName(new String(Base64.encode(groupname.getBytes("UTF-8"))));
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	return r;
	}

	/**
	 * Builds a group-modify request from the caller's list. The list is modified in place, so the
	 * caller's list grows by one entry with each call.
	 */
	public static GroupModifyRequestMessage createGroupModifyRequestMessage(
			ArrayList<ArrayItem> list, int groupid, String groupname) {
		GroupModifyRequestMessage r = new GroupModifyRequestMessage();
		r.setCommandId(1246);
    	r.setMessageId(Util.getMessageId(Constants.myInfo.getUser_id()));
    	r.setFromId(Constants.myInfo.getUser_id());
    	r.setFromMobile(Constants.myInfo.getMobile());
    	
    	// The sender's entry is appended last and has no friend type set. Reusing the same list
    	// across calls therefore accumulates one sender entry per call.
    	ArrayItem ai = new ArrayItem();
		ai.setFriendId(Constants.myInfo.getUser_id() + "");
		list.add(ai);
		
		r.setFriendList(list);
		
		// The int group id is converted to a string; for example, 12 becomes "12".
		r.setGroupId(groupid + "");
		
		try {
			String nikename = Constants.myInfo.getNickname();
			if(!Util.isNull(nikename)){
				r.setFromNickname(new String(Base64.encode(nikename.getBytes("UTF-8"))));
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
    	
    	try {
			r.setGroupName(new String(Base64.encode(groupname.getBytes("UTF-8"))));
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	return r;
	}

	/**
	 * Builds a group-quit request. It carries the group id and the Base64 group name but no friend
	 * list and no transaction id.
	 */
	public static GroupQuitRequestMessage createGroupQuitRequestMessage(
			String groupid, String groupname) {
		GroupQuitRequestMessage r = new GroupQuitRequestMessage();
		r.setCommandId(1247);
    	r.setMessageId(Util.getMessageId(Constants.myInfo.getUser_id()));
    	r.setFromId(Constants.myInfo.getUser_id());
    	r.setFromMobile(Constants.myInfo.getMobile());
    	
    	r.setGroupId(groupid + "");
		
		try {
			String nikename = Constants.myInfo.getNickname();
			if(!Util.isNull(nikename)){
				r.setFromNickname(new String(Base64.encode(nikename.getBytes("UTF-8"))));
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
    	
    	try {
			// As with create and modify, a null groupname is caught by the general handler and
			// leaves the group name unset.
			r.setGroupName(new String(Base64.encode(groupname.getBytes("UTF-8"))));
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	return r;
	}
	
	/**
	 * Builds a friend-invite notification. groupType is a byte, and only the value 1 adds the
	 * group id and the group name. The recipient goes into the single toId field.
	 */
	public static FriendInviteNotificationMessage createFriendInviteNotificationMessage(String toId,
			String content, byte groupType, int groupid, String groupname) {
		FriendInviteNotificationMessage r = new FriendInviteNotificationMessage();
		r.setCommandId(1615);
    	r.setMessageId(Util.getMessageId(Constants.myInfo.getUser_id()));
    	r.setFromId(Constants.myInfo.getUser_id());
    	r.setFromMobile(Constants.myInfo.getMobile());
    	
    	try {
			String nikename = Constants.myInfo.getNickname();
			if(!Util.isNull(nikename)){
				r.setFromNickname(Base64.encode(nikename.getBytes("UTF-8")));
			}
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
    	
    	try {
			r.setContent(Base64.encode(content.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
    	
    	// The byte groupType is passed to the same setter that receives int values elsewhere in
    	// this class, and it is compared with 1 in the same way.
    	r.setGroupType(groupType);
    	if(groupType==1){
    		r.setGroupId(groupid + "");
    		
    		try {
    			r.setGroupName(Base64.encode(groupname.getBytes("UTF-8")));
    		} catch (UnsupportedEncodingException e) {
    			e.printStackTrace();
    		}
    	}
    	
    	r.setToId(toId);
    	r.setTransactionId(Util.getTransactionId());
    	
    	return r;
	}
	
	/**
	 * Builds the confirmation for an invite. It has the same fields as the invite except the
	 * content.
	 */
	public static FriendInviteConfirmNotificationMessage createFriendInviteConfirmNotificationMessage(String toId,
			int groupType, int groupid, String groupname) {
		FriendInviteConfirmNotificationMessage r = new FriendInviteConfirmNotificationMessage();
		r.setCommandId(1616);
    	r.setMessageId(Util.getMessageId(Constants.myInfo.getUser_id()));
    	r.setFromId(Constants.myInfo.getUser_id());
    	r.setFromMobile(Constants.myInfo.getMobile());
    	
    	try {
			String nikename = Constants.myInfo.getNickname();
			if(!Util.isNull(nikename)){
				r.setFromNickname(Base64.encode(nikename.getBytes("UTF-8")));
			}
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
    	
    	r.setGroupType(groupType);
    	if(groupType==1){
    		r.setGroupId(groupid + "");
    		
    		try {
    			r.setGroupName(Base64.encode(groupname.getBytes("UTF-8")));
    		} catch (UnsupportedEncodingException e) {
    			e.printStackTrace();
    		}
    	}
    	
    	r.setToId(toId);
    	r.setTransactionId(Util.getTransactionId());
    	
    	return r;
	}
	
	/**
	 * Builds an add-contact notification with the same shape as the invite notification, taking an
	 * int groupType, and with a content field that must be non-null.
	 */
	public static FriendAddContactNotificationMessage createFriendAddContactNotificationMessage(String toId,
			String content, int groupType, int groupid, String groupname) {
		FriendAddContactNotificationMessage r = new FriendAddContactNotificationMessage();
		r.setCommandId(1617);
    	r.setMessageId(Util.getMessageId(Constants.myInfo.getUser_id()));
    	r.setFromId(Constants.myInfo.getUser_id());
    	r.setFromMobile(Constants.myInfo.getMobile());
    	
    	try {
			String nikename = Constants.myInfo.getNickname();
			if(!Util.isNull(nikename)){
				r.setFromNickname(Base64.encode(nikename.getBytes("UTF-8")));
			}
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
    	
    	try {
			r.setContent(Base64.encode(content.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
    	
    	r.setGroupType(groupType);
    	if(groupType==1){
    		r.setGroupId(groupid + "");
    		
    		try {
    			r.setGroupName(Base64.encode(groupname.getBytes("UTF-8")));
    		} catch (UnsupportedEncodingException e) {
    			e.printStackTrace();
    		}
    	}
    	
    	r.setToId(toId);
    	r.setTransactionId(Util.getTransactionId());
    	
    	return r;
	}
	
	/**
	 * Builds the confirmation for an add-contact notification. It has no content field, and its
	 * group fields are set only when groupType is 1.
	 */
	public static FriendAddContactConfirmNotificationMessage createFriendAddContactConfirmNotificationMessage(String toId,
			int groupType, int groupid, String groupname) {
		FriendAddContactConfirmNotificationMessage r = new FriendAddContactConfirmNotificationMessage();
		r.setCommandId(1618);
    	r.setMessageId(Util.getMessageId(Constants.myInfo.getUser_id()));
    	r.setFromId(Constants.myInfo.getUser_id());
    	r.setFromMobile(Constants.myInfo.getMobile());
    	
    	try {
			String nikename = Constants.myInfo.getNickname();
			if(!Util.isNull(nikename)){
				r.setFromNickname(Base64.encode(nikename.getBytes("UTF-8")));
			}
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
    	
    	r.setGroupType(groupType);
    	if(groupType==1){
    		r.setGroupId(groupid + "");
    		
    		try {
    			r.setGroupName(Base64.encode(groupname.getBytes("UTF-8")));
    		} catch (UnsupportedEncodingException e) {
    			e.printStackTrace();
    		}
    	}
    	
    	r.setToId(toId);
    	r.setTransactionId(Util.getTransactionId());
    	
    	return r;
	}

	/**
	 * Builds a block request that passes the caller's raw list through as the friend list and adds
	 * a transaction id. It sets no mobile and no timestamp.
	 */
	public static FriendBlockRequestMessage createFriendBlockRequestMessage(ArrayList friendList) {
		FriendBlockRequestMessage r = new FriendBlockRequestMessage();
		r.setCommandId(1248);
		r.setMessageId(Util.getMessageId(Constants.myInfo.getUser_id()));
		r.setFromId(Constants.myInfo.getUser_id());
		r.setFriendList(friendList);
		r.setTransactionId(Util.getTransactionId());
		return r;
	}

	/**
	 * Builds a recover request with the same shape as the block request, differing only in its
	 * command id.
	 */
	public static FriendRecoverRequestMessage createFriendRecoverRequestMessage(ArrayList friendList) {
		FriendRecoverRequestMessage r = new FriendRecoverRequestMessage();
		r.setCommandId(1249);
		r.setMessageId(Util.getMessageId(Constants.myInfo.getUser_id()));
		r.setFromId(Constants.myInfo.getUser_id());
		r.setFriendList(friendList);
		r.setTransactionId(Util.getTransactionId());
		return r;
	}
	
	/**
	 * The background request has the same three fields as logout: command id, sender id and a
	 * fresh message id.
	 */
	public static BackgroundRunRequestMessage createBackgroundRunRequestMessage(){
		BackgroundRunRequestMessage lr = new BackgroundRunRequestMessage();
		lr.setCommandId(1153);
    	lr.setFromId(Constants.myInfo.getUser_id());
        lr.setMessageId(Util.getMessageId(Constants.myInfo.getUser_id()));
    	return lr;
	}
	
	/**
	 * The foreground request mirrors the background request, differing only in its command id.
	 */
	public static ForegroundRunRequestMessage createForegroundRunRequestMessage(){
		ForegroundRunRequestMessage lr = new ForegroundRunRequestMessage();
		lr.setCommandId(1151);
    	lr.setFromId(Constants.myInfo.getUser_id());
        lr.setMessageId(Util.getMessageId(Constants.myInfo.getUser_id()));
    	return lr;
	}
}
