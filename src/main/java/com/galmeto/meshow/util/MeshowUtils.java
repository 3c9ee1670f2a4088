/*
 * Gathers static Android helpers for one app: toasts, soft-keyboard control, alert and progress
 * dialogs, drawable lookup by level or rank, relative-time and date text, asset reading, file
 * download, bitmap saving, network and storage checks, and a device id with two check characters.
 * The methods mostly stand alone. The only shared state is appContext, which setAppContext must
 * fill before getDeviceId runs, plus the digitTable lookup that getDeviceId reads. downloadFile
 * calls isSdCardMounted on every chunk it writes. The three single-button message dialogs all
 * build through createDialog. City names and the apk source string come from assets under the kktv
 * folder.
 */
package com.galmeto.meshow.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.galmeto.meshow.R;
import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.model.RankItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Final and made only of static members, so callers reach every helper as MeshowUtils.name(...)
 * without holding an instance.
 */
public final class MeshowUtils {

    /**
     * Displays a message in a toast.
     *
     * @param context The parent context
     * @param message The text of the message
     */
    public static void showToast(Context context, final String message) {
        // Uses the short toast duration; the context must allow showing a toast, so callers
        // normally pass an Activity or the application context.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Displays a message in a toast.
     *
     * @param context The parent context
     * @param resId   The identifier for a string resource used as
     *                the text of the message
     */
    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Hides the keyboard shown for the given edit text.
     *
     * @param context The parent context
     */
    public static void hideKeyboard(Context context, EditText et) {
        // The token comes from the given EditText, so a null et skips the call entirely, and
        // nothing happens when the input method manager reports it is not active.
        InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMgr.isActive() && et != null) {
            inputMgr.hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Toggles rather than shows or hides, so two calls in a row return the keyboard to its first
     * state; no window token is needed.
     */
    public static void toggleKeyboard(Context context) {
        InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Returns a fixed constant instead of reading the installed package info, so this value
     * changes only when this line is edited.
     */
    public static int getVersionCode() {
        return 33;
    }

    /**
     * getSimOperator yields the SIM's MCC followed by its MNC as one string; the result is true
     * only when that string exactly equals the fixed code below, and false for null or any other
     * operator.
     */
    public static boolean isChinaMobileSim(Context context) {
        boolean result = false;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String numOperator = tm.getSimOperator();
        if (numOperator != null && numOperator.equals("46001")) {
            result = true;
        }
        return result;
    }

    //将图变灰
    public static void toGrayscale(Drawable mDrawable) {
        // mutate() comes first so the filter applies to this drawable alone and not to other
        // drawables loaded from the same resource, which would otherwise share the constant state.
        mDrawable.mutate();
        mDrawable.clearColorFilter();
        // Each of the red, green and blue outputs gets the same weighted sum of the input
        // channels, which yields a gray tone, while the last row passes alpha through unchanged.
        // For pure red (255,0,0) every channel becomes about 78.
        mDrawable.setColorFilter(new ColorMatrixColorFilter(new float[]{
                0.308F, 0.609F, 0.082F, 0, 0,
                0.308F, 0.609F, 0.082F, 0, 0,
                0.308F, 0.609F, 0.082F, 0, 0,
                0, 0, 0, 1, 0}));
    }


    // 显示加载窗口
    public static ProgressDialog showProgressDialog(
            Context context, CharSequence title, CharSequence message,
            boolean indeterminate, boolean cancelable) {

        // Builds, configures and shows the dialog in one step and returns it, so the caller owns
        // dismissing it later.
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }


    /**
     * Runs the chmod command as a separate process and returns at once, without waiting for it or
     * reading its exit status; only a failure to start the process is caught, and that is just
     * printed.
     */
    public static void chmod(String permission, String path) {
        try {
            String command = "chmod " + permission + " " + path;
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The positive button is wired to LogoutDialogListener and the negative to
     * FinishActivityListener with the finish flag. setCancelable(false) blocks back-key dismissal,
     * so one of the two buttons must be pressed.
     */
    public static Dialog showConfirmDialog(Activity activity, CharSequence title, CharSequence message, boolean finish) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.kk_ok, new LogoutDialogListener(activity));
        builder.setNegativeButton(R.string.kk_cancel, new FinishActivityListener(finish, activity));
        // builder.show() creates and displays the dialog in one call and returns it.
        return builder.show();
    }

    /**
     * Reads the stream to the end with the platform default charset and closes it in every case,
     * so the caller must not reuse it.
     */
    public static String readStream(InputStream inputStream) {
        BufferedReader reader;
        reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder buffer = new StringBuilder();
        String line;
        try {
            // readLine drops line terminators, so the lines are joined with no separator; the
            // input "a\nb" comes back as "ab".
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
        } catch (IOException e) {
            // On a read error the text read so far is still returned, so a partial string is
            // possible and no exception reaches the caller.
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return buffer.toString();
    }


    /**
     * Grouping follows the device's default locale; 1234567 becomes "1,234,567" under an English
     * locale.
     */
    public static String formatNumber(long value) {
        return NumberFormat.getNumberInstance().format(value);
    }


    /**
     * Levels 0 through 26 each map to their own drawable. Any other value, including negatives or
     * anything above 26, falls through to the kk_v0 default set before the switch.
     */
    public static int getVipIconRes(int level) {
        int iconRes = R.drawable.kk_v0;
        switch (level) {
            case 0:
                iconRes = R.drawable.kk_v0;
                break;
            case 1:
                iconRes = R.drawable.kk_v1;
                break;
            case 2:
                iconRes = R.drawable.kk_v2;
                break;
            case 3:
                iconRes = R.drawable.kk_v3;
                break;
            case 4:
                iconRes = R.drawable.kk_v4;
                break;
            case 5:
                iconRes = R.drawable.kk_v5;
                break;
            case 6:
                iconRes = R.drawable.kk_v6;
                break;
            case 7:
                iconRes = R.drawable.kk_v7;
                break;
            case 8:
                iconRes = R.drawable.kk_v8;
                break;
            case 9:
                iconRes = R.drawable.kk_v9;
                break;
            case 10:
                iconRes = R.drawable.kk_v10;
                break;
            case 11:
                iconRes = R.drawable.kk_v11;
                break;
            case 12:
                iconRes = R.drawable.kk_v12;
                break;
            case 13:
                iconRes = R.drawable.kk_v13;
                break;
            case 14:
                iconRes = R.drawable.kk_v14;
                break;
            case 15:
                iconRes = R.drawable.kk_v15;
                break;
            case 16:
                iconRes = R.drawable.kk_v16;
                break;
            case 17:
                iconRes = R.drawable.kk_v17;
                break;
            case 18:
                iconRes = R.drawable.kk_v18;
                break;
            case 19:
                iconRes = R.drawable.kk_v19;
                break;
            case 20:
                iconRes = R.drawable.kk_v20;
                break;
            case 21:
                iconRes = R.drawable.kk_v21;
                break;
            case 22:
                iconRes = R.drawable.kk_v22;
                break;
            case 23:
                iconRes = R.drawable.kk_v23;
                break;
            case 24:
                iconRes = R.drawable.kk_v24;
                break;
            case 25:
                iconRes = R.drawable.kk_v25;
                break;
            case 26:
                iconRes = R.drawable.kk_v26;
                break;

        }
        return iconRes;
    }

    /**
     * Levels 1 through 35 map to their own drawable. Zero, negatives and anything above 35 fall
     * back to the lv1 drawable.
     */
    public static int getActorLevelIconRes(int level) {
        int iconRes = R.drawable.kk_name_actor_lv1;
        switch (level) {
            case 1:
                iconRes = R.drawable.kk_name_actor_lv1;
                break;
            case 2:
                iconRes = R.drawable.kk_name_actor_lv2;
                break;
            case 3:
                iconRes = R.drawable.kk_name_actor_lv3;
                break;
            case 4:
                iconRes = R.drawable.kk_name_actor_lv4;
                break;
            case 5:
                iconRes = R.drawable.kk_name_actor_lv5;
                break;
            case 6:
                iconRes = R.drawable.kk_name_actor_lv6;
                break;
            case 7:
                iconRes = R.drawable.kk_name_actor_lv7;
                break;
            case 8:
                iconRes = R.drawable.kk_name_actor_lv8;
                break;
            case 9:
                iconRes = R.drawable.kk_name_actor_lv9;
                break;
            case 10:
                iconRes = R.drawable.kk_name_actor_lv10;
                break;
            case 11:
                iconRes = R.drawable.kk_name_actor_lv11;
                break;
            case 12:
                iconRes = R.drawable.kk_name_actor_lv12;
                break;
            case 13:
                iconRes = R.drawable.kk_name_actor_lv13;
                break;
            case 14:
                iconRes = R.drawable.kk_name_actor_lv14;
                break;
            case 15:
                iconRes = R.drawable.kk_name_actor_lv15;
                break;
            case 16:
                iconRes = R.drawable.kk_name_actor_lv16;
                break;
            case 17:
                iconRes = R.drawable.kk_name_actor_lv17;
                break;
            case 18:
                iconRes = R.drawable.kk_name_actor_lv18;
                break;
            case 19:
                iconRes = R.drawable.kk_name_actor_lv19;
                break;
            case 20:
                iconRes = R.drawable.kk_name_actor_lv20;
                break;
            case 21:
                iconRes = R.drawable.kk_name_actor_lv21;
                break;
            case 22:
                iconRes = R.drawable.kk_name_actor_lv22;
                break;
            case 23:
                iconRes = R.drawable.kk_name_actor_lv23;
                break;
            case 24:
                iconRes = R.drawable.kk_name_actor_lv24;
                break;
            case 25:
                iconRes = R.drawable.kk_name_actor_lv25;
                break;
            case 26:
                iconRes = R.drawable.kk_name_actor_lv26;
                break;
            case 27:
                iconRes = R.drawable.kk_name_actor_lv27;
                break;
            case 28:
                iconRes = R.drawable.kk_name_actor_lv28;
                break;
            case 29:
                iconRes = R.drawable.kk_name_actor_lv29;
                break;
            case 30:
                iconRes = R.drawable.kk_name_actor_lv30;
                break;
            case 31:
                iconRes = R.drawable.kk_name_actor_lv31;
                break;
            case 32:
                iconRes = R.drawable.kk_name_actor_lv32;
                break;
            case 33:
                iconRes = R.drawable.kk_name_actor_lv33;
                break;
            case 34:
                iconRes = R.drawable.kk_name_actor_lv34;
                break;
            case 35:
                iconRes = R.drawable.kk_name_actor_lv35;
                break;
        }
        return iconRes;
    }


    /**
     * The rank is zero-based and the drawables are one-based: rank 0 gives kk_rank1 and rank 14
     * gives kk_rank15. Any rank outside 0 to 14 also gets kk_rank1, so it looks just like first
     * place.
     */
    public static int getRankIconRes(int rank) {
        int iconRes = R.drawable.kk_rank1;
        switch (rank) {
            case 0:
                iconRes = R.drawable.kk_rank1;
                break;
            case 1:
                iconRes = R.drawable.kk_rank2;
                break;
            case 2:
                iconRes = R.drawable.kk_rank3;
                break;
            case 3:
                iconRes = R.drawable.kk_rank4;
                break;
            case 4:
                iconRes = R.drawable.kk_rank5;
                break;
            case 5:
                iconRes = R.drawable.kk_rank6;
                break;
            case 6:
                iconRes = R.drawable.kk_rank7;
                break;
            case 7:
                iconRes = R.drawable.kk_rank8;
                break;
            case 8:
                iconRes = R.drawable.kk_rank9;
                break;
            case 9:
                iconRes = R.drawable.kk_rank10;
                break;
            case 10:
                iconRes = R.drawable.kk_rank11;
                break;
            case 11:
                iconRes = R.drawable.kk_rank12;
                break;
            case 12:
                iconRes = R.drawable.kk_rank13;
                break;
            case 13:
                iconRes = R.drawable.kk_rank14;
                break;
            case 14:
                iconRes = R.drawable.kk_rank15;
                break;
        }
        return iconRes;
    }


    /**
     * Reads and parses the whole city asset on every call, which gives O(n) work for each lookup.
     * The result is "Province Area" joined by a space, or null when gotoId is not positive, the
     * asset cannot be read or parsed, or the id is missing.
     */
    public static String getCityName(Context context, int gotoId) {//用户城市从assets文件里读取

        long s = System.currentTimeMillis();
        if (gotoId <= 0) {
            return null;
        }
        String cityName = null;
        StringBuilder cityJson = new StringBuilder();
        try {
            // The asset is read in a single read sized by available() and then decoded as GBK, so
            // the file must be stored in that encoding.
            InputStream is = context.getResources().getAssets().open("kktv/city.dat");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            String jsonStr = new String(buffer, "gbk");
            cityJson.append(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        Map<Integer, RankItem> provinceMap = new HashMap<Integer, RankItem>();
        Map<Integer, RankItem> areaMap = new HashMap<Integer, RankItem>();
        try {
            JSONArray cityArray = new JSONArray(cityJson.toString());
            int length = cityArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject c = (JSONObject) cityArray.get(i);
                int id = c.getInt("id");
                int parentId = c.getInt("parent_id");
                String name = c.getString("name");
                RankItem item = new RankItem(id, parentId, name);
                // Entries with parent_id 0 are treated as provinces and all others as areas. A
                // repeated id overwrites the earlier entry in its map.
                if (parentId != 0) {//地区
                    areaMap.put(id, item);
                } else {//省份
                    provinceMap.put(id, item);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        // Only area ids are looked up here, so passing a province id returns null even though that
        // province exists.
        RankItem itemgoto = areaMap.get(gotoId);
        if (itemgoto == null) {
            return null;
        } else {
            // The province key is whatever the area item's getScore returns. RankItem was built
            // with (id, parentId, name), and the lookup relies on that accessor giving back the
            // parent id.
            RankItem item = provinceMap.get(itemgoto.getScore());//省份id
            if (item == null) {
                return null;
            } else {
                long e = System.currentTimeMillis();
                String t = "parse and getName==>" + (e - s);

                cityName = item.getName() + " " + itemgoto.getName();
            }
        }
        return cityName;
    }

    /**
     * Uses the app name as the title and a string resource as the message, with
     * DismissAndFinishListener on the single OK button.
     */
    public static Dialog showMessageDialogRes(final Context context, int resId) {

        return createDialog(context, context.getString(R.string.app_name), context.getString(resId), new DismissAndFinishListener(context));
    }

    /**
     * Same as the resource variant, but takes the message text directly and uses
     * DismissAndFinishAltListener for the OK button.
     */
    public static Dialog showMessageDialog(final Context context, CharSequence msg) {

        return createDialog(context, context.getString(R.string.app_name), msg, new DismissAndFinishAltListener(context));
    }

    /**
     * Lets the caller supply the OK-button listener; a null listener still shows the button.
     */
    public static Dialog showMessageDialog(final Context context, CharSequence msg, DialogInterface.OnClickListener onClickListener) {
        return createDialog(context, context.getString(R.string.app_name), msg, onClickListener);
    }

    /**
     * @param title         标题
     * @param msg           信息
     * @param onClickListen 点击监听
     */
    private static Dialog createDialog(final Context context, CharSequence title, CharSequence msg, DialogInterface.OnClickListener onClickListen) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setMessage(msg)
                .setPositiveButton(R.string.kk_ok, onClickListen);
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * A null button label omits that button. If both labels are null the dialog has no buttons and
     * is not cancelable, so the user cannot close it and only the caller can dismiss the returned
     * dialog.
     */
    public static Dialog showTwoButtonDialog(final Context context, CharSequence title, CharSequence msg,
                                             CharSequence positiveBtn, DialogInterface.OnClickListener positiveBtnClickListen,
                                             CharSequence negativeBtn, DialogInterface.OnClickListener negativeBtnClickListen) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setMessage(msg);
        if (positiveBtn != null) {
            builder.setPositiveButton(positiveBtn, positiveBtnClickListen);
        }
        if (negativeBtn != null) {
            builder.setNegativeButton(negativeBtn, negativeBtnClickListen);
        }
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Despite its name, second is compared with currentTimeMillis, so it must be an epoch time in
     * milliseconds. A value of 0 returns null. Past times use the *_ago strings and future times
     * use the *_after strings.
     */
    public static String getTimeAgo(Context context, long second) {
        // Both constants are in milliseconds: one hour is 3,600,000 and one day is 86,400,000.
        final long Hour_Second = 60 * 60 * 1000;
        final long Day_Second = Hour_Second * 24;
        String ago = null;
        if (second == 0) {
            return null;
        }
        long currentTime = System.currentTimeMillis();
        long agoTime = currentTime - second;
        boolean isAfter = false;
        if (agoTime < 0) {
            isAfter = true;
            // A future timestamp is mirrored to a positive distance, and isAfter picks the wording
            // further down.
            agoTime = 0 - agoTime;
        }
        int agoDay = (int) (agoTime / Day_Second);
        // agoHour counts total hours and not hours within the day, but it is only shown when
        // agoDay is 0, so it is then below 24. For 90 minutes, agoDay is 0, agoHour is 1 and
        // agoMins is 30, which picks the hours-and-minutes string.
        int agoHour = (int) (agoTime / Hour_Second);
        int agoMins = (int) ((agoTime % Hour_Second) / 60000);
        // Anything under one minute is rounded up to one minute, so "0 minutes" is never shown and
        // the result is never empty.
        if (agoMins == 0 && agoHour == 0) {
            agoMins = 1;
        }

        StringBuilder play_time = new StringBuilder();
        if (!isAfter) {
            if (agoDay > 0) {
                play_time.append(context.getString(R.string.kk_play_days_ago, agoDay + ""));
            } else if (agoHour > 0 && agoMins > 0) {
                play_time.append(context.getString(R.string.kk_play_hours_min_ago, agoHour + "", agoMins + ""));
            } else if (agoHour == 0 && agoMins > 0) {
                play_time.append(context.getString(R.string.kk_play_min_ago, agoMins + ""));
            } else if (agoHour > 0 && agoMins == 0) {
                play_time.append(context.getString(R.string.kk_play_hours_ago, agoHour + ""));
            }
        } else {
            if (agoDay > 0) {
                play_time.append(context.getString(R.string.kk_play_days_after, agoDay + ""));
            } else if (agoHour > 0 && agoMins > 0) {
                play_time.append(context.getString(R.string.kk_play_hours_min_after, agoHour + "", agoMins + ""));
            } else if (agoHour == 0 && agoMins > 0) {
                play_time.append(context.getString(R.string.kk_play_min_after, agoMins + ""));
            } else if (agoHour > 0 && agoMins == 0) {
                play_time.append(context.getString(R.string.kk_play_hours_after, agoHour + ""));
            }
        }
        ago = play_time.toString();
        return ago;
    }

    /**
     * 根据发表的时间
     *
     * @param ms      毫秒
     */
    public static String formatDynamicTime(Context context, long ms) {
        if (ms == 0) {
            return null;
        }
        long nowTime = System.currentTimeMillis();
        //一天的毫秒值
        final long one_day = 24 * 60 * 60 * 1000;
        // Yesterday is found by subtracting exactly 24 hours, so the yesterday check compares the
        // month-day of now minus one day with the month-day of the selected time.
        Date yesterday = new Date(new Long(nowTime - one_day));
        Date selectTime = new Date(new Long(ms));
        // Locale.US keeps the digits Western while the localized year, month and day unit strings
        // are placed between the fields.
        SimpleDateFormat allDayPattern = new SimpleDateFormat("yyyy" + context.getResources().getString(R.string.kk_year) +
                "MM" + context.getResources().getString(R.string.kk_month) + "dd" + context.getResources().getString(R.string.kk_day), Locale.US);
        SimpleDateFormat dayPattern = new SimpleDateFormat("MM" + context.getResources().getString(R.string.kk_month) +
                "dd" + context.getResources().getString(R.string.kk_day), Locale.US);
        SimpleDateFormat year = new SimpleDateFormat("yyyy", Locale.US);
        // Only the year strings decide between full-date output and relative output, so any time
        // in an earlier calendar year prints the full date, even one from a few minutes ago across
        // New Year.
        String nowYear = year.format(nowTime);
        String selYear = year.format(selectTime);
        String ydString = dayPattern.format(yesterday);   //获取昨天的日期
        String sdString = dayPattern.format(selectTime);   //获取选中的日期
        //除的顺序：先天，时 分   秒 毫秒
        //模运算的顺序：先天，时 分   秒 毫秒
        int division[] = {24, 60, 1000};

        // Holds the minute bucket limits. 1–10 are shown exactly, 11–20 become 20, 21–30 become
        // 30, and so on up to 51–59, which becomes 60. Index 1 also serves as the seconds
        // threshold for "now".
        int comparTime[] = {0, 1, 10, 11, 20, 21, 30, 31, 40, 41, 50, 51, 60};

        // For 25 min 30 s, totalMs is 1,530,000, so day is 0, hour is 0, minute is 25 and second
        // is 30. The 21–30 bucket then gives "30" plus the minute string.
        long totalMs = nowTime - ms;   //距离现在的毫秒值
        //相差天数
        int day = (int) (totalMs / (division[0] * division[1] * division[1] * division[2]));
        //相差小时
        int hour = (int) ((totalMs % (division[0] * division[1] * division[1] * division[2])) / (division[1] * division[1] * division[2]));
        //相差分钟
        int minute = (int) ((totalMs % (division[0] * division[1] * division[1] * division[2])) % (division[1] * division[1] * division[2]) / (division[1] * division[2]));
        //相差秒
        int second = (int) ((totalMs % (division[0] * division[1] * division[1] * division[2])) % (division[1] * division[1] * division[2]) % (division[1] * division[2]) / (division[2]));
        StringBuilder play_time = new StringBuilder();
        if (nowYear.equals(selYear)) {
            // day is above 0 only once a full 24 hours have passed, so the yesterday check applies
            // only to times at least a day old.
            if (day > comparTime[0]) {
                if (ydString.equals(sdString)) {
                    play_time.append(context.getString(R.string.kk_dynamic_yesterday));
                } else {
                    play_time.append(sdString);
                }
            } else {//day<1
                if (hour > comparTime[0]) {
                    //小时
                    play_time.append(hour + context.getString(R.string.kk_dynamic_hour));
                } else {//hour < 1
                    if (minute > comparTime[0]) {
                        //分钟
                        if (minute >= comparTime[1] && minute <= comparTime[2]) {
                            play_time.append(minute + context.getString(R.string.kk_dynamic_minute));

                        } else if (minute >= comparTime[3] && minute <= comparTime[4]) {
                            play_time.append(comparTime[4] + context.getString(R.string.kk_dynamic_minute));

                        }//20分钟
                        else if (minute >= comparTime[5] && minute <= comparTime[6]) {
                            play_time.append(comparTime[6] + context.getString(R.string.kk_dynamic_minute));

                        }//30分钟
                        else if (minute >= comparTime[7] && minute <= comparTime[8]) {
                            play_time.append(comparTime[8] + context.getString(R.string.kk_dynamic_minute));

                        }//40分钟
                        else if (minute >= comparTime[9] && minute <= comparTime[10]) {
                            play_time.append(comparTime[10] + context.getString(R.string.kk_dynamic_minute));

                        }//50分钟
                        else if (minute >= comparTime[11] && minute < comparTime[12]) {
                            play_time.append(comparTime[12] + context.getString(R.string.kk_dynamic_minute));

                        }

                    } else {//分钟小于1
                        // A future timestamp in the current year makes totalMs negative, which
                        // makes every part zero or below, so it lands here and reads as "now".
                        if (second <= comparTime[1]) {
                            play_time.append(context.getString(R.string.kk_dynamic_now));

                        } else {
                            play_time.append(second + context.getString(R.string.kk_dynamic_second));

                        }
                    }

                }
            }
        } else {
            play_time.append(allDayPattern.format(selectTime));
        }
        return play_time.toString();
    }

    /**
     * 保存照片到sd卡
     */
    public static boolean saveBitmap(final Bitmap bmp, String filePath, Bitmap.CompressFormat compressFormat, int quality) {
        String msg = "saveBitmaptoFile filePath=" + filePath;

        if (bmp == null || filePath == null) {
            return false;
        } else {
            boolean success = true;
            File f = new File(filePath);
            String msg2 = "f=" + f;
            String msg3 = "f.getParentFile()=" + f.getParentFile();
            // mkdirs is called before the file is opened so that writing to a new folder works;
            // its result is not checked, and a failure shows up as FileNotFoundException below.
            f.getParentFile().mkdirs();
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(f);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                String msg4 = "f=" + f;
                return false;
            }
            bmp.compress(compressFormat, 60, fos);// 固定以60的质量压缩
            try {
                fos.flush();
            } catch (IOException e1) {
                e1.printStackTrace();
                success = false;
            }
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                success = false;
            }
            return success;
        }
    }

    /**
     * Reads the whole apk source asset with the platform default charset. The result is never
     * null: on any failure it returns "Exception:" followed by the message, so callers cannot tell
     * failure text from asset content by a null check.
     */
    public static String readApkSource(Context context) {
        String result = null;
        try {
            InputStream is = context.getResources().getAssets().open("kktv/apksource.dat");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            result = new String(buffer);
            String msg = "apkSource ->" + result;
        } catch (Exception e) {
            e.printStackTrace();
            String msg = "eee-" + e.getMessage();
            result = "Exception:" + e.getMessage();
        }
        return result;
    }


    /**
     * 下载文件
     *
     * @param urlStr   下载路径
     * @param filePath 保存文件路径
     * @return 下载状态 0完成 3文件找不到 91 连接超时 93 malformedURLException -1 其他异常
     */
    public static synchronized int downloadFile(String urlStr, String filePath) {
        URL url;
        URLConnection urlConnection;
        long filesize = 0;
        int result = 0;
        File file = new File(filePath);
        if (!file.exists()) {
            InputStream inputStream = null;
            FileOutputStream fos = null;
            try {
                url = new URL(urlStr);
                urlConnection = url.openConnection();
                // Allows 20 s to connect and 60 s between reads; either timeout ends in the
                // SocketTimeoutException branch and gives 91.
                urlConnection.setConnectTimeout(20000);
                urlConnection.setReadTimeout(60000);
                urlConnection.connect();

                // For an HTTP URL, a missing resource makes getInputStream throw
                // FileNotFoundException, which maps to 3, the same code given when the output file
                // cannot be created.
                inputStream = urlConnection.getInputStream();

                //如果目录不存在创建
                file.getParentFile().mkdirs();
                fos = new FileOutputStream(file);
                filesize = urlConnection.getContentLength();
                String l = "filesize-->" + filesize;
                int len = 0;


                // 每次读的大小为4K
                byte[] buffer = new byte[4096];
                long downsize = 0;
                while ((len = inputStream.read(buffer)) > 0) {
                    // External storage is checked before each 4 KB chunk is written. Once it is
                    // unmounted, the loop stops with -1 and the partial file is deleted below.
                    if (!MeshowUtils.isSdCardMounted()) {
                        result = -1;
                        break;
                    }
                    downsize += len;
                    fos.write(buffer, 0, len);

                    String t = "downloading..." + (filesize == 0 ? 0 : (int) ((downsize * 100) / filesize)) + "%";
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                result = 93;
            } catch (SocketTimeoutException e1) {
                e1.printStackTrace();
                result = 91;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                result = 3;
            } catch (Exception e) {
                e.printStackTrace();
                result = -1;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
            // Any non-zero result deletes the partly written file, so a later call retries instead
            // of treating the fragment as a finished download.
            if (result != 0 && file.exists()) {//下载失败并且文件存在，删掉
                boolean deletFile = file.delete();
                String l = ">>>>delete file when download failed-" + deletFile;
            }
        }
        return result;
    }


    /**
     * Process-wide context that only getDeviceId reads; it must be set before that call, or the
     * settings lookup fails on a null reference.
     */
    private static Context appContext;
    /**
     * A 16-entry character lookup that getDeviceId indexes with sums modulo 16 to pick each
     * appended check character.
     */
    private static byte[] digitTable = "01239a48bcd567ef".getBytes();

    public static void setAppContext(Context context) {
        appContext = context;
    }

    /**
     * Returns the base id followed by two check characters, so the result is two characters longer
     * than the base. The base is ANDROID_ID, or a UUID kept in UserSession when ANDROID_ID is null
     * or equals the fixed value below.
     */
    public static String getDeviceId() {
        String androidId = Settings.Secure.getString(appContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        if (androidId == null || androidId.equals("9774d56d682e549c")) {
            // The stored UUID is reused when present; one is created and saved only when none
            // exists, which keeps the id stable across calls.
            androidId = UserSession.getInstance().getDeviceUuid();
            if (TextUtils.isEmpty(androidId)) {
                androidId = UUID.randomUUID().toString();
                UserSession.getInstance().setDeviceUuid(androidId);
            }
        }

        String id = null;
        if (androidId != null && androidId.length() > 0) {
            int length = androidId.length();
            int sum = 0;
            // Only characters at even indices (0, 2, 4, …) are summed. For the base "ab" only 'a'
            // (97) counts, and 97 % 16 = 1 picks digitTable entry 1.
            for (int i = 0; i < length; i = i + 2) {
                sum = sum + androidId.charAt(i);

            }
            int remainder = sum % 16;
            char c1 = (char) digitTable[remainder];
            id = androidId + c1;
            // The second sum adds the first character, the first sum and one more character. For
            // "ab": 97 + 97 = 194, plus 'b' (98) gives 292, and 292 % 16 = 4 picks entry 4.
            int sum2 = id.charAt(0);
            sum2 = sum2 + sum;

            char c2 = 0;
            // Short bases of 8 characters or fewer take their last original character. Longer ones
            // take index 8 of id, which already includes the first check character but lies within
            // the base because the base is longer than 8.
            if (length <= 8) {
                c2 = id.charAt(length - 1);
            } else {
                c2 = id.charAt(8);
            }
            sum2 = sum2 + c2;
            remainder = sum2 % 16;

            c1 = (char) digitTable[remainder];
            id = id + c1;
        }
        return id;
    }


    //获取状态栏高度
    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

        int statusBarHeight = frame.top;

        if (statusBarHeight == 0) {
            try {
                // Any failure here, from a missing class to a missing field or an inaccessible
                // one, is caught and printed, and 0 is returned.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(obj).toString());
                statusBarHeight = activity.getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }


    //get file path from uri
    public static String getPathFromUri(Context context, Uri uri) {
        String filePath = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = (((Activity) context).getContentResolver()).query(uri,
                projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index < 0)  // 如果小于0说明不存在
            {
                cursor.close();
            } else {
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(column_index);
                }
                cursor.close();
            }
        } else {
            filePath = uri.getPath();
        }
        return filePath;
    }


    //判断网络是否打开了WIFI和GPRS
    public static int getNetworkType(Context context) {//先检查wifi，再检查2g/3g
        int netType = 0;
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobNetInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (wifiNetInfo != null) {
            String msg = "wifiNetInfo.............. state=" + wifiNetInfo.getState();
            if (wifiNetInfo.getState() == NetworkInfo.State.CONNECTED) {
                netType = 1;
            }
        }
        if (mobNetInfo != null && netType == 0) {
            String msg = "mobNetInfo.............. state=" + mobNetInfo.getState();
            if (mobNetInfo.getState() == NetworkInfo.State.CONNECTED) {
                netType = 2;
            }
        }

        return netType;
    }


    // 检查SDCard是否Mounted
    public static boolean isSdCardMounted() {
        // True only for the fully mounted read-write state; read-only and other states count as
        // not mounted.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * True only with at least seven digit characters anywhere in the string, so separators do not
     * matter: "138-0013" has seven digits and passes. Null or empty gives false, and
     * Character.isDigit also counts non-ASCII digits.
     */
    public static boolean containsEnoughDigits(String cell) {
        boolean result = false;
        if (!TextUtils.isEmpty(cell)) {
            int length = cell.length();
            int digitCount = 0;
            for (int i = 0; i < length; i++) {
                if (Character.isDigit(cell.charAt(i))) {
                    digitCount++;
                }
            }
            result = digitCount > 6;
        }
        return result;
    }


}
