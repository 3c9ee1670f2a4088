// Stand-in for the Baidu map SDK (device), for tests and the start command: receives position fixes.
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
