// Stand-in for the Baidu map SDK (device), for tests and the start command: the map manager owning the location manager.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private final MKLocationManager locationManager = new MKLocationManager(this);
	boolean started;

	public BMapManager(Context ctx) {
	}

	/** any key is accepted */
	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}

	public boolean start() {
		started = true;
		return true;
	}

	public boolean stop() {
		started = false;
		return true;
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}
}
