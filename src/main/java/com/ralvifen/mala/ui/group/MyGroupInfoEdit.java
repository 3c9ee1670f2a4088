/*
 * Lets the user edit a group's place, theme, introduction and photos, then saves the changes to
 * the server. onCreate fills the form from the MyGroup passed in the intent; when its modify
 * status is 1, GetCheckingGroupInfoTask first reloads the pending version from the server and
 * setInfo fills the form afterwards. The photo grid is driven by the shared picids list, which
 * camera, gallery, crop and context-menu actions change and mHandler redraws. GetDataTask uploads
 * the compressed local photos with a list of photo order and identity, and the activity finishes
 * with RESULT_OK on success.
 */
package com.ralvifen.mala.ui.group;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvifen.mala.Info;
import com.ralvifen.mala.R;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.net.NetConnection;
import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.ui.MyView.MyGridView;
import com.ralvifen.mala.ui.adapter.HeadAdapter;
import com.ralvifen.mala.ui.common.Pic;
import com.ralvifen.mala.ui.common.group.MyGroup;
import com.ralvifen.mala.utils.BackPicThread;
import com.ralvifen.mala.utils.Common;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.Util;
import com.ralvifen.mala.zip.ZipUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MyGroupInfoEdit extends BaseActivity implements OnClickListener{
	TextView title_tv,placetype_tv,place_tv,grouptitle_tv,intro_tv; 
	Button left_tv,right_tv;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static int SELECT_PICTURE = 0;
    private static int TAKE_PICTURE = 1;
    private static int CROP_PICTURE = 2;
    private static int ADDRESS = 3;
    RelativeLayout placetype_rl,place_rl,grouptitle_rl,groupintro_rl;
    MyGroup mygroup;
    MyGridView pics_gv;
	/**
	 * Grid contents: real photos, plus one empty Pic at the end as the add slot while there are
	 * fewer than maxsize entries. The list never holds more than maxsize entries, so a full list
	 * of 8 photos has no add slot.
	 */
	ArrayList<Pic> picids = new ArrayList<Pic>();
	HeadAdapter picAdapter;
	/**
	 * Index used to name the local files of new photos; it starts at the number of existing photos
	 * and grows by one per added photo, so each new file name is distinct.
	 */
	int operindex;
	/**
	 * Set by the long-click listener just before the context menu is built, because the menu
	 * listener itself is not given the grid position.
	 */
	int longclickpos;
	/**
	 * Cap on picids entries, the add slot included.
	 */
	int maxsize = 8;
	 PopupWindow pw;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("",this, R.layout.common_bt_left_right_title, R.layout.mygroupinforedit);  
        // Falls back to an empty group so the getters below have an object to read.
        mygroup = (MyGroup)this.getIntent().getParcelableExtra("mygroup");
        if( mygroup == null ){
        	mygroup = new MyGroup();
        }
        
        title_tv = (TextView) findViewById( R.id.title );
        title_tv.setText(mygroup.getTheme());
        
        placetype_tv = (TextView) findViewById(R.id.placetype_tv);
        place_tv = (TextView) findViewById(R.id.place_tv);
        grouptitle_tv = (TextView) findViewById(R.id.theme_tv);
        intro_tv = (TextView) findViewById(R.id.intro_tv);
        
        // A status of 1 means a pending edit exists on the server, so the form waits for that
        // data; otherwise it fills at once from the intent's group.
        if( mygroup.getModify_status() == 1 ){
        	new GetCheckingGroupInfoTask().execute();
        }else{
        	setInfo(true);
        }
        left_tv = (Button) findViewById( R.id.left );
        left_tv.setOnClickListener(this);
        right_tv = (Button) findViewById( R.id.right );
        right_tv.setOnClickListener(this);
        right_tv.setText("保存");
        
        //==================pics
        pics_gv = (MyGridView) findViewById(R.id.pics);
        picAdapter = new HeadAdapter( this ,picids,true);
        pics_gv.setAdapter(picAdapter);
        pics_gv.setOnItemClickListener(new OnItemClickListener(){
			//已有图片则查看，否则选择拍照或图库
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,long arg3) {
				// An entry with a local large file or a server id is an existing photo and is
				// opened for viewing; the empty add slot has neither, so tapping it offers camera
				// or gallery instead.
				Pic pic = picids.get(pos);
				if( !Util.isNull(pic.getUrl_large_local())
						||!Util.isNull(pic.getId())){
					// Only photos with a local large file go to the viewer, and the tapped grid
					// position is passed with them.
					ArrayList<Pic> pics = new ArrayList<Pic>();
					for( int i = 0 ; i < picids.size() ; i ++ ){
						if(!Util.isNull(picids.get(i).getUrl_large_local())){
							pics.add(picids.get(i));
						}
					}
					Util.showPic(MyGroupInfoEdit.this,pics,pos);
				}else{
					new AlertDialog.Builder(MyGroupInfoEdit.this)
				    .setTitle("选择图片方式")
				    .setItems(new String[] { "拍照", "选取照片", "取消" },
				        new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog,
				                int whichButton) {
				            	switch (whichButton) {
				                case 0:
				                	try{
				                    // 方法一调用系统的照相机
				                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				                    // 方法一需要指定拍摄照片的位置，故要指定SDCard
				                    File out = new File(Environment.getExternalStorageDirectory(), "camera.png");
				                    // The camera writes to a fixed camera.png on external storage;
				                    // onActivityResult reads the same path back after
				                    // TAKE_PICTURE.
				                    Uri uri = Uri.fromFile(out);
				                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				                    intent.putExtra("android.intent.extra.screenOrientation", true);
				                    startActivityForResult(intent, TAKE_PICTURE);
				                	}catch(Exception e){
				                		Util.unConfirmMsg(MyGroupInfoEdit.this, "无法启动相机");
				                	}
				                    break;
				                case 1:
				                    // 方法二调用系统的图库
				                    Intent intent1 = new Intent(Intent.ACTION_PICK, null);
				                    intent1.setDataAndType( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
				                      "image/*");
				                    startActivityForResult(intent1, SELECT_PICTURE);
				                    break;
				            	}
				            }
				        }).show();
				}
			}
        });
        
        pics_gv.setOnItemLongClickListener(new OnItemLongClickListener(){
			public boolean onItemLongClick(AdapterView<?> arg0,
					View arg1, int pos, long arg3) {
				// Returning false leaves the long press unconsumed, so the grid still goes on to
				// open its context menu.
				longclickpos = pos;
				return false;
			}
        });
        pics_gv.setOnCreateContextMenuListener(new OnCreateContextMenuListener(){
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenuInfo menuInfo) {
				// The menu gets its items only for entries with a local large file, so
				// long-pressing the add slot gives an empty menu.
				Pic pic = picids.get(longclickpos);
				if(!Util.isNull(pic.getUrl_large_local())){
					menu.setHeaderTitle("选择操作");  
					menu.add(Menu.NONE, R.id.tohead, 0, "设置为头像");
					menu.add(Menu.NONE, R.id.delete, 1, "删除该图片"); 
				}
			}
        });
        
        placetype_rl = (RelativeLayout) findViewById(R.id.placetype_rl);
        placetype_rl.setOnClickListener(this);
        place_rl = (RelativeLayout) findViewById(R.id.place_rl);
        place_rl.setOnClickListener(this);
        grouptitle_rl = (RelativeLayout) findViewById(R.id.grouptitle_rl);
        grouptitle_rl.setOnClickListener(this);
        groupintro_rl = (RelativeLayout) findViewById(R.id.groupintro_rl);
        groupintro_rl.setOnClickListener(this);
    }
    
    @Override
	public void refresh(byte rtype) {
		switch(rtype){
		case 11:
			Util.setMsg(mHandler, "info", null, rtype);
			break;
		}
	}

	public void onClick(View v) {
		switch( v.getId() ){
		case R.id.left:
			this.finish();
			break;
		case R.id.right:
			// Saving runs in GetDataTask, which disables this button until it ends.
			new GetDataTask().execute();
			break;
		case R.id.placetype_rl:
		case R.id.place_rl:
			// Both place rows open the same bottom popup of place types; the popup's three options
			// and its cancel button call back into this onClick.
			View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.placetype,
					null);
			pw = new PopupWindow(contentView,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,true);
			pw.setBackgroundDrawable(getResources().getDrawable(R.drawable.gnl_dt));
			pw.showAtLocation((View) findViewById(R.id.placetype_rl),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
			pw.setFocusable(true);
			pw.setOutsideTouchable(true);
			RelativeLayout squar = (RelativeLayout) contentView.findViewById(R.id.squar);
			squar.setOnClickListener(this);  
			RelativeLayout building = (RelativeLayout) contentView.findViewById(R.id.building);
			building.setOnClickListener(this); 
			RelativeLayout school = (RelativeLayout) contentView.findViewById(R.id.school);
			school.setOnClickListener(this);   
			Button cancel = (Button)contentView.findViewById(R.id.cancel);
			cancel.setOnClickListener(this);   
			break;
		case R.id.cancel:
			// pw is the popup created by the place-row case above; this button exists only inside
			// it.
			pw.dismiss();
			break;
		case R.id.grouptitle_rl:
			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(
					 R.layout.alert_dialog_entry, null);
			final EditText ev = (EditText) textEntryView
					.findViewById(R.id.mobile_edit); 
			ev.setText(mygroup.getTheme());
			// An empty theme is rejected with a message; an accepted one updates the group, the
			// theme row and the title bar.
			new AlertDialog.Builder(this)
					.setTitle("修改主题")
					.setView(textEntryView)
					.setPositiveButton(
							"确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									String tmpname = ev.getText()
											.toString();
									if (!Util
											.isNull(tmpname)) {
										String theme = ev.getText().toString();
										mygroup.setTheme(theme);
										grouptitle_tv.setText(theme);
										title_tv.setText(mygroup.getTheme());
									} else {
										Util
												.unConfirmMsg(
														MyGroupInfoEdit.this,
														"主题不能为空");
									}
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
			break;
		case R.id.groupintro_rl:
			LayoutInflater factory1 = LayoutInflater.from(this);
			final View textEntryView1 = factory1.inflate(
					 R.layout.alert_dialog_entry, null);
			final EditText ev1 = (EditText) textEntryView1
					.findViewById(R.id.mobile_edit); 
			ev1.setText(mygroup.getIntroduction());
			// Same flow as the theme dialog, but for the introduction, which also may not be
			// empty.
			new AlertDialog.Builder(this)
					.setTitle("修改介绍")
					.setView(textEntryView1)
					.setPositiveButton(
							"确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									String tmpname = ev1.getText()
											.toString();
									if (!Util
											.isNull(tmpname)) {
										String intro = ev1.getText().toString();
										mygroup.setIntroduction(intro);
										intro_tv.setText(intro);
									} else {
										Util
												.unConfirmMsg(
														MyGroupInfoEdit.this,
														"介绍不能为空");
									}
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
			break;
		case R.id.school:
		case R.id.squar:
		case R.id.building:
			// The chosen place type goes to the place list as addrtype; its result comes back
			// under ADDRESS.
			pw.dismiss();
			Intent intentn = new Intent(this,CreateGroupPlaceList.class);
			Bundle bd = new Bundle();
			if( v.getId() == R.id.school ){
				bd.putString("addrtype", "学校");
			}else if( v.getId() == R.id.building ){
				bd.putString("addrtype", "写字楼");
			}else if( v.getId() == R.id.squar ){
				bd.putString("addrtype", "小区");
			}
			intentn.putExtras(bd);
			startActivityForResult( intentn, ADDRESS);
			break;
		}
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	try{
    	if (resultCode == RESULT_OK) {
        Bitmap b = null;
        if (requestCode == SELECT_PICTURE) {
          Uri uri = data.getData();
          // 返回的URI需要进行处理，才能够进行裁剪
          startPhotoZoom(data.getData());
        } else if (requestCode == TAKE_PICTURE) {
            // The camera file is copied into the media store and the returned content Uri is what
            // gets cropped.
            Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(
                    this.getContentResolver(), new File(Environment.getExternalStorageDirectory(), "camera.png").getPath(), null, null));
          startPhotoZoom(uri);
        } else if (requestCode == CROP_PICTURE) {
          if (data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
              b = (Bitmap) extras.getParcelable("data");
            }
          }
        }else if( requestCode == ADDRESS ){
        	// The place list returns name, type and coordinates; they are shown and stored on the
        	// group so GetDataTask sends them.
        	Bundle bd = data.getExtras();
        	String addname = bd.getString("addrname");
        	String addtype = bd.getString("addrtype");
        	placetype_tv.setText(addtype);
        	place_tv.setText(addname);
        	
        	double longi = bd.getDouble("longi");
        	double lati = bd.getDouble("lati");

   			mygroup.setAddress_type(addtype);
   			mygroup.setAddress(addname);
   			mygroup.setLongitude(longi);
   			mygroup.setLatitude(lati);
        }
        if( b != null ){
        	// Each photo is saved twice, as a large and a small local file named from the group id
        	// and operindex.
        	String local_large = Util.getPicName_local_large( this , mygroup.getId() , operindex + "" );
        	Util.compressImage(b,local_large,600,100);
	    	  
	    	  String local_small = Util.getPicName_local_small( this , mygroup.getId() , operindex + "" );
	    	  Util.compressImage(b,local_small,64,30);
      		operindex ++;
      		
      		Pic pic = new Pic();
    		
    		pic.setUrl_large_local(local_large);
    		pic.setUrl_local(local_small);
    		
    		// Inserting at size-1 puts the new photo just before the last entry, the add slot. For
    		// example, 3 photos plus slot (size 4) insert at index 3, giving 4 photos then the
    		// slot.
    		picids.add(picids.size()-1,pic);
    		
    		Util.setMsg(mHandler, "info", null, 11);
    		
    		// With 7 photos plus slot, the insert makes 9 entries, so the last one, the slot, is
    		// dropped, leaving 8 photos and no add slot.
    		if( picids.size() > maxsize ){
    			picids.remove(picids.size()-1);
    		}
        }
      }
      }catch(Exception e){
    	  Util.unConfirmMsg(MyGroupInfoEdit.this, "操作失败");
    	  Log.v("midu",""+e.getMessage());
      }    	
    }

    /**
     * Starts the crop activity with a square 1:1 frame; the cropped bitmap comes back in the
     * result's data extra because return-data is set.
     */
    public void startPhotoZoom(Uri uri) {
      Intent intent = new Intent("com.android.camera.action.CROP");
      intent.setDataAndType(uri, "image/*");
      // 下面这个crop=true是设置在开启的Intent中设置可裁剪的on
      intent.putExtra("crop", "true");
      // aspectX aspectY 是宽高的比例
      intent.putExtra("aspectX", 1);
      intent.putExtra("aspectY", 1);
      // 裁剪区的宽高取屏幕宽高中较小的一边，取不到时用320
      int size = Common.WIDTH;
      // On a 720 by 1280 screen the crop output is 720 by 720; if both sizes are still 0 it uses
      // 320.
      if( Common.WIDTH > Common.HEIGHT ){
      	size = Common.HEIGHT;
      }
      if( size == 0 ){
    	  size = 320;
      }
      intent.putExtra("outputX", size);
      intent.putExtra("outputY", size);
      
      intent.putExtra("return-data", true);
      startActivityForResult(intent, CROP_PICTURE);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	AdapterContextMenuInfo info = (AdapterContextMenuInfo)item.getMenuInfo();
		int pos = info.position;
		switch(item.getItemId()){
		case R.id.delete:
			// If the list is 8 real photos with no add slot, an empty Pic is appended before
			// removing, so after a delete the list ends with an add slot again.
			if( picids.size() == maxsize && !Util.isNull(picids.get( maxsize - 1).getUrl_local()) ){
				picids.add(new Pic());
			}
			picids.remove(pos);
			break;
		case R.id.tohead:
			// Moving the photo to index 0 makes it the head photo; the rest keep their order.
			Pic pic = picids.get(pos);
			picids.remove(pos);
			picids.add(0,pic);
			break;
		}
		// Both actions change picids, so the grid is redrawn through mHandler.
		Util.setMsg(mHandler, "info", null, 11);
		return super.onContextItemSelected(item);
    }

    /**
     * Fills the text rows only where the group has a value, so empty fields keep the layout's own
     * text. It then rebuilds the photo entries from the group.
     */
    private void setInfo(boolean first){
			if( !Util.isNull(mygroup.getAddress_type()) ){
				placetype_tv.setText(mygroup.getAddress_type());
			}
			if( !Util.isNull(mygroup.getAddress()) ){
				place_tv.setText(mygroup.getAddress());
			}
			if( !Util.isNull(mygroup.getTheme()) ){
				grouptitle_tv.setText(mygroup.getTheme());
			}
			if( !Util.isNull(mygroup.getIntroduction()) ){
				intro_tv.setText(mygroup.getIntroduction());
			}
			
			//====================设置pics
			int len = mygroup.getPicids().size();
			for( int i = 0 ; i < len ; i ++ ){
				Pic pic = mygroup.getPicids().get(i);  
				// Each photo is copied field by field, so later grid edits do not change the
				// group's own photo list.
				Pic newpic = new Pic();
				newpic.setId(pic.getId());
				newpic.setUrl_large_local(pic.getUrl_large_local());
				newpic.setUrl_large_remote(pic.getUrl_large_remote());
				newpic.setUrl_local(pic.getUrl_local());
				newpic.setUrl_remote(pic.getUrl_remote());
				picids.add(newpic);
			}
			// The add slot is added only while there is room; a group with 8 photos gets none.
			if( picids.size() < maxsize ){
				picids.add(new Pic());
			}
			// New local file names continue after the existing photos, e.g. index 3 when the group
			// had 3.
			operindex = len;
			// From onCreate the adapter does not exist yet, and it is created afterwards on the
			// filled list, so only the task's later call notifies it.
			if( !first ){
				picAdapter.notifyDataSetChanged();
			} 
    }
    
    /**
     * Created as a field, it belongs to the thread that builds the activity; code 11 is the only
     * message it acts on, redrawing the photo grid.
     */
    Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch ( msg.what ){
			case 11:
				picAdapter.notifyDataSetChanged();				
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	//获取待审核的圈子信息
	private class GetCheckingGroupInfoTask extends AsyncTask<Void, Void, String> {
		/**
		 * Checked once in onPreExecute, so the background step knows whether to try the network.
		 */
		boolean netcan;
		@Override
		protected void onPreExecute() {
			netcan = Util.CheckNetwork(MyGroupInfoEdit.this);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Returns "1" on success, a server or network error text otherwise, or an empty string
			// when the response is empty or fails to parse.
			String err = "";
			if( !netcan ){
				err = "当前网络不可用,请设置";
			}else{
				err = "";
				String url = NetConn.getcheckgroupinfo(mygroup.getId());
				String xml = NetConnection.getHtml(url,"utf-8");
				if( !Util.isNull(xml) ){
					try{
					InputStream inStream = new ByteArrayInputStream(xml.getBytes());
	                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	                DocumentBuilder builder = factory.newDocumentBuilder();
	                Document dom = builder.parse(inStream);
	                Element root = dom.getDocumentElement();
					int st = Util.toInt(Util.getValue(root,"status"));
					// Status 1 means the response holds the pending group; every field then
					// overwrites the group, including the id used for photo file names.
					if( st == 1 ){
						int join = Util.toInt(Util.getValue(root,"join"));
						int own = Util.toInt(Util.getValue(root,"own"));
						String id = Util.getValue(root,"id");
						String theme = Util.getValue(root,"theme");
						String address = Util.getValue(root,"address");
						String owner_id = Util.getValue(root,"owner_id");
						String owner_name = Util.getValue(root,"owner_name");
						String introduction = Util.getValue(root,"introduction");
						double longitude = Util.toDouble(Util.getValue(root,"longitude"));
						double latitude = Util.toDouble(Util.getValue(root,"latitude"));
						int status = Util.toInt(Util.getValue(root,"group_status"));
						String create_time = Util.getValue(root,"create_time");
						String update_time = Util.getValue(root,"update_time");
						int message_switch = Util.toInt(Util.getValue(root,"message_switch"));
						int hide_switch = Util.toInt(Util.getValue(root,"hide_switch"));
						// This local list shadows the grid's picids field; it becomes the group's
						// photo list, and setInfo copies it into the grid later.
						ArrayList<Pic> picids = new ArrayList<Pic>();
						NodeList photos = root.getElementsByTagName("photo");
						for(int i = 0; i < photos.getLength() ; i ++ ){
							Element stopNode = (Element) photos.item(i);
							String photo_id = Util.getValue( stopNode , "photo_id");
	    					String link = Util.getValue( stopNode , "link");
	    					String source_url = Util.getValue( stopNode , "source_url");
	    					String filename_small = Util.getPicName_local_small(MyGroupInfoEdit.this,id,photo_id);
	    					String filename_big = Util.getPicName_local_large(MyGroupInfoEdit.this,id,photo_id);
	    					Pic pic = new Pic();
	    					pic.setId(photo_id);
	    					pic.setUrl_remote(link);
	    					pic.setUrl_local(filename_small);
	    					
	    					pic.setUrl_large_remote(source_url);
	    					pic.setUrl_large_local(filename_big);
	    					// Each small image is queued for download into the local small-file
	    					// path built above.
	    					BackPicThread.getInstance().add(link,filename_small,MyGroupInfoEdit.this,"1",photo_id);
	    					
	    					picids.add(pic);
						}
						mygroup.setJoin(join);
						mygroup.setOwn(own);
						mygroup.setId(id);
						mygroup.setTheme(theme);
						mygroup.setAddress(address);
						mygroup.setOwner_id(owner_id);
						mygroup.setOwner_name(owner_name);
						mygroup.setIntroduction(introduction);
						mygroup.setLongitude(longitude);
						mygroup.setLatitude(latitude);
						mygroup.setGroupstatus(status);
						mygroup.setCreate_time(create_time);
						mygroup.setUpdate_time(update_time);
						mygroup.setMessage_switch(message_switch);
						mygroup.setHide_switch(hide_switch);
						mygroup.setPicids(picids);
						err = "1";
	                }else {
					        // Any other status puts the server's error element in the result,
					        // which onPostExecute shows.
					        err = Util.getValue(root,"error");
					     }
					     inStream.close();
					 }catch (Exception e) {
						e.printStackTrace();
						// A parse failure leaves an empty result, which onPostExecute shows as the
						// general network error.
						err = "";
					}
				}
			}
			return err;
		}

		@Override
		protected void onPostExecute(String result) {
			// The form is filled in both cases, so on failure it shows whatever the group held
			// before the request.
			if( result.equals("1") ){
				setInfo(false);
			}else{
				Util.unConfirmMsg(MyGroupInfoEdit.this, Util.isNull(result) ? Constants.NETERROR : result);
				setInfo(false);
			}
			super.onPostExecute(result);
		}	 
	}
	//编辑圈子信息
	private class GetDataTask extends AsyncTask<String, Void, String> {
		boolean netcan;

		@Override
		protected void onPreExecute() {
			netcan = Util.CheckNetwork(MyGroupInfoEdit.this);
			if (netcan) {
				mProgressDlg.show();
			}
			
			// Disabled for the whole save so a second tap cannot start a second upload;
			// onPostExecute enables it again.
			right_tv.setEnabled(false);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String err = "";
			if (!netcan) {
				err = "当前网络不可用,请设置";
			} else {
				try{
					// The static POST settings on NetConnection are set first, before
					// Info.getDirectData issues the request, so the compressed photos go with it.
					NetConnection.isget = false;
					NetConnection.postData = ZipUtils.compress(picids,MyGroupInfoEdit.this);
					StringBuffer sp = new StringBuffer();
					// Builds the photo order as entries joined by pipes: "1:id" for a photo
					// already on the server, "2:filename" for a new local file. Add slots are
					// skipped. For example, server photo 55 then new file x.jpg gives
					// "1:55|2:x.jpg".
					for( int i = 0 ; i < picids.size() ; i ++ ){
						Pic pic = picids.get(i);
						if( !Util.isNull(pic.getUrl_large_local()) ){					
							String id = pic.getId();
							
							if( Util.isNull(id) ){
								sp.append(2);
								sp.append(":");
								sp.append(new File(pic.getUrl_large_local()).getName());
							}else{
								sp.append(1);
								sp.append(":");
								sp.append(id);
							}
							sp.append("|");
						}
					}
					// Drops the trailing pipe; with no photos the buffer stays empty and nothing
					// is removed.
					if(sp.length()>1){
						sp.deleteCharAt(sp.length()-1);
					}
					Hashtable ha = Info
							.getDirectData(NetConn
									.modifygroupinfo(mygroup
											.getId(),mygroup.getAddress(), mygroup
											.getAddress_type(),
											mygroup.getTheme(), mygroup
													.getIntroduction(), 
													sp.toString(),
													mygroup.getLongitude(),
													mygroup.getLatitude())
									,MyGroupInfoEdit.this);
					String status = (String) ha.get("status");
					// Only status "1" counts as saved; otherwise the server's error text is used,
					// or the general network error when there is none.
					if (!Util.isNull(status) && status.equals("1")) {
						err = "1";
					}else{
						err = Util.getUnNull(ha.get("error"));
						if( Util.isNull(err) ){
							err = Constants.NETERROR;
						}
					}
				}catch(Exception e){
					err = Constants.NETERROR;
				}
			}
			return err;
		}

		@Override
		protected void onPostExecute(String result) {
			// Success hands RESULT_OK back to the caller and closes the editor; any other result
			// is shown as a message and editing continues.
			if( result.equals("1") ){
				setResult(RESULT_OK);
				MyGroupInfoEdit.this.finish();
			}else{
				Util.unConfirmMsg(MyGroupInfoEdit.this, result);
			}
			// The progress dialog is dismissed under the same netcan test that showed it, so show
			// and dismiss stay paired.
			if( netcan ){
				mProgressDlg.dismiss();
			}
			right_tv.setEnabled(true);
			super.onPostExecute(result);
		}

	}
}
