/*
 * Gathers screen size, model, SDK and release strings, IMEI, app version code and a source string
 * when built from a Context, and toString prints them all. The source string is read from the APK
 * only while UserSession has none stored; it is then saved there, so later instances reuse it.
 */
package com.galmeto.meshow.model;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.util.MeshowUtils;

public final class DeviceInfo {

    public String screenWidth;
    public String screenHeight;
    public String model;

    private String sdkVersion;
    public String release;
    public String imei;
    public int ipVersion;
    public String ipSource;

    public DeviceInfo(Context context) {
        // Both branches at the end of the constructor overwrite this value, so it remains only if
        // an earlier step throws.
        ipSource = "deviceInfo ini";
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // Pixel counts are kept as strings in the current orientation; a width of 1080 becomes
        // "1080".
        screenWidth = String.valueOf(metrics.widthPixels);
        screenHeight = String.valueOf(metrics.heightPixels);
        model = android.os.Build.MODEL;
        sdkVersion = android.os.Build.VERSION.SDK;
        release = android.os.Build.VERSION.RELEASE;
        // NEED:android.permission.READ_PHONE_STATE
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        ipVersion = MeshowUtils.getVersionCode();
        String deviceInfo = UserSession.getInstance().getDeviceInfo();
        // An empty stored value counts as unset, so it triggers a new read from the APK that
        // replaces the value in UserSession.
        if(TextUtils.isEmpty(deviceInfo)) {
            ipSource = MeshowUtils.readApkSource(context);
            UserSession.getInstance().setDeviceInfo(ipSource);
        }else
            ipSource = UserSession.getInstance().getDeviceInfo();

    }

    /**
     * Includes the private sdkVersion; null fields print as "null".
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("DeviceInfo:");
        sb.append("[");
        sb.append("imei=");
        sb.append(imei);
        sb.append(",");
        sb.append("screenWidth=");
        sb.append(screenWidth);
        sb.append(",");
        sb.append("screenHeight=");
        sb.append(screenHeight);
        sb.append(",");
        sb.append("model=");
        sb.append(model);
        sb.append(",");
        sb.append("sdkVersion=");
        sb.append(sdkVersion);
        sb.append(",");
        sb.append("release=");
        sb.append(release);
        sb.append(",");
        sb.append("ipVersion=");
        sb.append(ipVersion);
        sb.append(",");
        sb.append("ipSource=");
        sb.append(ipSource);
        sb.append("]");
        return sb.toString();
    }
}
