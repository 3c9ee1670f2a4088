/*
 * Edits the signed-in user's profile, which is held in Constants.myInfo. onCreate copies the text
 * fields and the photo list into local fields and a working picids list. Tapping a row opens a
 * text dialog or a date picker that changes only these locals. Photos come from the camera or the
 * gallery, pass through a square crop, and are compressed in onActivityResult; a context menu
 * deletes a photo or moves it to the front. Save runs GetDataTask, which posts everything and
 * copies the result back into Constants.myInfo only when the server returns status "1".
 */
package com.ralvifen.mala.ui.option;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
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
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvifen.mala.Info;
import com.ralvifen.mala.R;
import com.ralvifen.mala.core.main.MainSocketClient;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.net.NetConnection;
import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.ui.MyView.MyGridView;
import com.ralvifen.mala.ui.adapter.HeadAdapter;
import com.ralvifen.mala.ui.common.Pic;
import com.ralvifen.mala.utils.Common;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.MalaLog;
import com.ralvifen.mala.utils.Util;
import com.ralvifen.mala.zip.ZipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

public class Copy_2_of_MyInfoEdit extends BaseActivity implements View.OnClickListener {
	TextView email_tv,name_tv,malaid_tv,signature_tv,sex_tv,birthday_tv,regtime_tv,favor_tv,job_tv,company_tv,school_tv,alwaystay_tv,personalweb_tv;
	String name,signature,birthday,favor,job,company,school,alwaystay,personalweb;
	int year,month,day;
	RelativeLayout name_ll,signature_ll,birthday_ll,favor_ll,job_ll,company_ll,school_ll,alwaystay_ll,personalweb_ll;
	Button right_tv,left_tv;
	/**
	 * Request codes for startActivityForResult; onActivityResult branches on these same values, so
	 * they must stay distinct.
	 */
	private static int SELECT_PICTURE = 0;
	private static int TAKE_PICTURE = 1;
	private static int CROP_PICTURE = 2;
	/**
	 * Working copy of the photo grid. Entries with a large local path are real photos. While there
	 * are fewer than maxsize entries, an empty Pic sits last and acts as the add slot.
	 */
	ArrayList<Pic> picids=new ArrayList<Pic>();
	HeadAdapter picAdapter;
	MyGridView pics_gv;
	/**
	 * Index used to name the local files of the next added photo. It starts at the number of
	 * existing photos and grows by one per photo, so with 3 existing photos the first new files
	 * are named with "3".
	 */
	int operindex;
	int maxsize=8;
	/**
	 * Written by the long-click listener and read when the context menu is built, because the menu
	 * callback does not get the position itself.
	 */
	int longclickpos;
	private MainSocketClient socketClient;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("我的资料",this,R.layout.common_bt_left_right_title,R.layout.myinforedit);
		
		socketClient=MainSocketClient.getInstance();
		
		name_tv=(TextView)findViewById(R.id.name);
		malaid_tv=(TextView)findViewById(R.id.uid);
		signature_tv=(TextView)findViewById(R.id.signature);
		sex_tv=(TextView)findViewById(R.id.sex);
		birthday_tv=(TextView)findViewById(R.id.birthday);
		regtime_tv=(TextView)findViewById(R.id.regtime);
		favor_tv=(TextView)findViewById(R.id.favor);
		job_tv=(TextView)findViewById(R.id.job);
		company_tv=(TextView)findViewById(R.id.company);
		school_tv=(TextView)findViewById(R.id.school);
		alwaystay_tv=(TextView)findViewById(R.id.alwaysstay);
		personalweb_tv=(TextView)findViewById(R.id.personalweb);
		email_tv=(TextView)findViewById(R.id.email);
		
		
		// Each text field is filled only when the stored value is non-empty; otherwise it stays
		// null, and that null is what the save request sends if the user never edits it.
		if(!Util.isNull(Constants.myInfo.getNickname())){
			this.name=Constants.myInfo.getNickname();
			name_tv.setText(name);
		}
		 malaid_tv.setText(Constants.myInfo.getMalaluntan_id());
		if(!Util.isNull(Constants.myInfo.getSignature())){
			signature=Constants.myInfo.getSignature();
			signature_tv.setText(signature);
		}
		// A value of 1 shows the male label; any other value, including 0, falls to the female
		// branch.
		int sex=Constants.myInfo.getSex();
		if(sex==1){
			sex_tv.setText("男");
			sex_tv.setBackgroundResource(R.drawable.female_backgroud);
			sex_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.male), null);
		}else{
			sex_tv.setText("女");
			sex_tv.setBackgroundResource(R.drawable.male_backgroud);
			sex_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.female), null);
		}
		// The birthday is split on "-" and used only when it has exactly three parts, e.g.
		// "1990-5-7" gives year 1990, month 5, day 7. Otherwise year stays 0, which the date
		// picker treats as "no birthday".
		birthday=Constants.myInfo.getBirthday();
		
		if(!Util.isNull(birthday)){
			String[] spls=Util.split(birthday,"-");
			if(spls!=null&&spls.length==3){
				year=Util.toInt(spls[0]);
				month=Util.toInt(spls[1]);
				day=Util.toInt(spls[2]);
			}
		}
		
		birthday_tv.setText(birthday);
		regtime_tv.setText(Constants.myInfo.getReg_time());
		
		if(!Util.isNull(Constants.myInfo.getFavor())){
			this.favor=Constants.myInfo.getFavor();
			favor_tv.setText(favor);
		}
		if(!Util.isNull(Constants.myInfo.getJob())){
			this.job=Constants.myInfo.getJob();
			job_tv.setText(job);
		}
		if(!Util.isNull(Constants.myInfo.getCompany())){
			this.company=Constants.myInfo.getCompany();
			company_tv.setText(company);
		}
		if(!Util.isNull(Constants.myInfo.getSchool())){
			this.school=Constants.myInfo.getSchool();
			school_tv.setText(school);
		}
		if(!Util.isNull(Constants.myInfo.getAlwaystay())){
			this.alwaystay=Constants.myInfo.getAlwaystay();
			alwaystay_tv.setText(alwaystay);
		}
		if(!Util.isNull(Constants.myInfo.getPerson_web())){
			this.personalweb=Constants.myInfo.getPerson_web();
			personalweb_tv.setText(personalweb);
		}
		
		if(!Util.isNull(Constants.myInfo.getEmail())){
			email_tv.setText(Constants.myInfo.getEmail());
		}
		
		left_tv=(Button)findViewById(R.id.left);
		left_tv.setOnClickListener(this);
		left_tv.setText("取消");
		  
		right_tv=(Button)findViewById(R.id.right);
		right_tv.setOnClickListener(this);
		right_tv.setText("保存");
		
		// Each Pic is rebuilt field by field, so adding, deleting or reordering here leaves
		// Constants.myInfo untouched until a save succeeds.
		int len=Constants.myInfo.getPicids().size();
		for(int i=0;i<len;i++){
			Pic pic=Constants.myInfo.getPicids().get(i);
			Pic newpic=new Pic();
			newpic.setId(pic.getId());
			newpic.setUrl_large_local(pic.getUrl_large_local());
			newpic.setUrl_large_remote(pic.getUrl_large_remote());
			newpic.setUrl_local(pic.getUrl_local());
			newpic.setUrl_remote(pic.getUrl_remote());
			picids.add(newpic);
		}
		// Adds the add slot only when there is room: 5 stored photos give 6 entries, and 8 give 8
		// with no slot.
		if(picids.size()<maxsize)picids.add(new Pic());
		operindex=len;
		pics_gv=(MyGridView)findViewById(R.id.pics);
		picAdapter=new HeadAdapter(this,picids,true);
		pics_gv.setAdapter(picAdapter);
			pics_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, final int pos,
						long arg3) {
					// A real photo opens the viewer over the list of real photos only; the add
					// slot, which has no large local path, offers camera or gallery instead.
					final Pic pic=picids.get(pos);
					if(!Util.isNull(pic.getUrl_large_local())){
						ArrayList<Pic> pics=new ArrayList<Pic>();
						for(int i=0;i<picids.size();i++){
							if(!Util.isNull(picids.get(i).getUrl_large_local())){
								pics.add(picids.get(i));
							}
						}
						Util.showPic(Copy_2_of_MyInfoEdit.this, pics,pos);
					}else{
						new AlertDialog.Builder(Copy_2_of_MyInfoEdit.this).setTitle("选择图片方式")
						 .setItems(new String[]{"拍照","选取照片","取消"},  new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								// Item 0 is the camera and item 1 the gallery. Item 2 ("cancel")
								// matches no case, so the dialog just closes.
								switch(whichButton){
								case 0:
									try {
										Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								        // The camera writes to a fixed camera.png on external
								        // storage; the TAKE_PICTURE branch of onActivityResult
								        // reads that same file back.
								        File out = new File(Environment.getExternalStorageDirectory(),
								                "camera.png");
								        Uri uri = Uri.fromFile(out);
								        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
								        intent.putExtra("android.intent.extra.screenOrientation", true);
								        startActivityForResult(intent,TAKE_PICTURE);
									} catch (Exception e) {
										MalaLog.e(e.getMessage());
									}
									
									break;
								case 1:
									Intent intent2 = new Intent(Intent.ACTION_PICK, null);
									intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
									startActivityForResult(intent2,SELECT_PICTURE);
									break;
								}
							}
						}).show();
					}
				}
			});
			
			pics_gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
						int pos, long arg3) {
					longclickpos=pos;
					// Returning false leaves the long press unconsumed, so the context menu
					// listener below still runs.
					return false;
				}
			});
			pics_gv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
				@Override
				public void onCreateContextMenu(ContextMenu menu, View v,
						ContextMenu.ContextMenuInfo menuInfo) {
					// Menu items are added only for a real photo; for the add slot the menu is
					// left with no items.
					Pic pic=picids.get(longclickpos);
					if(!Util.isNull(pic.getUrl_large_local())){
						menu.setHeaderTitle("选择操作");
						menu.add(0, R.id.tohead, 0, "设置为头像");
						menu.add(0, R.id.delete, 1, "删除该图片");
					}
				}
			});
			
			name_ll=(RelativeLayout)findViewById(R.id.name_rl);
			name_ll.setOnClickListener(this);
			signature_ll=(RelativeLayout)findViewById(R.id.signature_rl);
			signature_ll.setOnClickListener(this);
			birthday_ll=(RelativeLayout)findViewById(R.id.birthday_rl);
			birthday_ll.setOnClickListener(this);
			favor_ll=(RelativeLayout)findViewById(R.id.favor_rl);
			favor_ll.setOnClickListener(this);
			job_ll=(RelativeLayout)findViewById(R.id.job_rl);
			job_ll.setOnClickListener(this);
			company_ll=(RelativeLayout)findViewById(R.id.company_rl);
			company_ll.setOnClickListener(this);
			school_ll=(RelativeLayout)findViewById(R.id.school_rl);
			school_ll.setOnClickListener(this);
			alwaystay_ll=(RelativeLayout)findViewById(R.id.allwaystay_rl);
			alwaystay_ll.setOnClickListener(this);
			personalweb_ll=(RelativeLayout)findViewById(R.id.personalweb_rl);
			personalweb_ll.setOnClickListener(this);
	}


	@Override
	public void refresh(byte rtype) {
		 // Type 11 is passed on to mHandler so the grid adapter is refreshed through the handler
		 // rather than on the caller's thread.
		 switch(rtype){
		 case 11:
			  Util.setMsg(mHandler,"info",null,11);
			break;
		}
	}

	/**
	 * Built during field initialisation on the activity's thread, so its messages are handled on
	 * that thread. Message 11 redraws the photo grid after picids changes.
	 */
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 11:
				picAdapter.notifyDataSetChanged();
				break;
		}
			super.handleMessage(msg);
		};
	};
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.left:
			// Leaves without saving; the locally edited fields and photos are dropped because
			// nothing was written to Constants.myInfo.
			this.finish();
			break;
		case R.id.right:
			// Starts the save; GetDataTask disables this button until it finishes.
			new GetDataTask().execute();
			break;
		case R.id.name_rl: {
			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(R.layout.alert_dialog_entry, null);
			final EditText ev=(EditText)textEntryView.findViewById(R.id.mobile_edit);
			ev.setText(name);
			new AlertDialog.Builder(this).setTitle("修改名字").setView(textEntryView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{
				String tmpname=ev.getText().toString();
				// Only the name rejects empty input, and the old name is kept. The other text
				// dialogs accept any text, including empty.
				if(!Util.isNull(tmpname)){
					name=ev.getText().toString();
					name_tv.setText(name);	
				}else{
					Util.unConfirmMsg(Copy_2_of_MyInfoEdit.this, "名字不能为空");
				}
			}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
			}).show();
			break;
		}
		case R.id.birthday_rl: {
			Calendar c=Calendar.getInstance();
			 DatePickerDialog.OnDateSetListener d = new DatePickerDialog.OnDateSetListener() {
				 @Override
				 public void onDateSet(DatePicker view, int yearof, int monthOfYear,
	                        int dayOfMonth) {
						year=yearof;
						// DatePicker months are 0-based and are stored 1-based without zero
						// padding: picking 5 March 2000 gives monthOfYear 2, month 3 and the
						// string "2000-3-5".
						month=monthOfYear+1;
						day=dayOfMonth;
						birthday=new StringBuilder().append(year).append("-").append((month)).append("-").append(day).toString();
                        birthday_tv.setText(birthday);
	                }
            };
            // With year 0 the picker opens on today's date; otherwise month is turned back to
            // 0-based for the dialog.
            new DatePickerDialog(this, d, year==0?c.get(Calendar.YEAR):year,year==0?c.get(Calendar.MONTH):month-1,year==0?c.get(Calendar.DAY_OF_MONTH):day).show();
			break;
		}
		case R.id.signature_rl: {
			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(R.layout.alert_dialog_entry, null);
			final EditText ev=(EditText)textEntryView.findViewById(R.id.mobile_edit);
			ev.setText(signature);
			new AlertDialog.Builder(this).setTitle("修改个性签名").setView(textEntryView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{
				signature=ev.getText().toString();
				signature_tv.setText(signature);
			}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
			}).show();
			break;
		}
		case R.id.favor_rl: {
			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(R.layout.alert_dialog_entry, null);
			final EditText ev=(EditText)textEntryView.findViewById(R.id.mobile_edit);
			ev.setText(favor);
			new AlertDialog.Builder(this).setTitle("修改爱好和特点").setView(textEntryView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{
				favor=ev.getText().toString();
				favor_tv.setText(favor);
			}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
			}).show();
			break;
		}
		case R.id.job_rl: {
			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(R.layout.alert_dialog_entry, null);
			final EditText ev=(EditText)textEntryView.findViewById(R.id.mobile_edit);
			ev.setText(job);
			
			new AlertDialog.Builder(this).setTitle("修改职业").setView(textEntryView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{
				job=ev.getText().toString();
				job_tv.setText(job);
			}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
			}).show();
			break;
		}
		case R.id.company_rl: {
			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(R.layout.alert_dialog_entry, null);
			final EditText ev=(EditText)textEntryView.findViewById(R.id.mobile_edit);
			ev.setText(company);
			
			new AlertDialog.Builder(this).setTitle("修改公司").setView(textEntryView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{
				company=ev.getText().toString();
				company_tv.setText(company);
			}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
			}).show();
			break;
		}
		case R.id.school_rl: {
			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(R.layout.alert_dialog_entry, null);
			final EditText ev=(EditText)textEntryView.findViewById(R.id.mobile_edit);
			ev.setText(school);
			new AlertDialog.Builder(this).setTitle("修改学校").setView(textEntryView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{
				school=ev.getText().toString();
				school_tv.setText(school);
			}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
			}).show();
			break;
		}
		case R.id.allwaystay_rl: {
			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(R.layout.alert_dialog_entry, null);
			final EditText ev=(EditText)textEntryView.findViewById(R.id.mobile_edit);
			ev.setText(alwaystay);
			new AlertDialog.Builder(this).setTitle("修改常出没的地方").setView(textEntryView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{
				alwaystay=ev.getText().toString();
				alwaystay_tv.setText(alwaystay);
			}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
			}).show();
			break;
		}
		case R.id.personalweb_rl: {
			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(R.layout.alert_dialog_entry, null);
			final EditText ev=(EditText)textEntryView.findViewById(R.id.mobile_edit);
			ev.setText(personalweb);
			new AlertDialog.Builder(this).setTitle("修改个人主页").setView(textEntryView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{
				personalweb=ev.getText().toString();
				personalweb_tv.setText(personalweb);
			}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
			}).show();
			break;
		}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Cancelled or failed results are ignored.
			if (resultCode == RESULT_OK) {
				Bitmap b=null;
				if (requestCode == SELECT_PICTURE) {
					// Gallery and camera results both go to the crop step. b stays null on these
					// branches, so the compress block below runs only when the crop result comes
					// back as CROP_PICTURE.
					data.getData();
					startPhotoZoom(data.getData());
				} else if (requestCode == TAKE_PICTURE) {
					ContentResolver cr = this.getContentResolver();
					// Inserts the captured camera.png into the media store and parses the returned
					// string into the Uri that the crop step receives.
					String path = MediaStore.Images.Media.insertImage(cr, new File(Environment.getExternalStorageDirectory(), "camera.png").getAbsolutePath(), null, null);
					Uri uri=Uri.parse(path);
					startPhotoZoom(uri);
				}else if(requestCode == CROP_PICTURE){
					if (data != null) {
						Bundle extras = data.getExtras();
						if (extras != null) {
							// The cropped bitmap arrives in the "data" extra because
							// startPhotoZoom asks for return-data.
							b = extras.getParcelable("data");
						}
					}
				}else{
					return;
				}
				if(b!=null){
					MalaLog.e("befor compressImage size[w="+b.getWidth()+",h="+b.getHeight()+"]");
					// Two compressed copies are written, a large one and a small one, both named
					// from the user id and operindex; their paths become the new Pic's local URLs.
					String local_large=Util.getPicName_local_large(Copy_2_of_MyInfoEdit.this,Constants.myInfo.getUser_id(), operindex+"");
					Bitmap bmb=Util.compressImage(b,local_large, 600, 100);
					MalaLog.e("compress big size[w="+bmb.getWidth()+",h="+bmb.getHeight()+"]");
					
					String local_small=Util.getPicName_local_small(Copy_2_of_MyInfoEdit.this, Constants.myInfo.getUser_id(),operindex+"");
					Bitmap bms=Util.compressImage(b,local_small, 64, 30);
					MalaLog.e("compress small size[w="+bms.getWidth()+",h="+bms.getHeight()+"]");
					
					// Advanced before the next photo so that photo gets different file names.
					operindex++;
					Pic pic=new Pic();
					pic.setUrl_large_local(local_large);
					pic.setUrl_local(local_small);
					// Inserts just before the last entry, i.e. before the add slot: [A, B, +]
					// becomes [A, B, new, +].
					picids.add(picids.size()-1, pic);
					Util.setMsg(mHandler,"info",null,11);
					// When the seventh photo plus the add slot grows to 9 entries, the last entry
					// (the add slot) is dropped, leaving 8 real photos and no add slot.
					if(picids.size()>maxsize)picids.remove(picids.size()-1);
				}
			}
		} catch (Exception e) {
			// Any failure on this path, such as a missing extra, is only logged and the grid is
			// left unchanged.
			Log.v("midu", e.getMessage());
		}
	}
	
	 @Override
	    public boolean onContextItemSelected(MenuItem item) {
	        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	        // Grid position of the item that was long-pressed; it indexes picids directly.
	        int pos=info.position;
	        switch(item.getItemId()){
	            case R.id.delete:
	                // When the grid is full of 8 real photos, an add slot is appended first, so
	                // after the removal there are 7 photos plus the slot. If a slot already
	                // exists, the entry is simply removed.
	                if(picids.size()==maxsize&&!Util.isNull(picids.get(maxsize-1).getUrl_local()))
		            	picids.add(new Pic());
	               picids.remove(pos);
	                break;
	            case R.id.tohead:
	            	// Moves the chosen photo to index 0; the order of picids is the order sent in
	            	// the save request.
	            	Pic pic=picids.get(pos);
	            	picids.remove(pos);
	            	picids.add(0,pic);
	                break;
	        }
	        Util.setMsg(mHandler,"info",null,11);
	        return super.onContextItemSelected(item);
	    }
	
	
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1); 
		intent.putExtra("aspectY", 1); 
		// outputX outputY 是裁剪图片宽高
		int size=Common.WIDTH>Common.HEIGHT?Common.HEIGHT:Common.WIDTH;
		if(size==0)size=320;
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CROP_PICTURE);
	}
	
	private class GetDataTask extends AsyncTask<String, Void, String> {
		/**
		 * Read once on the UI thread before the background work; it decides both the early error
		 * return and whether the progress dialog was shown and must be dismissed.
		 */
		boolean netcan;
		@Override
		protected void onPreExecute() {
			netcan=Util.CheckNetwork(Copy_2_of_MyInfoEdit.this);
			if(netcan)mProgressDlg.show();
			// Disabled so a second save cannot start while this one runs; onPostExecute enables it
			// again.
			right_tv.setEnabled(false);
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			if(!netcan){
				// The returned string is what onPostExecute shows to the user on failure.
				return "当前网络不可用,请设置";
			}else{
				try {
					// The request mode and body are static fields on NetConnection, so they are
					// set immediately before the request below. The body is the picids list
					// compressed by ZipUtils.
					NetConnection.isget=false;
					NetConnection.postData=ZipUtils.compress(picids,Copy_2_of_MyInfoEdit.this);
					MalaLog.e("post pic len=",NetConnection.postData.length+"");
					StringBuffer sp=new StringBuffer();
					for(int i=0;i<picids.size();i++){
						Pic pic=picids.get(i);
						if(!Util.isNull(pic.getUrl_large_local())){
							String id=pic.getId();
							if(Util.isNull(id)){
								sp.append(2);
								sp.append(":");
								File f=new File(pic.getUrl_large_local());
								sp.append(f.getName());
							}else{
								sp.append(1);
								sp.append(":");
								sp.append(id);
							}
							sp.append("|");
						}
					}
					// Removes the trailing "|". With no real photos the descriptor stays empty.
					if(sp.length()>0)sp.deleteCharAt(sp.length() - 1);//去掉最后一个分隔符
					// The birthday is reformatted with Common.DATE_FORMAT, and the constellation
					// is computed from the 0-based month (month-1) and the day.
					Hashtable ha=Info.getDirectData(NetConn.editmyinfo(name,signature,Util.getFormateDate(birthday, Common.DATE_FORMAT),Util.date2Constellation(month-1,day), favor, job,company,school,alwaystay, personalweb,sp.toString()),Copy_2_of_MyInfoEdit.this);
					String status=(String)ha.get("status");
					if(!Util.isNull(status)&&status.equals("1")){
						//更新picids.id，清除末尾未添加的pic
						Vector photos=(Vector)ha.get("photolist");
						if(photos!=null&&photos.size()>0){
							Hashtable hapic;
							for(int i=0;i<photos.size();i++){
								hapic=(Hashtable)photos.get(i);
								String id=Util.getUnNull(hapic.get("photo_id"));
								Pic pic=picids.get(i);
								pic.setId(id);
							}
						}
						// The add slot is removed before the list is published, so
						// Constants.myInfo holds only real photos.
						if(Util.isNull(picids.get(picids.size()-1).getUrl_large_local())){
							picids.remove(picids.size()-1);
						}
						// The global list is cleared and refilled with the same Pic objects that
						// picids holds.
						Constants.myInfo.getPicids().clear();
						for(int i=0;i<picids.size();i++)Constants.myInfo.getPicids().add(picids.get(i));
						
						//存入公共变量
						Constants.myInfo.setNickname(name);
						Constants.myInfo.setSignature(signature);
						Constants.myInfo.setBirthday(birthday);
						Constants.myInfo.setFavor(favor);
						Constants.myInfo.setJob(job);
						Constants.myInfo.setCompany(company);
						Constants.myInfo.setSchool(school);
						Constants.myInfo.setAlwaystay(alwaystay);
						Constants.myInfo.setPerson_web(personalweb);
						// Closes the screen after a successful save; onPostExecute still runs
						// afterwards with "1".
						Copy_2_of_MyInfoEdit.this.finish();//保存成功退出
						return "1";
					}else{
						// Uses the server's "error" text when present and Constants.NETERROR
						// otherwise.
						String err=Util.getUnNull(ha.get("error"));
						if(Util.isNull(err))err=Constants.NETERROR;
						return err;
					}
				} catch (Exception e) {
					// Any exception while building or sending the request is reported as
					// Constants.NETERROR.
					return Constants.NETERROR;
				}
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// "1" means success and shows nothing; any other string is shown as the error message.
			if(!result.equals("1")){
				Util.unConfirmMsg(Copy_2_of_MyInfoEdit.this, result);
			}
			// Dismisses the dialog only if onPreExecute showed it, which happened only when the
			// network was available.
			if(netcan)mProgressDlg.dismiss();
			right_tv.setEnabled(true);
			super.onPostExecute(result);
		}
	}
}
