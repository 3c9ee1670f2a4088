/*
 * Turns a chat JSON message into public fields: the content with angle brackets escaped, the chat
 * and content types, a fan flag, and optional sender and receiver members. Callers run parseMsg
 * before reading the fields, and clear afterwards drops the JSON and the parsed objects.
 */
package com.galmeto.meshow.message.parser;

import com.galmeto.meshow.room.webkit.RoomMember;

import org.json.JSONObject;

public final class ChatMsgParser extends BaseParser {
    public RoomMember sender;
    public RoomMember receiver;
    public String content;

    public int chatType;

    public int contentType;

    public boolean fansFlag;

    public ChatMsgParser(JSONObject json) {
        super(json);
    }

    public final void parseMsg() {
        contentType = readInt("contentType");

        content = readString("content");
        // Escapes angle brackets as HTML entities, e.g. "<b>" becomes "&lt;b&gt;".
        if (content != null) {
            content = content.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
        }
        String msg = "sendTxt content = " + content;


        chatType = readInt("chatType");

        // fansFlag is true only when fansListRank reads exactly 1; any other value, e.g. 2, leaves
        // it false.
        fansFlag = readInt("fansListRank") == 1;

        /* sender */
        int sUserId = readInt("sUserId");
        String tmpString = readString("sNickname");
        // A sender is created only when the id is not -1 and the nickname is non-null; otherwise
        // sender keeps its earlier value, null on a fresh parser. The receiver below follows the
        // same rule.
        if (sUserId != -1 && tmpString != null) {
            sender = new RoomMember();
            sender.userId = sUserId;
            sender.userName = tmpString;
        }

        /* receiver */
        int dUserId = readInt("dUserId");
        tmpString = readString("dNickname");
        if (dUserId != -1 && tmpString != null) {
            receiver = new RoomMember();
            receiver.userId = dUserId;
            receiver.userName = tmpString;
        }
    }

    /**
     * Only references are nulled here; chatType, contentType and fansFlag keep their parsed
     * values.
     */
    public final void clear() {
        json = null;
        sender = null;
        receiver = null;
        content = null;
    }
}
