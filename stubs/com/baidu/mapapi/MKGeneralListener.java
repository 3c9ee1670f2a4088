// Stand-in for the Baidu map SDK (device), for tests and the start command: network and key state callbacks.
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
