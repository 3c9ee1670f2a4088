/*
 * Static helpers for the room chat: live file-server URLs for the current user, ordering and
 * display text for message times, duration text for voice clips, and cache keys built from a
 * directory plus a URL hash.
 */
package com.galmeto.meshow.room.mode;

import android.content.Context;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.R;
import com.galmeto.meshow.UserSession;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RoomMessageUtils {
	private final static String TAG = RoomMessageUtils.class.getSimpleName();

  // 拼接当前用户的livefs地址
  static String getLiveFsUrlU2() {
    // The system property meshow.livefs replaces the default base address, and the user id from
    // UserSession ends the query.
    return System.getProperty("meshow.livefs", "http://lfs.streaming.example:5888") + "/livefs/?m=u2&u="
        + UserSession.getInstance().getUserId();
  }

  static String getLiveFsUrlU1() {
    return System.getProperty("meshow.livefs", "http://lfs.streaming.example:5888") + "/livefs/?m=u1&u="
        + UserSession.getInstance().getUserId();
  }

  // 按时间比较消息：时间为0的排在最后，时间相同的相等
  static int compareMessageTime(long time, long otherTime) {
    // E.g. (0, 5) gives 1, (5, 0) gives -1 and (0, 0) gives 0.
    if (time == otherTime) {
      return 0;
    }
    if (time == 0 || otherTime == 0) {
      return time == 0 ? 1 : -1;
    }
    return time < otherTime ? -1 : 1;
  }

  // 获取缓存key
  static String getImageCacheKey(String url) {
    // A null URL gives null. Otherwise the key is the directory plus String.hashCode, so equal
    // URLs always share a key.
    return url == null ? null : (AppConfig.avatarCacheDir + url.hashCode());
  }


  // 按照月日时分格式化消息时间
  static String formatMessageTime(Context context, long timestamp) {
    long timePst = System.currentTimeMillis();
    Date curDate = new Date(timePst);
    Date msgDate = new Date(timestamp);

    // Dates are compared field by field in the default time zone. A message from the previous
    // month's last day fails the same-month test and gets the month-day form, not the yesterday
    // label.
    int curDay = curDate.getDate();
    int msgDay = msgDate.getDate();
    int curMonth = curDate.getMonth();
    int msgMonth = msgDate.getMonth();
    int curYear = curDate.getYear();
    int msgYear = msgDate.getYear();

    String timeStr;
    SimpleDateFormat sdf;
    if (curYear == msgYear && curMonth == msgMonth && curDay == msgDay) {
      sdf = new SimpleDateFormat("HH:mm");
      timeStr = sdf.format(timestamp);
    } else if (curYear == msgYear && curMonth == msgMonth && curDay - msgDay == 1) {
      StringBuilder builder = new StringBuilder(context.getString(R.string.kk_yesterday));
      sdf = new SimpleDateFormat(builder.append(" HH:mm").toString());
      timeStr = sdf.format(timestamp);
    } else {
      StringBuilder builder = new StringBuilder()
          .append("MM").append(context.getString(R.string.kk_month))
          .append("dd").append(context.getString(R.string.kk_day)).append(" HH:mm");
      sdf = new SimpleDateFormat(builder.toString());
      timeStr = sdf.format(timestamp);
    }
    return timeStr;
  }

  // 计算时间
  static String formatDuration(long recorderSecond) {
    // E.g. 125 seconds gives minute 2 and second 5, printed 2'5". Under a minute only the seconds
    // appear, and 0 gives 0".
    int second = (int) Math.ceil(recorderSecond % 60.0);
    int minute = (int) (recorderSecond / 60.0);
    StringBuilder result = new StringBuilder();
    if (minute > 0) result.append(minute + "'");
    result.append(second + "\"");
    return result.toString();
  }

  static String getAudioCacheKey(String url) {
    return url == null ? null : (AppConfig.pictureCacheDir + url.hashCode());
  }

  static String getVideoCacheKey(String url) {
    return url == null ? null : (AppConfig.audioCacheDir + url.hashCode());
  }

}
