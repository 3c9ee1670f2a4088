/*
 * Watches broadcasts to start or stop MiduService. On boot, when a stored user id exists, a new
 * thread waits until the mobile or Wi-Fi network info is present, then starts the service. On
 * every broadcast it checks the active network against Constants.login_midu. Availability with
 * state 0 starts the service. Unavailability with state 2, or no active network, or no user id
 * stops it and sets BackFresh.ha "connect" to "1".
 */
package com.ralvifen.mala.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralvifen.mala.core.BackFresh;
import com.ralvifen.mala.db.DBUtils;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.Util;

public class Receiver extends BroadcastReceiver {
	/**
	 * Set by onReceive and read later by networkWaitTask on its own thread.
	 */
	Context ctx = null;
	  Runnable networkWaitTask = new Runnable()
	  {
	    public void run()
	    {
	      boolean connectSu = false;
	      // Polls every 5 s while both infos are null; once either exists it waits 1 s, starts the
	      // service once and ends. A non-null info does not mean the network is connected.
	      while (!connectSu)
	      {
	    		ConnectivityManager info = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		        NetworkInfo mobNetInfo = info.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		        NetworkInfo mobwifiInfo = info.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		        if (mobNetInfo == null && mobwifiInfo == null) {
					try {
						Thread.sleep(5000L);
					} catch (Exception e) {
						e.printStackTrace();
					}
		          continue;
		        }

		        try
		        {
		          Thread.sleep(1000);
		        }
		        catch (InterruptedException e)
		        {
		          e.printStackTrace();
		        }
		        ctx.startService(new Intent(ctx, MiduService.class));
		        connectSu = true;
	      }
	    }
	  };


	public void onReceive(Context arg0, Intent arg1) {
		ctx = arg0;
		
		String action = arg1.getAction();
		if (action.equals("android.intent.action.BOOT_COMPLETED")){
			Constants.myInfo = DBUtils.getMyInfo(ctx);
			if(!Util.isNull(Constants.myInfo.getUser_id())){
				try {  
                    Thread midupushthread = new Thread(networkWaitTask);  
                    midupushthread.start();
				} catch (Exception e) {}
			}				
		}
		ConnectivityManager connectivityManager = (ConnectivityManager) arg0.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// The else branch covers both a missing active network and an empty user id.
		if (activeNetInfo != null&&!Util.isNull(Constants.myInfo.getUser_id())) {
			final boolean ConneState = activeNetInfo.isAvailable();
			if (!ConneState&&Constants.login_midu == 2) {
				ctx.stopService(new Intent(ctx, MiduService.class));
				BackFresh.ha.put("connect", "1");
			}else if(ConneState&&Constants.login_midu == 0){
				ctx.startService(new Intent(ctx, MiduService.class));
			}
		} else {
			ctx.stopService(new Intent(ctx, MiduService.class));
			BackFresh.ha.put("connect", "1");
		}
	}
}
