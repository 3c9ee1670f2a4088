// Stand-in for the Baidu map SDK (device), for tests and the start command: gives the fix of system properties mala.lat / mala.lng.
package com.baidu.mapapi;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Each request (and each start) posts one fix to the registered listeners on the main looper,
 * while the manager is started. The position is read from mala.lat / mala.lng at that moment.
 */
public class MKLocationManager {
	private final BMapManager owner;
	private final List<LocationListener> listeners = new ArrayList<LocationListener>();

	MKLocationManager(BMapManager owner) {
		this.owner = owner;
	}

	public void requestLocationUpdates(LocationListener l) {
		synchronized (listeners) {
			if (!listeners.contains(l))
				listeners.add(l);
		}
		fire();
	}

	public void removeUpdates(LocationListener l) {
		synchronized (listeners) {
			listeners.remove(l);
		}
	}

	void fire() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!owner.started)
					return;
				Location loc = new Location("baidu");
				loc.setLatitude(Double.parseDouble(System.getProperty("mala.lat", "39.9087")));
				loc.setLongitude(Double.parseDouble(System.getProperty("mala.lng", "116.3975")));
				loc.setTime(System.currentTimeMillis());
				List<LocationListener> ls;
				synchronized (listeners) {
					ls = new ArrayList<LocationListener>(listeners);
				}
				for (LocationListener l : ls)
					l.onLocationChanged(loc);
			}
		});
	}
}
