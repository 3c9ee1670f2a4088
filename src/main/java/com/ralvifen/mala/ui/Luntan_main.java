/*
 * Shows forum entries in a grid filled by LuntanAdapter and opens the tapped entry in
 * Luntan_browser. The urls array holds nine links, built when each activity instance is created.
 * Each link is made from LUNTAN, the forum id in myInfo and the URL-encoded saved password, and
 * the links differ only in fid, which runs from 1 to 9. Tapping position i opens urls[i] and
 * records i in Common.curIndex.
 */
package com.ralvifen.mala.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralvifen.mala.R;
import com.ralvifen.mala.core.main.MainSocketClient;
import com.ralvifen.mala.ui.adapter.LuntanAdapter;
import com.ralvifen.mala.utils.Common;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.Util;

public class Luntan_main extends BaseActivity implements AdapterView.OnItemClickListener{
	
	 private LuntanAdapter myImageViewAdapter; 

     private GridView my_gridview;
     
	 /**
	  * The base address is taken from the system property mala.luntan, with the literal as the
	  * fallback when the property is not set.
	  */
	 static final String LUNTAN=System.getProperty("mala.luntan","http://im.community.example/code/im.php");// 论坛地址
	 /**
	  * Built as an instance field initializer, so the values reflect myInfo when the activity is
	  * constructed; later profile changes appear only in a new instance. Position 0 maps to fid=1
	  * and position 8 to fid=9.
	  */
	 String[] urls={
			LUNTAN+"?action=synlogin2&username="+Constants.myInfo.getMalaluntan_id()+"&password="+Util.toUTFEncode(Constants.myInfo.getPassword())+"&fid=1",
			LUNTAN+"?action=synlogin2&username="+Constants.myInfo.getMalaluntan_id()+"&password="+Util.toUTFEncode(Constants.myInfo.getPassword())+"&fid=2",
			LUNTAN+"?action=synlogin2&username="+Constants.myInfo.getMalaluntan_id()+"&password="+Util.toUTFEncode(Constants.myInfo.getPassword())+"&fid=3",
			LUNTAN+"?action=synlogin2&username="+Constants.myInfo.getMalaluntan_id()+"&password="+Util.toUTFEncode(Constants.myInfo.getPassword())+"&fid=4",
			LUNTAN+"?action=synlogin2&username="+Constants.myInfo.getMalaluntan_id()+"&password="+Util.toUTFEncode(Constants.myInfo.getPassword())+"&fid=5",
			LUNTAN+"?action=synlogin2&username="+Constants.myInfo.getMalaluntan_id()+"&password="+Util.toUTFEncode(Constants.myInfo.getPassword())+"&fid=6",
			LUNTAN+"?action=synlogin2&username="+Constants.myInfo.getMalaluntan_id()+"&password="+Util.toUTFEncode(Constants.myInfo.getPassword())+"&fid=7",
			LUNTAN+"?action=synlogin2&username="+Constants.myInfo.getMalaluntan_id()+"&password="+Util.toUTFEncode(Constants.myInfo.getPassword())+"&fid=8",
			LUNTAN+"?action=synlogin2&username="+Constants.myInfo.getMalaluntan_id()+"&password="+Util.toUTFEncode(Constants.myInfo.getPassword())+"&fid=9"
	 };
    
     private MainSocketClient socketClient;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("示例论坛", this, -1, R.layout.luntan);
		menudeal(this);
		socketClient=MainSocketClient.getInstance();
		my_gridview = (GridView) findViewById(R.id.grid);
		// Each column is a third of Common.WIDTH.
		my_gridview.setColumnWidth(Common.WIDTH/3);
		myImageViewAdapter = new LuntanAdapter(this);
		my_gridview.setAdapter(myImageViewAdapter);
		my_gridview.setOnItemClickListener(this);
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Common.curIndex=arg2;
		doSubmit(arg2);
	}

	/**
	 * This is not part of OnItemClickListener and is not called by the grid; it does nothing.
	 */
	public void onNothingSelected(AdapterView<?> arg0) {
	}
	
	private void doSubmit(int i) {
		   		Intent intent=new Intent(this,Luntan_browser.class);
		   		Bundle bd=new Bundle();
		   		// A position of 9 or more would make urls[i] throw, and the empty catch below
		   		// would swallow it, so nothing opens.
		   		try {
		   			bd.putString("title","示例论坛");
		   			bd.putString("url",urls[i]);
		   			intent.putExtras(bd);
		   			startActivity(intent);
		   			// curIndex is also set in onItemClick before this call, so on success it holds
		   			// the same value twice.
		   			Common.curIndex=i;
				} catch (Exception e) {
				}
	}
}
