/*
 * Plays a queue of audio messages one at a time on a background thread that the constructor
 * starts. Callers fill a shared list under lock through setPlayList or enqueue. The thread takes
 * items from the end of that list and skips any item that has a local file path; for the rest it
 * points the controller at the URL and starts the message's download. When a download succeeds for
 * the controller's current source, onSuccess plays the cached file. A completion, failure or
 * download status then clears playing and wakes the thread for the next item, until release ends
 * the loop.
 */
package com.galmeto.meshow.room.mode;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AudioPlayer implements PlayerCallback, DownloadListener, Runnable {
  private final static String TAG = AudioPlayer.class.getSimpleName();

  private ModeListener listener;
  private MediaPlayerController downloader;
  /**
   * Guarded by lock. New items go in at index 0 and the thread takes the last one, so the oldest
   * pending item plays first.
   */
  private List playList = new ArrayList();
  private Object lock = new Object();

  private boolean stopped;
  /**
   * True from the moment the thread picks an item until a completion, failure or download-status
   * callback clears it.
   */
  private boolean playing;

  AudioPlayer(MediaPlayerController ms, ModeListener l) {
    if ((downloader = ms) == null) {
      throw new NullPointerException("AudioPlayer can't be null");
    }
    downloader.addListener(this);
    listener = l;
    new Thread(this).start();
  }

  /**
   * Stops current playback and swaps in the given list. The previous list object is cleared first,
   * so a caller must not keep using a list it handed in earlier.
   */
  public final void setPlayList(ArrayList list) {
    Log.d(TAG, "paly:" + list);
    if (!stopped) {
      downloader.stop();
      synchronized (lock) {
        if (playList != null) {
          playList.clear();
        }
        playList = list;
        lock.notify();
      }
    }
  }

  public final void enqueue(AudioMsg data) {
    Log.d(TAG, "paly:" + data);
    if (!stopped) {
      synchronized (lock) {
        Log.d(TAG, "busy:" + playing);
        if (playList != null) {
          playList.add(0, data);
          // While an item is in progress the thread stays waiting; the next callback that clears
          // playing wakes it, and it then picks this item up.
          if (!playing) {
            lock.notify();
          }
        }
      }
    }
  }

  public final void release() {
    synchronized (lock) {
      Log.d(TAG, "Audio::release");
      if (downloader != null) {
        downloader.removeListener(this);
        downloader.setSource((String)null);//for release
      }
      stopped = true;
      lock.notify();
      if (playList != null) {
        playList.clear();
      }
    }
  }

  @Override
  public void run() {
    Log.d(TAG, "Audio::run");
    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
    while (!stopped) {
      synchronized (lock) {
        if (playList != null && playList.size() > 0) {
          playing = true;
          AudioMsg msg = (AudioMsg) playList.get(playList.size() - 1);
          Log.d(TAG, ">>>>>>>>>ready to play :" + msg);
          if (listener != null) {
            listener.onModeChanged(msg);
          }
          String lf = msg.getLocalFilePath();
          Log.d(TAG, "localFile = " + lf);
          // Items that already have a local path are dropped without waiting, so the loop moves
          // straight on to the next one.
          if (!TextUtils.isEmpty(lf)) {
            Log.d(TAG, "ignore has downloaded audio file:" + msg);
            playList.remove(msg);
            playing = false;
            continue;
          }
          String src = msg.getUrl();
          Log.d(TAG, "localFile null and download it:" + src);
          downloader.setSource(src);
          if (msg.getDownloadListener() == null) {
            msg.setDownloadListener(this);
          }
          msg.downloadIfNeeded();
          // The item leaves the list before the wait. The thread then sleeps until a callback, a
          // new item or a new list wakes it.
          playList.remove(msg);
       }
        if (!stopped) {
          try {
            Log.d(TAG, "wait");
            lock.wait();
            Log.d(TAG, "resumed");
          } catch (InterruptedException e) {
            Log.e(TAG, e.getMessage() + "");
            e.printStackTrace();
          }
        } else {
          break;
        }
      }
    }
    Log.d(TAG, "Audio::stop");
  }

  @Override
  public final void onPreparing(String url) {
    Log.d(TAG, "onReadyToPlay:" + url);
  }

  @Override
  public final void onStarted(String url) {
    Log.d(TAG, "onPlay:" + url);
  }

  @Override
  public final void onCompleted(String url) {
    Log.d(TAG, "onComplete:" + url);
    synchronized (lock) {
      playing = false;
      lock.notify();
    }
  }

  @Override
  public final void onFailed(String url) {
    Log.d(TAG, "onError:" + url);
    synchronized (lock) {
      playing = false;
      lock.notify();
    }
  }


  @Override
  public final void onDownloadStart(String url) {
    Log.d(TAG, "onDownLoadStart " + url);
  }

  @Override
  public final void onSuccess(String url) {
    Log.d(TAG, "onDownLoadComplete " + url);
    String currentSource = downloader.getSource();
    // A download that finishes after the source has moved on to another message is ignored.
    if (currentSource != null && currentSource.equals(url)) {
      String key = RoomMessageUtils.getVideoCacheKey(url);
      downloader.play(key);
    }
  }

  @Override
  public final void onStatus(String url, int ret) {
    Log.e(TAG, "onDownLoadError " + ret + "," + url);
    synchronized (lock) {
      playing = false;
      lock.notify();
    }
  }
}
