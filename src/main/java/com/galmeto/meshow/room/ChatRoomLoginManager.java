/*
 * Drives entry into ChatRoom. The constructor copies uid, nickname and token from the launch
 * Bundle, registers for app messages and builds the loading dialog. enter() then either starts
 * ChatRoom at once or asks HttpService to log in. Login and register replies come back
 * asynchronously through onMessage: success starts ChatRoom, result 1070103 falls back to
 * registration via submitLogin, and other failures show a retry/cancel alert. The loading dialog
 * is dismissed by sending message 1 to LoginMessageHandler, and context must be an Activity
 * because several steps cast it.
 */
package com.galmeto.meshow.room;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.dynamic.ApiRequests;
import com.galmeto.meshow.model.AbstractItem;
import com.galmeto.meshow.task2.HttpService;
import com.galmeto.meshow.util.AppMessage;
import com.galmeto.meshow.util.MessageDispatcher;
import com.galmeto.meshow.util.MessageListener;
import com.galmeto.meshow.util.MeshowUtils;

/**
 * Class to log in chat room,
 * logic was as follows:
 * 1.prepare user info, maybe register it
 * 2.check user login status
 * 3.if user already login, just enter the chatroom
 * 4.or auto login and then enter the chatroom
 * */
public class ChatRoomLoginManager implements RoomEntry, MessageListener {

    private static final String TAG = ChatRoomLoginManager.class
            .getSimpleName();

    /**
     * Package-visible so the listener and handler classes can finish this Activity; enter,
     * onMessage and LoginMessageHandler cast it to Activity without checking.
     */
    Context context;
    private int roomId;

    /**
     * Id returned by MessageDispatcher.register; startChatRoom passes it back to stop receiving
     * messages.
     */
    private String registrationId;

    private Handler handler;

    String uid;
    private Bundle extras;
    /**
     * Holds the fields that submitLogin sends to requestRegister.
     */
    AbstractItem userInfo = new RoomUserInfo();

    /**
     * Shown while a login or register request is pending and dismissed through handler message 1;
     * the retry listeners show it again.
     */
    LauncherDialog loadingDialog;

    public ChatRoomLoginManager(Context context, boolean logined, int roomid,
                                Bundle bundle) {
        super();
        this.context = context;
        roomId = roomid;

        // A null bundle becomes empty, so every getString below yields null and getInt yields 0.
        extras = bundle == null ? new Bundle() : bundle;
        uid = extras.getString("uid");
        userInfo.setUid(uid);
        userInfo.setNickname(extras.getString("userName"));
        userInfo.setSessionId(extras.getString("token"));
        // A missing or non-1 sex sets gender 0; with 1 the gender keeps RoomUserInfo's own initial
        // value.
        if (extras.getInt("sex") != 1) {
            userInfo.setGender(0);
        }

        // Registered here, before enter sends any request, so the login or register reply reaches
        // onMessage.
        registrationId = MessageDispatcher.getInstance().register(this);

        if (loadingDialog == null) {
            loadingDialog = LauncherDialog.create(this.context);
            LauncherDialog.setLoadingText(this.context.getResources().getString(
                    com.galmeto.meshow.R.string.kk_start_logining_chatroom));
            loadingDialog
                    .setOnCancelListener(new LoginCancelListener(this));
        }
        handler = new LoginMessageHandler(this);
    }

    @Override
    public final void enter() {
        // Nothing is shown or requested once the Activity is finishing.
        if (!((Activity) context).isFinishing()) {
            loadingDialog.show();
            String nativeUid = UserSession.getInstance().getUid();
            // There are three cases. The same non-empty uid with a stored token skips the network
            // and enters directly. The same uid without a token requests a login. An empty or
            // different uid first logs out the shared session.
            if (!(TextUtils.isEmpty(uid)) && uid.equals(nativeUid)) {
                if (!TextUtils
                        .isEmpty(UserSession.getInstance().getToken())) {
                    // dispatchMessage calls LoginMessageHandler.handleMessage on this thread right
                    // away, so the dialog is dismissed before the new activity starts.
                    handler.dispatchMessage(handler.obtainMessage(1));
                    startChatRoom();
                } else {
                    requestLogin();
                }
            } else {
                // the local session belongs to another user
                UserSession.getInstance().logout();
                requestLogin();
            }
        }
    }

    private void startChatRoom() {
        // Starts ChatRoom with the room id, then finishes the current activity when the context is
        // one.
        // done: later login results belong to another launch
        MessageDispatcher.getInstance().unregister(registrationId);
        Intent gotoMeshow = new Intent(context, ChatRoom.class);
        gotoMeshow.putExtra("roomId", roomId);
        context.startActivity(gotoMeshow);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    private void requestLogin() {
        // The reply arrives in onMessage as message type 10001013.
        HttpService.getInstance().requestLogin(17, uid);
    }

    public final void submitLogin() {
        // check UID not null
        if (TextUtils.isEmpty(userInfo.getUid())) {
            MeshowUtils.showToast(context, "uid can't empty");
            handler.dispatchMessage(handler.obtainMessage(1));
            return;
        } else if (TextUtils.isEmpty((userInfo.getNickname()))) {
            MeshowUtils.showToast(context, "name can't empty");
            handler.dispatchMessage(handler.obtainMessage(1));
            return;
        }
        // The reply arrives in onMessage as message type 10001006.
        HttpService.getInstance().requestRegister(userInfo);
    }

    @Override
    public final void onMessage(com.galmeto.meshow.util.AppMessage msg) {
        int rc = msg.resultCode;
        switch (msg.messageType) {
            case 10001006:
                // register result
                handler.dispatchMessage(handler.obtainMessage(1));
                // On failure the alert text comes from ApiRequests.getErrorStringRes(rc); retry
                // resubmits the registration and cancel finishes the Activity.
                if (rc == 0) {
                    startChatRoom();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(com.galmeto.meshow.R.string.app_name);
                    builder.setMessage(context
                            .getString(ApiRequests.getErrorStringRes(rc)));
                    // Not cancelable, so the user must pick retry or cancel.
                    builder.setCancelable(false);
                    builder.setNegativeButton(com.galmeto.meshow.R.string.kk_retry,
                            new RetryRegisterClickListener(this));
                    builder.setPositiveButton(com.galmeto.meshow.R.string.kk_cancel,
                            new CancelLoginClickListener(this));
                    // The alert is skipped when the Activity is finishing; the loading dialog was
                    // already dismissed above either way.
                    if (!((Activity) context).isFinishing()) {
                        builder.create().show();
                    }
                }
                break;
            case 10001013:
                // login result
                rc = msg.resultCode;
                if (rc == 0) {
                    // user login success
                    handler.dispatchMessage(handler.obtainMessage(1));

                    startChatRoom();
                } else if (rc == 1070103) {
                    submitLogin();
                } else {
                    // Other login failures offer retry, which sends requestLogin again, or cancel,
                    // which finishes the Activity.
                    handler.dispatchMessage(handler.obtainMessage(1));
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(com.galmeto.meshow.R.string.app_name);
                    builder.setMessage(context
                            .getString(ApiRequests.getErrorStringRes(rc)));
                    builder.setCancelable(false);
                    builder.setNegativeButton(com.galmeto.meshow.R.string.kk_retry,
                            new RetryLoginClickListener(this));
                    builder.setPositiveButton(com.galmeto.meshow.R.string.kk_cancel,
                            new ExitOnClickListener(this));
                    if (!((Activity) context).isFinishing()) {
                        builder.create().show();
                    }
                }
                break;
            // Other message types are ignored.
            default:
                break;
        }
    }
}
