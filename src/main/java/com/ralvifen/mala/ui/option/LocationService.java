/*
 * Opens a static "定位服务" (location service) screen from the locationservice layout, with no logic
 * of its own.
 */
package com.ralvifen.mala.ui.option;

import android.os.Bundle;

import com.ralvifen.mala.R;
import com.ralvifen.mala.ui.BaseActivity;

public class LocationService extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("定位服务", this, -1,
				R.layout.locationservice);
	}
}
