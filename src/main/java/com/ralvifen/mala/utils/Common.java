/*
 * Holds app-wide mutable values in static fields: screen and head image sizes, last known
 * position, counters, date patterns and run flags, read and written directly by other classes.
 */
package com.ralvifen.mala.utils;

public class Common {
    public static int WIDTH=320;
    public static int HEIGHT=480;
    public static int HEAD_WIDTH=80;
    public static int HEAD_HEIGHT=80;
    public static double longtitude=0;
    public static double latitude=0;
    public static int curIndex=-1;
    public static String deviceid="";
    public static int unreadnum=0;
    public static int follownum=0;
    /**
     * Written in the pattern syntax of SimpleDateFormat.
     */
    public static String DATE_FORMAT="yyyy-MM-dd";
    public static String TIME_FORMAT="yyyy-MM-dd HH:mm:ss";
    public static String TIME_FORMAT_SHORT="HH:mm";
    public static boolean online=false;
    public static int PUSH_connect_interval=30;
    public static boolean exit=false;
    public static boolean updated=false;
}
