/*
 * Runs on the room's message queue and turns numbered messages from other parts of the room into
 * UI work: dialogs, toasts, tab switches, chat bar and viewer count updates, socket reconnection
 * and the private message dot animation. Every message is ignored once the room is finishing. The
 * dialog branches share room.alertDialog: they dismiss whatever dialog is stored there and put
 * their new dialog back into it, so a later message can close it. Force-exit messages carry a
 * Bundle whose tag picks both the text and the dialog layout. Server tips carry a HashMap whose
 * positive button is handled by PositiveUrlClickListener.
 */
package com.galmeto.meshow.room;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.galmeto.meshow.R;
import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.room.webkit.RoomMember;
import com.galmeto.meshow.util.MeshowUtils;

import java.util.HashMap;

/**
 * Keeps the ChatRoom it drives in a package-visible field, so listeners such as
 * PositiveUrlClickListener can reach the room's views and start activities from it.
 */
final class RoomMessageHandler extends Handler {
	final ChatRoom room;

	RoomMessageHandler(ChatRoom room) {
		this.room = room;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		// No dialog or view update is attempted on an activity that is already going away.
		if (room.isFinishing())
			return ;
		
        switch (msg.what) {
		case 2:
			// The stored token is dropped, and then any previous dialog is replaced by a confirm
			// dialog with the invalid-token text.
			UserSession.getInstance().setToken(null);

			if (room.alertDialog != null)
				room.alertDialog.dismiss();

			room.alertDialog = MeshowUtils.showConfirmDialog(room, room.getString(R.string.app_name), room.getString(R.string.kk_error_http_invalid_token), true);
			break;
		case 3: {
			String logMsg = "SHOW_FORCE_EXIT_DIALOG .." + msg;
			// Only a Bundle payload is accepted; any other payload returns before the existing
			// dialogs are touched.
			if (msg.obj == null || !(msg.obj instanceof Bundle))
				return ;
			
			if (room.loadingDialog != null)
				room.loadingDialog.dismiss();

			if (room.alertDialog != null)
				room.alertDialog.dismiss();

			final Context context = room;
			final int roomId = room.roomId;
			Dialog alertDialog = null;
			Bundle data = (Bundle) msg.obj;
			// getInt yields 0 when "forceTag" is absent, and 0 matches no case below, so such a
			// message gets the default tips layout.
			int tag = data.getInt("forceTag");
			CharSequence title = data.getCharSequence("forceTitle");
			CharSequence message = data.getCharSequence("forceMsg");
			CharSequence forcePositiveStr = data.getCharSequence("forcePositiveStr");
			CharSequence forcePositiveUrl = data.getCharSequence("forcePositiveUrl");
			CharSequence forceCancelStr = data.getCharSequence("forceCancelStr");
			CharSequence forceCancelUrl = data.getCharSequence("forceCancelUrl");

			logMsg = "tag = " + tag;
			logMsg = "title = " + title;
			logMsg = "msg = " + message;
			logMsg = "forcePositiveStr = " + forcePositiveStr;
			logMsg = "forcePositiveUrl = " + forcePositiveUrl;
			logMsg = "forceCancelStr = " + forceCancelStr;
			logMsg = "forceCancelUrl = " + forceCancelUrl;

			// known tags replace the server message with a local one
			CharSequence msgStr = message;
			// Tags 10 and 12 use their own text only when the open platform is 1; otherwise they
			// reuse tag 8's text. Tags with no case here, such as 2 or 13, keep the server
			// message.
			switch (tag) {
			case 1:
				msgStr = context.getString(R.string.kk_room_force_exit_1);
				break;
			case 3:
				msgStr = context.getString(R.string.kk_room_force_exit_3);
				break;
			case 4:
				msgStr = context.getString(R.string.kk_room_force_exit_4);
				break;
			case 5:
				msgStr = context.getString(R.string.kk_room_force_exit_5);
				break;
			case 6:
				msgStr = context.getString(R.string.kk_room_force_exit_6);
				break;
			case 7:
				msgStr = context.getString(R.string.kk_room_force_exit_7);
				break;
			case 8:
				msgStr = context.getString(R.string.kk_room_force_exit_8);
				break;
			case 9:
				msgStr = context.getString(R.string.kk_room_force_exit_9);
				break;
			case 10:
				msgStr = (UserSession.getInstance().getOpenPlatform() == 1? context.getString(R.string.kk_room_force_exit_10) : context.getString(R.string.kk_room_force_exit_8));
				break;
			case 11:
				msgStr = context.getString(R.string.kk_room_force_exit_11);
				break;
			case 12:
				msgStr = (UserSession.getInstance().getOpenPlatform() == 1 ? context.getString(R.string.kk_room_force_exit_12) : context.getString(R.string.kk_room_force_exit_8));
				break;
			case 14:
				msgStr = context.getString(R.string.kk_room_force_exit_14);
				break;
			case 15:
				msgStr = context.getString(R.string.kk_room_force_exit_15);
				break;
			case 16:
				msgStr = context.getString(R.string.kk_room_force_exit_16);
				break;
			case 17:
				msgStr = context.getString(R.string.kk_room_force_exit_17);
				break;
			case 100:
				msgStr = context.getString(R.string.kk_error_timeout);
				break;
			}
			logMsg = "msgStr = " + msgStr;

			// The tag chooses the dialog: a plain message dialog, the kicked-out layout for 2,
			// login or buy-VIP two-button dialogs for 4/6 and 5/7, a token-clearing confirm dialog
			// for 8, and for any other tag a tips dialog built from the bundle's button texts and
			// URLs.
			switch (tag) {
			case 1:
			case 3:
			case 9:
			case 10:
			case 11:
			case 12:
			case 14:
			case 15:
			case 16:
			case 17:
			case 100:
				alertDialog = MeshowUtils.showMessageDialog(context, msgStr);
				alertDialog.show();
				break;
			case 2:
				// The dialog is created before the listeners, so the close and buy buttons are
				// both given this instance.
				alertDialog = new Dialog(context, R.style.Theme_KKDialog);
				alertDialog.setCanceledOnTouchOutside(false);

				LayoutInflater inflater = LayoutInflater.from(context);
				View layout = inflater.inflate(R.layout.kk_kicked_out_dialog_view, null);
				TextView desc = (TextView) layout.findViewById(R.id.desc);
				// LinkMovementMethod makes links inside the message text clickable.
				desc.setMovementMethod(LinkMovementMethod.getInstance());
				desc.setText(msgStr);
				layout.findViewById(R.id.close).setOnClickListener(new DismissAndFinishListener(alertDialog, context));
				layout.findViewById(R.id.to_buy_vip).setOnClickListener(new ShopOpenClickListener(alertDialog, context, roomId));
				alertDialog.setContentView(layout);
				alertDialog.show();
				break;
			case 4:
			case 6:
				// A missing title falls back to the app name, while tags 5 and 7 always use the
				// app name.
				if(title == null){
					title = context.getString(R.string.app_name);
				}
				alertDialog = MeshowUtils.showTwoButtonDialog(context, title,
						msgStr,
						context.getString(R.string.kk_room_force_exit_dialog_login),
						new LoginRedirectListener(context, roomId),
						context.getString(R.string.kk_cancel),
						new ContextFinishListener(context));
				break;
			case 5:
			case 7:
				alertDialog = MeshowUtils.showTwoButtonDialog(context,
						context.getString(R.string.app_name),
						msgStr,
						context.getString(R.string.kk_room_force_exit_dialog_buy_vip),
						new ShopLaunchListener(context),
						context.getString(R.string.kk_cancel),
						new FinishOnClickListener(context));
				break;
			case 8:
				UserSession.getInstance().setToken(null);
				// Like message 2, tag 8 drops the session token before it shows its confirm
				// dialog.
				alertDialog = MeshowUtils.showConfirmDialog((Activity) context, context.getString(R.string.app_name), msgStr, true);
				break;
			default:
				alertDialog = new Dialog(context, R.style.Theme_KKDialog);
				alertDialog.setCanceledOnTouchOutside(false);
				// Touching outside is disabled, so a cancel such as the back key is the only close
				// path that doesn't use a button, and it goes to FinishOnCancelListener.
				alertDialog.setOnCancelListener(new FinishOnCancelListener(context));
				
				inflater = LayoutInflater.from(context);
				layout = inflater.inflate(R.layout.kk_room_tips_dialog, null);
				TextView title_tv = (TextView) layout.findViewById(R.id.title);
				TextView msg_tv = (TextView) layout.findViewById(R.id.msg);
				Button next_btn = (Button) layout.findViewById(R.id.next_btn);
				Button cancel_btn = (Button) layout.findViewById(R.id.cancel_btn);
				
				if(title == null){
					title = context.getString(R.string.app_name);
				}
				title_tv.setText(title);
				// A plain String message is parsed as HTML, and any other CharSequence is set
				// unchanged, which keeps existing styling.
				if(message instanceof String){
					msg_tv.setText(Html.fromHtml(message.toString()));					
				}else{
					msg_tv.setText(message);					
				}
				
				// The positive button always shows, with the OK text as its default, and its
				// listener gets the positive URL and the tag.
				if(forcePositiveStr == null){
					forcePositiveStr = context.getString(R.string.kk_ok);
				}
				next_btn.setText(forcePositiveStr);
				next_btn.setVisibility(View.VISIBLE);
				next_btn.setOnClickListener(new RoomDialogClickListener(alertDialog, context, forcePositiveUrl,roomId, tag));
			
				// The cancel button appears only when the bundle sent a non-empty cancel text.
				if(TextUtils.isEmpty(forceCancelStr)){
					cancel_btn.setVisibility(View.GONE);
				}else{
					cancel_btn.setVisibility(View.VISIBLE);
					cancel_btn.setText(forceCancelStr);
					cancel_btn.setOnClickListener(new RoomEntryClickListener(alertDialog, context, forceCancelUrl,roomId));
				}
				
				alertDialog.setContentView(layout);
				alertDialog.show();
				
				break;
			}
			
			// The new dialog is stored so that the next dialog-producing message dismisses it
			// first.
			room.alertDialog = alertDialog;
		}
			break;
		case 5:
			if (room.alertDialog != null)
				room.alertDialog.dismiss();
			// An Exception payload takes precedence over arg1, which is read as a string resource
			// id. With neither, the old dialog is only dismissed and room.alertDialog still holds
			// it.
			if (msg.obj != null && msg.obj instanceof Exception) {
				room.alertDialog = MeshowUtils.showMessageDialogRes(room, R.string.kk_error_unknow);
			} else if (msg.arg1 > 0) {
				room.alertDialog = MeshowUtils.showMessageDialogRes(room, msg.arg1);
			}
			break;
		case 7:
			if (msg.arg1 > 0) {
				// arg1 is a string resource id; the not-logged-in text is suppressed, and a value
				// of 0 or below shows nothing.
				if(msg.arg1 != R.string.kk_not_login_room_yet){
					MeshowUtils.showToast(room, msg.arg1);
				}
			}
			break;
		case 8: {
			int roomMemCount = room.roomMemCount;
			// A negative member count is shown as 0 (for example, -1 displays as 0), and the count
			// is passed to the viewer tab string as text.
			if (roomMemCount < 0) {
				roomMemCount = 0;
			}
			if (room.viewerCountText != null) {
				room.viewerCountText.setText(room.getString(R.string.kk_room_tab_viewer, roomMemCount + ""));
			}
		}
			break;
		case 257: {

			// The payload is cast without a check, so senders must put a RoomMember in obj.
			RoomMember mem = (RoomMember) msg.obj;
			room.chatBar.selectMember(mem, 0);
		}
			break;
		case 256:
			break;
		case 258:
			// With a network (type above 0), the socket is closed, both chat views are cleared and
			// a loading dialog is shown while connectSocket runs. Without one, message 5 is posted
			// with the connection-closed text, which shows it as a dialog.
			if (MeshowUtils.getNetworkType(room) > 0) {
				room.socketManager.close();
				
				room.pubWebView.clearScreen();
				room.privateWebView.clearScreen();

				room.loadingDialog.setMessage(room.getString(R.string.kk_room_getting_socket));
				room.loadingDialog.show();
				room.connectSocket();
			} else {
				Message m = room.uiHandler.obtainMessage(5);
				m.arg1 = R.string.kk_connect_close;
				room.uiHandler.sendMessage(m);
			}
			break;
		case 16:
			// The background is set to the frame animation resource, then cast to
			// AnimationDrawable and started; message 17 stops it and clears it.
			room.privateMsgDot.setBackgroundResource(R.anim.kk_room_msg_notify);
			AnimationDrawable msgDot = (AnimationDrawable) room.privateMsgDot.getBackground();
			msgDot.start();
			
			break;
		case 17:
			// setBackgroundResource(0) removes the drawable, so a repeated 17 finds no background
			// and skips the stop.
			if(room.privateMsgDot.getBackground() != null){
				msgDot = (AnimationDrawable) room.privateMsgDot.getBackground();
				msgDot.stop();
			}
			
			room.privateMsgDot.setBackgroundResource(0);
			break;
		case 50:
			ChatRoom.hideChatBar(room);
			break;
		case 51:
			room.showChatBar();
			break;
		case 53:
			room.switchTab(msg.arg1);
			break;
		case 144:
			// The view switches to tab 0 before the gift panel is opened.
			room.switchTab(0);
			room.onGiftBtnClick(null);
			break;
		case 112: {
			Animation anim = AnimationUtils.loadAnimation(room, R.anim.kk_fade_out);
			// The back button is hidden at once and fades out over 400 ms. The gift marquee
			// resumes only if it was INVISIBLE, so a GONE or already visible marquee is left
			// alone.
			anim.setDuration(400);

			room.backButton.setVisibility(View.GONE);
			room.backButton.startAnimation(anim);

			if (room.giftMarquee.getVisibility() == View.INVISIBLE) {
				room.giftMarquee.onResume();
				room.giftMarquee.setVisibility(View.VISIBLE);
			}
			break;
		}
		case 128:
			ChatRoom.showNotEnoughMoney(room);
			break;
		case 513: {
			// Only a HashMap payload is handled; with any other payload the existing dialog stays
			// open.
			if (msg.obj == null || !(msg.obj instanceof HashMap))
				return ;
			
			if (room.alertDialog != null)
				room.alertDialog.dismiss();
			
			final Dialog alertDialog = new Dialog(room, R.style.Theme_KKDialog);
			alertDialog.setCanceledOnTouchOutside(false);

			Button next_btn = null;
			Button cancel_btn = null;

			LayoutInflater inflater = LayoutInflater.from(room);
			View layout = inflater.inflate(R.layout.kk_room_tips_dialog, null);
			TextView title_tv = (TextView) layout.findViewById(R.id.title);
			TextView msg_tv = (TextView) layout.findViewById(R.id.msg);
			next_btn = (Button) layout.findViewById(R.id.next_btn);
			cancel_btn = (Button) layout.findViewById(R.id.cancel_btn);
			// Unlike the force-exit tips dialog, this one never shows a cancel button.
			cancel_btn.setVisibility(View.GONE);

			// The keys read are "title", "msg" (an HTML string) and "positiveStr", plus
			// "positiveUrl", which PositiveUrlClickListener reads on click.
			final HashMap data = (HashMap) msg.obj;
			title_tv.setText((CharSequence) data.get("title"));
			msg_tv.setText(Html.fromHtml((String) data.get("msg")));

			String nativeStr = (String) data.get("positiveStr");
			// Without positive text the dialog has no buttons and ignores outside touches, so it
			// closes only on back or when a later message dismisses it.
			if (TextUtils.isEmpty(nativeStr)) {
				next_btn.setVisibility(View.GONE);
			} else {
				next_btn.setText(nativeStr);
				next_btn.setOnClickListener(new PositiveUrlClickListener(this, data, alertDialog));
			}

			alertDialog.setContentView(layout);
			alertDialog.show();
			room.alertDialog = alertDialog;
		}
			break;
		default:
        	break;
        }
	}
}
