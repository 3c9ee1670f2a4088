/*
 * Applies UI updates posted as Messages to whichever object built this handler. Each constructor
 * sets only one of adapter and host. A handler built for the adapter must therefore receive only
 * what 2, 3 and 4, and one built for an AudioPlayerHost only MSG_REFRESH. The adapter's cases
 * reach the room's views and lock through adapter.room.
 */
package com.galmeto.meshow.room.mode;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.R;
import com.galmeto.meshow.util.MeshowUtils;

import java.text.SimpleDateFormat;

/**
 * Runs on the looper the adapter was built on. what 2 shows a toast whose string id is in arg1, 3
 * refreshes and scrolls, 4 shows the new-message tip.
 * Built for an AudioPlayerHost, it applies the refreshes that host posts (MSG_REFRESH), keeping a
 * strong reference to its host while messages are queued.
 */
final class MessageHandler extends Handler {
  private RoomMessageAdapter adapter;

  private AudioPlayerHost host;

  MessageHandler(RoomMessageAdapter book) {
    adapter = book;
  }

  MessageHandler(AudioPlayerHost host) {
    this.host = host;
  }

  @Override
  public final void handleMessage(Message msg) {
    switch (msg.what) {
      case AudioPlayerHost.MSG_REFRESH:
        // The refresh applies only if the host still holds an AudioMsg and the posted string names
        // that message's local path or its URL; anything else is logged and skipped.
        if (host.sendingIcon.getTag() != null
            && host.sendingIcon.getTag() instanceof AudioMsg) {
          if (msg.obj != null && msg.obj instanceof String) {
            String validateSrc = (String) msg.obj;
            AudioMsg data = (AudioMsg) host.sendingIcon.getTag();
            Log.d(AudioPlayerHost.TAG, "MSG_REFRESH this data:" + data);
            Log.d(AudioPlayerHost.TAG, "MSG_REFRESH msg.obj Path :" + validateSrc);

            if (validateSrc.equals(data.getLocalFilePath())
                || validateSrc.equals(data.getUrl())) {
              boolean isPlaying = false;

              // Playing is reported only when the player's URL equals the local file path, never
              // when it equals the remote URL.
              if (host.player != null) {
                String uri = host.player.getPlayUrl();
                if (uri != null && uri.equals(data.getLocalFilePath())) {
                  isPlaying = true;
                }
              }

              host.refreshUI(data, isPlaying);
            } else {
              Log.e(AudioPlayerHost.TAG, "not this audio play,validateSrc = "
                  + validateSrc + " - " + data.getLocalFilePath());
            }
          } else {
            Log.e(AudioPlayerHost.TAG, "msg.obj  = " + msg.obj);
          }
        }

        break;
      case 2:
        // arg1 holds a string resource id; a value of 0 shows no toast.
        if (msg.arg1 > 0) {
          MeshowUtils.showToast(adapter.context, msg.arg1);
        }
        break;
      case 3:
        // Holding the room lock keeps count and the list fixed while the adapter refreshes. arg1 0
        // is never scrolled to: with a single row, onSendData posts count - 1 = 0, so the list
        // keeps its position.
        synchronized (adapter.room.lock) {
          adapter.notifyDataSetChanged();

          if (msg.arg1 > 0) {
            adapter.room.chatList.setSelection(msg.arg1);
          }
        }
        break;
      case 4:
        if (msg.obj != null && msg.obj instanceof ChatMessage){
          ChatMessage data = (ChatMessage)msg.obj;

          SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
          // The tip starts with the message time as HH:mm followed by four spaces; type-specific
          // text is appended after it.
          StringBuilder builder = new StringBuilder(dateFormat.format(data.getTime()) + "    ");
          adapter.room.msgTip.setText(builder);

          switch (data.getType()) {
            case 1:
              MsgTxtData txt = (MsgTxtData) data;
              String name = txt.getName();
              if (!TextUtils.isEmpty(name)) {
                SpannableString nameSpannable = new SpannableString("@"
                    + name + "  ");
                // The span covers name.length() + 1 characters, that is '@' plus the name. For Ann
                // it colors indices 0 to 3 and leaves the two trailing spaces plain.
                nameSpannable.setSpan(new ForegroundColorSpan(Color
                    .parseColor("#FF6BB0")), 0, name.length() + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                adapter.room.msgTip.append(nameSpannable);
              }
              String text = txt.getText();
              if (!TextUtils.isEmpty(text)) {
                // The emoticon size is 23 scaled by screen density, e.g. 46 pixels at density 2.
                adapter.room.msgTip.append(adapter.textFormatter.buildEditSpannable(
                    (int)(23 * AppConfig.density), text));
              }
              break;
            case 2:
              adapter.room.msgTip.append(adapter.context
                  .getString(R.string.kk_room_chat_msg_tip_pic));
              break;
            case 3:
              adapter.room.msgTip.append(adapter.context
                  .getString(R.string.kk_room_chat_msg_tip_audio));
              break;
          }
          // The slide-in animation runs only when the tip is hidden, so later messages just
          // replace its text.
          if (!adapter.room.msgTip.isShown()) {
            adapter.room.msgTip.setVisibility(View.VISIBLE);

            // Animation in
            Animation animationIn = AnimationUtils.loadAnimation(adapter.context,
                R.anim.kk_room_new_msg_tip_in);
            adapter.room.msgTip.startAnimation(animationIn);
          }
          adapter.room.adapter.notifyDataSetChanged();
        }

        break;
    }
  }

}
