/*
 * Shared single instance that asks the Baidu map SDK for the device position and publishes the
 * first fix it gets into Common.latitude and Common.longtitude, then calls Info.updateJw.
 * getLocation creates and initialises the BMapManager once, starts it and registers a new
 * listener. stopgetLocation removes that listener and stops the manager, so it needs getLocation
 * to have run first.
 */
package com.ralvifen.mala.ui.baidumap;

import android.content.Context;
import android.location.Location;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKGeneralListener;
import com.ralvifen.mala.Info;
import com.ralvifen.mala.utils.Common;

public class LocationBaidu {
	private static LocationBaidu locationbadu;
	// 定位相关
	LocationListener mLocationListener = null;
	private Location mLastLocation;
	BMapManager mBMapMan = null;
	String mStrKey = "YOUR_BAIDU_MAP_KEY";
	boolean m_bKeyRight = true;// 授权Key正确，验证通过

	private boolean getjwsuc;

	/**
	 * Creates the shared instance on the first call and returns that same instance afterwards.
	 */
	public static LocationBaidu getLocationbadu() {
		if (locationbadu == null) {
			locationbadu = new LocationBaidu();
		}
		return locationbadu;
	}

	public static void setLocationbadu(LocationBaidu locationbadu) {
		LocationBaidu.locationbadu = locationbadu;
	}

	public void getLocation(final Context ctx) {
		// 自身定位
		if (mBMapMan == null) {
			mBMapMan = new BMapManager(ctx);
			mBMapMan.init(this.mStrKey, new MyGeneralListener());
		}
		mBMapMan.start();
		
		// The flag is reset and any earlier listener is removed before the new one is registered,
		// so only one listener is active and it accepts exactly one fix.
		this.setGetjwsuc(false);
		if (mLocationListener != null) {
			mBMapMan.getLocationManager().removeUpdates(mLocationListener);
		}
		mLocationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				// Once a fix has been taken, later callbacks are ignored until the next
				// getLocation call resets the flag.
				if (location != null&&!LocationBaidu.this.getjwsuc) {
					LocationBaidu.this.getjwsuc = true;
					Common.latitude = location.getLatitude();// 纬度
					Common.longtitude = location.getLongitude();// 经度
					mLastLocation = location;
					Info.updateJw(ctx);

				}

			}

		};

		mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);

	}
	public void stopgetLocation(){
		mBMapMan.getLocationManager()
				.removeUpdates(mLocationListener);
		mBMapMan.stop();
	}

	class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			
		}

		@Override
		public void onGetPermissionState(int iError) {
			// 300：授权Key验证失败
			if (iError == 300) {
				// 300 is the SDK's key-check failure code; any other permission error leaves the
				// flag unchanged.
				m_bKeyRight = false;
			}
		}

	}

	public Location getmLastLocation() {
		return mLastLocation;
	}

	public void setmLastLocation(Location mLastLocation) {
		this.mLastLocation = mLastLocation;
	}

	public boolean isGetjwsuc() {
		return getjwsuc;
	}

	public void setGetjwsuc(boolean getjwsuc) {
		this.getjwsuc = getjwsuc;
	}
	
}
