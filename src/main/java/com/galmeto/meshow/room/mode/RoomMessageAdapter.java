/*
 * Backs the room chat list. It keeps a row count next to a ChatMessageManager, maps list positions
 * to messages and row types, and feeds audio to an AudioPlayer in rooms the user does not own.
 * count equals the manager's size, or is one larger when row 0 is a load-more row. getItemViewType
 * and getView both work out the mapping from that difference and from the room's
 * localMessageLoadBack and serverMessageBack flags. count and the list are read under room.lock.
 * The UI work of onSendData and appendMessages is posted to the MessageHandler instead of being
 * done in place. onCheck queues a given audio message and every later one for playback.
 */
package com.galmeto.meshow.room.mode;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galmeto.meshow.R;
import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.room.EmoticonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

final class RoomMessageAdapter extends BaseAdapter implements ModeListener, ModeAction {
  /**
   * Number of rows reported to the list view. appendMessages sets it to size + 1 when a load-more
   * row leads the list, or to size when nothing more came back; onSendData adds one per accepted
   * message.
   */
  int count;
  boolean isLoadingMore;//防止在上拉加载中快速连续上拉
  int pageIndex;
  final MulChatView room;
  Bitmap defaultBitmap;
  /**
   * Shared by every picture row and emptied by clearMessages.
   */
  private HashMap imageCache = new HashMap();
  EmoticonParser textFormatter;
  Bitmap bitmap;
  MediaPlayerController voiceHelper;
  ChatMessageManager messageList;
  boolean isOwnRoom;
  AudioPlayer audioAutoPlayer;
  /**
   * Passed unchanged to every bind call.
   */
  long lastMessageId = -1;
  Context context;

  Handler handler = new MessageHandler(this);

  @Override
  public final int getViewTypeCount() {
    // Matches row types 0 to 4, which getView builds as load-more, text, picture, audio and
    // online-time views.
    return 5;
  }

  @Override
  public final int getCount() {
    synchronized (room.lock) {
      return count;
    }
  }

  RoomMessageAdapter(MulChatView room, Context context, int ownerId) {
    this.room = room;
    this.context = context;
    textFormatter = new EmoticonParser(context);
    // voiceHelper must exist before the AudioPlayer is built. That constructor throws on null,
    // registers itself with the controller and starts its thread.
    voiceHelper = new MediaPlayerController(context);
    // Own room only when ownerId matches the session's getUserId and room mode is 1. Only
    // other rooms get an auto player, so audioAutoPlayer may be null and every user checks it
    // first.
    isOwnRoom = ownerId == UserSession.getInstance().getUserId() && UserSession.getInstance().getActorTag() == 1;
    if (!isOwnRoom) {
      audioAutoPlayer = new AudioPlayer(voiceHelper, this);
    }
    messageList = new ChatMessageManager(context, ownerId, room);
  }

  /**
   * Field initializers run before the constructor body wherever they sit in the file, so this
   * listener and the handler exist before the first getView.
   */
  private PicClickCallback imageClickListener = new ImageClickHandler(this);

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    synchronized (room.lock) {
      Log.d(MulChatView.TAG, "==>getView:" + position + " " + convertView);
      MessageView messageView = null;
      MessageView curMessageItem = null;
      // A view is built only when nothing is recycled. A recycled view carries its MessageView in
      // its tag, and the list recycles views only within one view type.
      if (convertView == null) {
        switch (getItemViewType(position)) {
          case 0:
            messageView = new LoadMoreView(context);
            break;
          case 1:
            messageView = new MsgTxtView(context, bitmap == null ? defaultBitmap
                : bitmap, textFormatter);
            break;
          case 2:
            messageView = new MsgPicView(context, bitmap == null ? defaultBitmap
                : bitmap, imageCache, imageClickListener);
            break;
          case 3:
            messageView = new AudioPlayerHost(context, bitmap == null ? defaultBitmap
                : bitmap, voiceHelper);
            ((AudioPlayerHost)messageView).setModeAction(this);
            break;
          case 4:
            messageView = new OnlineTimeView(context, bitmap == null ? defaultBitmap
                : bitmap, textFormatter);
            break;
          default:
            break;
        }
        convertView = messageView.getView();
        convertView.setOnClickListener(room.chatItemClickListener);
        convertView.setTag(messageView);
        curMessageItem = messageView;
      } else {
        curMessageItem = (MessageView) convertView.getTag();
      }
      Log.d(MulChatView.TAG, "MessageItemView :" + curMessageItem);

      int dataCount = messageList.size();
      Log.d(MulChatView.TAG, "localMessageBack = " + room.localMessageLoadBack);
      Log.d(MulChatView.TAG, "serverMessageBack = " + room.serverMessageBack);
      Log.d(MulChatView.TAG, "count = " + count);
      Log.d(MulChatView.TAG, "isLoadingMore = " + isLoadingMore);
      Log.d(MulChatView.TAG, "dataCount = " + dataCount);
      // The two room flags choose the mapping. It must agree with getItemViewType for the same
      // position, because the row type decided which view was built.
      if (room.localMessageLoadBack) {
        if (room.serverMessageBack) {
          Log.d(MulChatView.TAG, "count - dataCount = " + (count - dataCount));
          // With count one above the data size, row 0 is the load-more row and row n shows message
          // n - 1. For example, 10 messages with count 11 put message 4 at row 5. When the counts
          // are equal, rows map straight to messages.
          if (count - dataCount == 1) {
            if (position == 0) {

              // Binding row 0 asks for messages older than the first one held, using that
              // message's time. isLoadingMore keeps repeated binds from sending the request again.
              if (!isLoadingMore) {
                isLoadingMore = true;
                Log.d(MulChatView.TAG, "start send MsgMoreMessgae");
                room.sendMoreMessae(messageList.getItem(0).getTime());
              } else {
                Log.d(MulChatView.TAG, "already isLoadingMore");
              }
            } else {
              curMessageItem.bind(messageList.getItem(position - 1), lastMessageId);
            }
          } else if (count == dataCount) {
            curMessageItem.bind(messageList.getItem(position), lastMessageId);
          } else {
            Log.e(MulChatView.TAG, "dataError:count = " + count + " , dataCount = " + dataCount);
          }
        } else {
          Log.d(MulChatView.TAG, "count:" + count + "  <-->  " + dataCount);
          // Before the server answers there is no load-more row, so positions map straight to
          // messages.
          if (position >= dataCount) {
            Log.w(MulChatView.TAG, "impossible position");
          } else {
            curMessageItem.bind(messageList.getItem(position), lastMessageId);
          }
        }
      } else {
        if (room.serverMessageBack) {
          Log.d(MulChatView.TAG, "count:" + count + "  <-->  " + dataCount);
          if (count - dataCount == 1) {
            if (position == 0) {
              Log.e(MulChatView.TAG, "impossible（count - dataCount == 1）");
            } else {
              curMessageItem.bind(messageList.getItem(position - 1), lastMessageId);
            }
          } else if (count == dataCount) {
            curMessageItem.bind(messageList.getItem(position), lastMessageId);
          } else {
            Log.e(MulChatView.TAG, "dataError:count = " + count + " dataCount = " + dataCount);
          }
        } else {
          Log.w(MulChatView.TAG, "impossible（localMessageLoadBack already false）");
        }
      }
    }
    return convertView;
  }

  @Override
  public final int getItemViewType(int position) {
    synchronized (room.lock) {
      Log.d(MulChatView.TAG, "getItemViewType " + position);
      int dataCount = messageList.size();
      Log.d(MulChatView.TAG, "localMessageBack = " + room.localMessageLoadBack);
      Log.d(MulChatView.TAG, "serverMessageBack = " + room.serverMessageBack);
      Log.d(MulChatView.TAG, "count = " + count);
      Log.d(MulChatView.TAG, "isLoadingMore = " + isLoadingMore);
      Log.d(MulChatView.TAG, "dataCount = " + dataCount);
      // -1 remains when no branch assigns a type; it equals AdapterView.ITEM_VIEW_TYPE_IGNORE.
      int type = -1;
      if (room.localMessageLoadBack) {
        if (room.serverMessageBack) {
          Log.d(MulChatView.TAG, "count - dataCount = " + (count - dataCount));
          if (count - dataCount == 1) {
            Log.d(MulChatView.TAG, "count:" + count + "  <-->  " + dataCount);
            if (position == 0) {
              type = 0;
            } else {
              // Message types 1 to 4 map to the same row type numbers.
              switch (messageList.getItem(position - 1).getType()) {
                case 1:
                  type = 1;
                  break;
                case 2:
                  type = 2;
                  break;
                case 3:
                  type = 3;
                  break;
                case 4:
                  type = 4;
                  break;
                default:
                  Log.e(MulChatView.TAG, "impossible");
                  break;
              }
            }
          } else if (count == dataCount) {
            switch (messageList.getItem(position).getType()) {
              case 1:
                type = 1;
                break;
              case 2:
                type = 2;
                break;
              case 3:
                type = 3;
                break;
              case 4:
                type = 4;
                break;
              default:
                Log.e(MulChatView.TAG, "impossible");
                break;
            }
          } else {
            Log.e(MulChatView.TAG, "dataError:count = " + count + " dataCount = " + dataCount);
          }
        } else {
          Log.d(MulChatView.TAG, "count:" + count + "  <-->  " + dataCount);
          // In this case positions at or past the data size report type 0, the load-more row.
          if (position < dataCount) {
            switch (messageList.getItem(position).getType()) {
              case 1:
                type = 1;
                break;
              case 2:
                type = 2;
                break;
              case 3:
                type = 3;
                break;
              case 4:
                type = 4;
                break;
              default:
                Log.e(MulChatView.TAG, "impossible");
                break;
            }
          } else {
            type = 0;
          }
        }
      } else {
        Log.d(MulChatView.TAG, "localMessageBack = false");
        if (room.serverMessageBack) {
          Log.d(MulChatView.TAG, "count:" + count + "  <-->  " + dataCount);
          if (count - dataCount == 1) {
            Log.d(MulChatView.TAG, "count-dataCount == 1");
            if (position == 0) {
              type = 0;
            } else {
              switch (messageList.getItem(position - 1).getType()) {
                case 1:
                  type = 1;
                  break;
                case 2:
                  type = 2;
                  break;
                case 3:
                  type = 3;
                  break;
                case 4:
                  type = 4;
                  break;
                default:
                  Log.e(MulChatView.TAG, "impossible");
                  break;
              }
            }
          } else if (count == dataCount) {
            switch (messageList.getItem(position).getType()) {
              case 1:
                type = 1;
                break;
              case 2:
                type = 2;
                break;
              case 3:
                type = 3;
                break;
              case 4:
                type = 4;
                break;
              default:
                Log.e(MulChatView.TAG, "impossible");
                break;
            }
          } else {
            Log.e(MulChatView.TAG, "dataError:count = " + count + " dataCount = " + dataCount);
          }
        } else {
          Log.e(MulChatView.TAG, "impossible");
        }
      }
      Log.d(MulChatView.TAG, "getItemViewType:" + position + "->" + type);
      return type;
    }
  }

  final void onSendData(ChatMessage obj) {
    synchronized (room.lock) {
      Log.d(MulChatView.TAG, "onSendData " + obj);
      // count grows only when appendData reports the message as added, which keeps count and size
      // in step.
      if (messageList.appendData(obj)) {
        count++;
      }
      // Other people's rooms get the new-message tip. The own room refreshes and scrolls to the
      // last row instead, e.g. count 8 scrolls to row 7.
      if (!isOwnRoom) {
        Message msg = handler.obtainMessage(4);
        msg.obj = obj;
        handler.sendMessage(msg);
      } else {
        Message msg = handler.obtainMessage(3);
        msg.arg1 = (count - 1);
        handler.sendMessage(msg);
      }
      Log.d(MulChatView.TAG, "onSendData ,dataCount = " + messageList.size() + " , count = " + count);
    }

    // The message is enqueued after the room lock is released, so this method never holds the room
    // lock and the player's lock together.
    if (audioAutoPlayer != null && obj instanceof AudioMsg) {
      AudioMsg audio = (AudioMsg) obj;
      audioAutoPlayer.enqueue(audio);
    } else {
      Log.d(MulChatView.TAG, "audioAutoPlayer = " + audioAutoPlayer);
      Log.d(MulChatView.TAG, "data = " + obj);
    }
  }

  final void appendMessages(List messages, int selection) {
    Log.d(MulChatView.TAG, "appendMessages " + messages);
    // On success, count leaves room for load-more row 0, so 20 messages give count 21. On failure
    // there is no such row, and a no-more toast is posted.
    if (messageList.appendList(messages)) {
      count = messageList.size() + 1;
      Log.d(MulChatView.TAG, "appendMessages count = " + count);
    } else {
      Log.e(MulChatView.TAG, "appendList failed:" + messages);
      count = messageList.size();
      Log.e(MulChatView.TAG, "dataCount = count = " + count);
      Message msg = handler.obtainMessage(2);
      msg.arg1 = R.string.kk_room_chat_no_more;
      handler.sendMessage(msg);
    }

    // A selection of -1 means scroll to the last row, count - 1.
    int sele = selection == -1 ? count - 1 : selection;
    Message msg = handler.obtainMessage(3);
    msg.arg1 = sele;
    handler.sendMessage(msg);
  }

  /**
   * Keeps only AudioMsg items, in the given order. Null or audio-free input leaves the
   * current play list untouched.
   */
  final void autoPlayAudio(List messages) {
    Log.d(MulChatView.TAG, "autoPlayAudio：" + messages);
    if (audioAutoPlayer == null || messages == null) {
      Log.d(MulChatView.TAG, "autoPlayAudio but audioAutoPlayer = " + audioAutoPlayer);
      Log.d(MulChatView.TAG, "autoPlayAudio but list = " + messages);
      return;
    }

    ArrayList automessages = new ArrayList();
    int size = messages.size();
    for (int i = 0; i < size; i++) {
      ChatMessage data = (ChatMessage) messages.get(i);
      if (data instanceof AudioMsg) {
        AudioMsg audio = (AudioMsg) data;
        automessages.add(audio);
      }
    }
    size = automessages.size();
    Log.d(MulChatView.TAG, "autoPlayAudio size:" + size);
    // An empty result keeps the current play list, since setPlayList would also stop what is
    // playing. The player takes items from the end, so the last audio message in the input plays
    // first.
    if (size > 0) {
      audioAutoPlayer.setPlayList(automessages);
    }
  }

  @Override
  public final Object getItem(int position) {
    return null;
  }

  @Override
  public final long getItemId(int position) {
    return 0;
  }

  final void clearMessages() {
    synchronized (room.lock) {
      Log.d(MulChatView.TAG, "RoomMessageAdapter clearMessages");
      // Recycles the header bitmap, persists and empties the messages, and releases the formatter,
      // image cache, voice controller and auto player. With audioAutoPlayer null afterwards,
      // onSendData and onCheck skip audio.
      count = 0;
      if (bitmap != null) {
        if (!bitmap.isRecycled()) {
          bitmap.recycle();
        }
      }
      bitmap = null;
      messageList.persistAndClear();
      if (textFormatter != null) {
        textFormatter.release();
      }
      imageCache.clear();
      voiceHelper.release();
      if (audioAutoPlayer != null) {
        audioAutoPlayer.release();
      }
      audioAutoPlayer = null;
      handler.removeMessages(0);
      Log.d(MulChatView.TAG, "RoomMessageAdapter clearMessages end");
    }
  }

  @Override
  public final void onCancel() {
    if (audioAutoPlayer != null) {
      audioAutoPlayer.release();
    }

    audioAutoPlayer = null;
  }

  @Override
  public final void onModeChanged(AudioMsg data) {
    Log.d(MulChatView.TAG, "onAutoPlay : " + data);
  }

  @Override
  public final boolean onCheck(AudioMsg data) {
    Log.d(MulChatView.TAG, "onUserPlayUnReadAudio " + data);
    if (audioAutoPlayer == null) {
      return false;
    } else {
      List list = messageList.getMessages();
      int idx = list.indexOf(data);
      int size = messageList.size();
      if (idx < 0 || idx >= size) {
        Log.d(MulChatView.TAG, "this MsgAudioData not in list?? " + data);
        Log.d(MulChatView.TAG, "idx = " + idx);
        Log.d(MulChatView.TAG, "size = " + size);
        Log.d(MulChatView.TAG, "now list:" + messageList.getMessages());
      } else {
        // Copies from the message's index to the end, then reverses the copy so the player, which
        // takes from the end, starts with that message. E.g. with 5 messages and index 2, items 2,
        // 3, 4 become 4, 3, 2, so 2 plays first, then 3, then 4.
        List automessages = new ArrayList();
        List msgList = messageList.getMessages();
        for (int i = idx; i < size; i++) {
          automessages.add(msgList.get(i));
        }
        Collections.reverse(automessages);
        autoPlayAudio(automessages);
      }
    }
    return true;
  }
}
