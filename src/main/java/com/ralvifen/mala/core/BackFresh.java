/*
 * Runs a background poller that, every 4 ms until Constants.exit is set, drains the shared static
 * map ha and calls refresh((byte)-1) on the registered activity when a "connect" key was posted.
 * The activity is refreshed only while it is a Set_main. Other classes post keys into ha and
 * register the activity through setActivity. getHomes and isHome check whether a home-screen app
 * owns the top task.
 */
package com.ralvifen.mala.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.ui.Set_main;
import com.ralvifen.mala.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 刷新返回
 */
public class BackFresh implements Runnable {
	public static BaseActivity act;
	public  static HashMap<String, String> ha=new HashMap<String, String>();
	boolean gpsoperating;
	/**
	 * 初始化
	 */
	public BackFresh() {
		try {
			// Constructing resets the shared map, so keys posted before a new instance is made are
			// dropped, and each instance starts one more polling thread.
			ha=new HashMap<String, String>();
			new Thread(this).start();
		} catch (Exception e) {}
	}
	public static void setActivity(BaseActivity p){
		act=p;
	}
	public static BaseActivity getActivity(){
		return act;
	}

	/**
	 * 获得属于桌面的应用的应用包名称
	 * 
	 * @return 返回包含所有包名的字符串列表
	 */
	private List<String> getHomes(Context ct) {
		List<String> names = new ArrayList<String>();
		PackageManager packageManager = ct.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
		for(ResolveInfo ri : resolveInfo){
			names.add(ri.activityInfo.packageName);
			System.out.println(ri.activityInfo.packageName);
		}
		return names;
	}

	public boolean isHome(Context ct) {
		ActivityManager mActivityManager = (ActivityManager) ct.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1); 
		List<String> f=   getHomes(ct);
		return f.contains(rti.get(0).topActivity.getPackageName());
	}

	public void run() {
		while(!Constants.exit) {
			try {
				if(act instanceof Set_main){
					int len=ha.size();
						if(len!=0){
							// Iterates a copy of the key set so keys can be removed inside the
							// loop; every key is removed whether or not it is "connect", so other
							// keys are simply discarded.
							for(String key:new ArrayList<String>(ha.keySet())){
								if(key.equals("connect")){
									act.refresh((byte)-1);
								}
								ha.remove(key);
							}
					}
				}
			} catch(Exception e) {}
			try {
				Thread.sleep(4);
			} catch(Exception e) {}
		}
	}
}
