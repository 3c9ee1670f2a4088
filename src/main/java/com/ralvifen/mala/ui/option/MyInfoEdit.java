/*
 * Edits the signed-in user's profile held in Constants.myInfo. onCreate copies each text field
 * into a local working string and copies the picture list into picids. Rows, dialogs and the
 * picture grid change only those copies. Images taken or picked go through CropImage and come back
 * to onActivityResult, which either saves them as a new grid entry or sends them to
 * ChangeInfobgTask as the profile background. Save runs GetDataTask, which posts the pictures and
 * fields and writes them back into myInfo only after a status "1" reply. Grid refreshes go through
 * message 11 on mHandler.
 */
package com.ralvifen.mala.ui.option;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvifen.mala.Info;
import com.ralvifen.mala.R;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.net.NetConnection;
import com.ralvifen.mala.ui.BaseActivity;
import com.ralvifen.mala.ui.MyView.MyGridView;
import com.ralvifen.mala.ui.MyView.SquarBackGroud;
import com.ralvifen.mala.ui.adapter.HeadAdapter;
import com.ralvifen.mala.ui.common.Pic;
import com.ralvifen.mala.ui.cropimage.CropImage;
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

public class MyInfoEdit extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Request codes for startActivityForResult that onActivityResult branches on. CROP_PICTURE is
	 * only issued by startPhotoZoom, after a camera or gallery result.
	 */
	private static int SELECT_PICTURE = 0;
	private static int TAKE_PICTURE = 1;
	private static int CROP_PICTURE = 2;
	
	
	/**
	 * The left button closes the screen without saving. The right button starts GetDataTask, and
	 * both tasks disable it while they run.
	 */
	Button left_tv,right_tv;
	
	//基本信息
	TextView name_tv,nickname_tv,signature_tv,birthday_tv,picnum_tv,favor_tv,job_tv,company_tv,school_tv,alwaystay_tv,personalweb_tv;
	ImageView headiv,infobgiv;
	RelativeLayout name_ll,signature_ll,birthday_ll,favor_ll,job_ll,company_ll,school_ll,alwaystay_ll,personalweb_ll;
	
	/**
	 * Working copies of the profile text, published to myInfo only by a successful GetDataTask. A
	 * field whose stored value Util.isNull reports as empty is not assigned in onCreate, so it
	 * stays null until edited.
	 */
	String name,signature,birthday,favor,job,company,school,alwaystay,personalweb;
	/**
	 * headinit records whether the head image has been loaded from the first stored picture.
	 * setinfobg routes the next cropped image: true (background tap) sends it to ChangeInfobgTask,
	 * false (grid add-slot tap) adds it to picids.
	 */
	boolean headinit,setinfobg;
	
	//上传图片
	ArrayList<Pic> picids = new ArrayList<Pic>();
	MyGridView pics_gv;
	HeadAdapter picAdapter;
	/**
	 * Number used in the local file names of newly added pictures. It starts at the stored picture
	 * count and goes up by one per added picture, and deletions never lower it. For example, with
	 * 3 stored pictures the first new one is named with "3" and the next with "4".
	 */
	int operindex;
	/**
	 * Upper bound on picids entries, counting the empty add slot. With 8 real pictures the list
	 * has no add slot.
	 */
	int maxsize = 8;
	
	/**
	 * Birthday parts with a 1-based month, filled from the stored "year-month-day" text or from
	 * the date picker. A year of 0 means no birthday has been parsed or chosen.
	 */
	int year,month,day;
	
	private ProgressBar bar;
	private TextView progress;
	/**
	 * Background upload progress dialog and its two views, built lazily by initdialog the first
	 * time ChangeInfobgTask has network.
	 */
	private Dialog creatingProgress;
	
	// Refreshes the picture grid and, if not done yet, the head picture
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			picAdapter.notifyDataSetChanged();
			// Sets the head picture from index 0 once its file is there. headinit is also set by
			// onCreate, so neither repeats it.
			if(!headinit && Constants.myInfo.getPicids().size()>0){
				Pic pic = Constants.myInfo.getPicids().get(0);
				// Reads the small local file of the first picture. If that file is not there yet,
				// bm is null and headinit stays false, so a later broadcast tries again.
				Bitmap bm = Util.getLocalPic(pic.getUrl_local(),false,"");
				headiv.setBackgroundDrawable(new BitmapDrawable(bm));
				headinit = bm!=null;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setTitle("我的资料", this, R.layout.common_bt_left_right_title, R.layout.myinforedittest);
		SquarBackGroud fatherrl = (SquarBackGroud)findViewById(R.id.father);
		fatherrl.setView(findViewById(R.id.overview), findViewById(R.id.infobg));
		name_tv = (TextView)findViewById(R.id.name);
		nickname_tv = (TextView)findViewById(R.id.nickname);
		signature_tv = (TextView)findViewById(R.id.signature);
		birthday_tv = (TextView)findViewById(R.id.birthday);
		picnum_tv = (TextView)findViewById(R.id.picnum);
		favor_tv = (TextView)findViewById(R.id.favor);
		job_tv = (TextView)findViewById(R.id.job);
		company_tv = (TextView)findViewById(R.id.company);
		school_tv = (TextView)findViewById(R.id.school);
		alwaystay_tv = (TextView)findViewById(R.id.alwaysstay);
		personalweb_tv = (TextView)findViewById(R.id.personalweb);
		
		// The nickname fills both the name row and the header nickname label, and the name dialog
		// keeps the two in step.
		if(!Util.isNull(Constants.myInfo.getNickname())){
			name = Constants.myInfo.getNickname();
			name_tv.setText(name);
			nickname_tv.setText(name);
		}
		
		if(!Util.isNull(Constants.myInfo.getSignature())){
			signature = Constants.myInfo.getSignature();
			signature_tv.setText(signature);
		}
		
		headiv = (ImageView)findViewById(R.id.headpic);
		infobgiv = (ImageView)findViewById(R.id.infobg);
		infobgiv.setOnClickListener(this);
		
		birthday = Constants.myInfo.getBirthday();
		if(!Util.isNull(birthday)){
			// Expects three "-" separated parts, so "1990-5-12" gives year 1990, month 5, day 12.
			// Any other shape leaves year at 0, and the date picker then opens on today.
			String[] spls = Util.split(birthday, "-");
			if(spls!=null && spls.length==3){
				year = Util.toInt(spls[0]);
				month = Util.toInt(spls[1]);
				day = Util.toInt(spls[2]);
			}
		}
		birthday_tv.setText(birthday);

		if(!Util.isNull(Constants.myInfo.getFavor())){
			favor = Constants.myInfo.getFavor();
			favor_tv.setText(favor);
		}
		
		if(!Util.isNull(Constants.myInfo.getJob())){
			job = Constants.myInfo.getJob();
			job_tv.setText(job);
		}
		
		if(!Util.isNull(Constants.myInfo.getCompany())){
			company = Constants.myInfo.getCompany();
			company_tv.setText(company);
		}
		
		if(!Util.isNull(Constants.myInfo.getSchool())){
			school = Constants.myInfo.getSchool();
			school_tv.setText(school);
		}
		
		if(!Util.isNull(Constants.myInfo.getPerennial_place())){
			alwaystay = Constants.myInfo.getPerennial_place();
			alwaystay_tv.setText(alwaystay);
		}
		
		if(!Util.isNull(Constants.myInfo.getPerson_web())){
			personalweb = Constants.myInfo.getPerson_web();
			personalweb_tv.setText(personalweb);
		}
		
		left_tv = (Button)findViewById(R.id.left);
		left_tv.setOnClickListener(this);
		left_tv.setText("取消");
		right_tv = (Button)findViewById(R.id.right);
		right_tv.setOnClickListener(this);
		right_tv.setText("保存");
		
		// Uses the stored background only when both its id and remote URL are set and the local
		// file decodes. Otherwise it falls back to a built-in drawable.
		if(!Util.isNull(Constants.myInfo.getBackground_id()) && !Util.isNull(Constants.myInfo.getBackgroud_url())){
			Bitmap bm = Util.getLocalPic(Constants.myInfo.getBackgroud_url_local(),false,Constants.myInfo.getBackgroud_url());
			if(bm!=null){
				infobgiv.setImageBitmap(bm);
			}else{
				// The built-in background is picked from the first character of the user id modulo
				// 4. For example, an id starting with "7" gives 7 % 4 = 3 and the drawable
				// "zl_dt_3".
				int resId = getResources().getIdentifier("zl_dt_"+Util.toInt(Constants.myInfo.getUser_id().substring(0, 1))%4,"drawable", getPackageName());
				infobgiv.setImageResource(resId);
			}
		}else{
			int resId = getResources().getIdentifier("zl_dt_"+Util.toInt(Constants.myInfo.getUser_id().substring(0, 1))%4,"drawable", getPackageName());
			infobgiv.setImageResource(resId);
		}

		// Copies each Pic into a new object so that reordering, deleting and id updates on picids
		// leave myInfo's list untouched until a save succeeds.
		int len = Constants.myInfo.getPicids().size();
		for(int i=0;i<len;i++){
			Pic pic = Constants.myInfo.getPicids().get(i);
			Pic newpic = new Pic();
			newpic.setId(pic.getId());
			newpic.setUrl_large_local(pic.getUrl_large_local());
			newpic.setUrl_large_remote(pic.getUrl_large_remote());
			newpic.setUrl_local(pic.getUrl_local());
			newpic.setUrl_remote(pic.getUrl_remote());
			picids.add(newpic);
		}
		// Appends an empty Pic as the add slot while there is room, so a user with 8 stored
		// pictures gets no slot.
		if(picids.size()<maxsize){
			picids.add(new Pic());
		}
		operindex = len;
		pics_gv = (MyGridView)findViewById(R.id.pics);
		picAdapter = new HeadAdapter(this, picids,true);
		pics_gv.setAdapter(picAdapter);
		// The count leaves out the add slot.
		picnum_tv.setText("("+picCount()+")");
		pics_gv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,long arg3) {
				// Entries with a large local file open the viewer, and pos is passed unchanged as
				// the start index. Any other entry, the add slot, offers camera or gallery.
				Pic pic = picids.get(pos);
				if(!Util.isNull(pic.getUrl_large_local())){
					ArrayList<Pic> pics = new ArrayList<Pic>();
					for(int i=0;i<picids.size();i++){
						if(!Util.isNull(picids.get(i).getUrl_large_local())){
							pics.add(picids.get(i));
						}
					}
					Util.showPic(MyInfoEdit.this, pics, pos);
				}else{
					setinfobg = false;
					new AlertDialog.Builder(MyInfoEdit.this)
					 .setTitle("选择图片方式")
					 .setItems(new String[] { "拍照","选取照片","取消"},
					 new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int whichButton) {
						 switch (whichButton) {
						 case 0:
							try {
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								// The camera writes to a fixed camera.png in external storage.
								// onActivityResult reads the same path back for TAKE_PICTURE.
								File out = new File(Environment.getExternalStorageDirectory(), "camera.png");
								Uri uri = Uri.fromFile(out);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
								intent.putExtra("android.intent.extra.screenOrientation", true);
								startActivityForResult(intent, TAKE_PICTURE);
							} catch (Exception e) {
								MalaLog.e(e.getMessage());
							}
							break;
						case 1:
							// Gallery pick of any image type. The returned content Uri goes
							// straight to cropping.
							Intent intent = new Intent(Intent.ACTION_PICK, null);
							intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							startActivityForResult(intent, SELECT_PICTURE);
							break;
						default:
							break;
						}
					 }
			 	}).show();
				}
			}
		});
		pics_gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int pos, long arg3) {
				// Stores the pressed position for the context menu listener. Returning false
				// leaves the long press unconsumed, so the grid goes on to build its context menu.
				longclickpos = pos;
				return false;
			}
			
		});
		pics_gv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){

			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				Pic pic = picids.get(longclickpos);
				// Only real pictures get the head and delete items. The add slot gets none.
				if(!Util.isNull(pic.getUrl_large_local())){
					menu.setHeaderTitle("选择操作");
					menu.add(0, R.id.tohead, 0, "设置为头像");
					menu.add(0, R.id.delete, 1, "删除该图片");
				}
			}
			
		});
		
		// 设置监听
		name_ll = (RelativeLayout)findViewById(R.id.name_rl);
		name_ll.setOnClickListener(this);
		signature_ll = (RelativeLayout)findViewById(R.id.signature_rl);
		signature_ll.setOnClickListener(this);
		birthday_ll = (RelativeLayout)findViewById(R.id.birthday_rl);
		birthday_ll.setOnClickListener(this);
		favor_ll = (RelativeLayout)findViewById(R.id.favor_rl);
		favor_ll.setOnClickListener(this);
		job_ll = (RelativeLayout)findViewById(R.id.job_rl);
		job_ll.setOnClickListener(this);
		company_ll = (RelativeLayout)findViewById(R.id.company_rl);
		company_ll.setOnClickListener(this);
		school_ll = (RelativeLayout)findViewById(R.id.school_rl);
		school_ll.setOnClickListener(this);
		alwaystay_ll = (RelativeLayout)findViewById(R.id.allwaystay_rl);
		alwaystay_ll.setOnClickListener(this);
		personalweb_ll = (RelativeLayout)findViewById(R.id.personalweb_rl);
		personalweb_ll.setOnClickListener(this);
		
		// Initial head image from myInfo's first picture. headinit becomes true only when the
		// bitmap loaded, which leaves the receiver to retry otherwise.
		if(!headinit && Constants.myInfo.getPicids().size()>0){
			Pic pic = Constants.myInfo.getPicids().get(0);
			Bitmap bm = Util.getLocalPic(pic.getUrl_local(),false,"");
			if(bm!=null){
				headiv.setBackgroundDrawable(new BitmapDrawable(bm));
			}
			headinit = bm!=null;
		}
	}
	
	@Override
	public void refresh(byte rtype) {
		switch (rtype) {
		case 11:
			Util.setMsg(mHandler, "info", null, 11);
			break;
		}
	}
	
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.left: 
			finish();
			break;
		case R.id.right:
			new GetDataTask().execute();
			break;
		case R.id.infobg:
			// Marks the next cropped image as the profile background rather than a grid picture.
			setinfobg = true;
			new AlertDialog.Builder(this)
			 .setTitle("选择图片方式")
			 .setItems(new String[] { "拍摄照片","选取照片","取消"},
			 new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int whichButton) {
				 switch (whichButton) {
				 case 0:
					try {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						File out = new File(Environment.getExternalStorageDirectory(), "camera.png");
						Uri uri = Uri.fromFile(out);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						intent.putExtra("android.intent.extra.screenOrientation", true);
						startActivityForResult(intent, TAKE_PICTURE);
					} catch (Exception e) {
						MalaLog.e(e.getMessage());
					}
					break;
				case 1:
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intent, SELECT_PICTURE);
					break;
				default:
					break;
				}
			 }
		 }).show();
			break;
		case R.id.name_rl:
			LayoutInflater factory = LayoutInflater.from(this);
			View textEntryView = factory.inflate(R.layout.alert_dialog_entry, null);
			final EditText ev = (EditText)textEntryView.findViewById(R.id.mobile_edit);
			// The dialog opens on the current name. An empty entry is rejected with a message and
			// the previous name is kept, while the other text rows below accept empty text.
			ev.setText(name);
			new AlertDialog.Builder(this).setTitle("修改名字")
				.setView(textEntryView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int whichButton) {
						 String tmpname = ev.getText().toString();
						if(!Util.isNull(tmpname)){
							 name = ev.getText().toString();
							 name_tv.setText(name);
							 nickname_tv.setText(name);
						 }else{
							 Util.unConfirmMsg(MyInfoEdit.this, "名字不能为空");
						 }
					 }
				 }
				)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int whichButton) {
					 	//nothing to do
					 }  
				}).show();
			break;
		case R.id.birthday_rl:
			Calendar cal = Calendar.getInstance();
			// DatePickerDialog months are 0-based, so month-1 goes in and onDateSet adds 1 back.
			// For example, picking 5 March 2000 gives monthOfYear 2, month 3 and the text
			// "2000-3-5", with no zero padding.
			boolean unset = year==0;
			DatePickerDialog.OnDateSetListener d= new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view,int yearof,int monthOfYear,int dayOfMonth){
				 year = yearof;
				 month = monthOfYear+1;
				 day = dayOfMonth;
				 birthday = year+"-"+month+"-"+day;
				 birthday_tv.setText(birthday);
				 }
			  };
			DatePickerDialog dl = new DatePickerDialog(this,d,unset?cal.get(Calendar.YEAR):year,unset?cal.get(Calendar.MONTH):month-1,unset?cal.get(Calendar.DAY_OF_MONTH):day);
			dl.show();
			break;
		case R.id.signature_rl:
			factory = LayoutInflater.from(this);
			textEntryView = factory.inflate(R.layout.alert_dialog_entry, null);
			final EditText ev2 = (EditText)textEntryView.findViewById(R.id.mobile_edit);
			ev2.setText(signature);
			new AlertDialog.Builder(this).setTitle("修改个性签名")
				.setView(textEntryView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int whichButton) {
						 signature = ev2.getText().toString();
						 signature_tv.setText(signature);
					 }
				 }
				)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int whichButton) {
					 	//nothing to do
					 }  
				}).show();
			break;
		case R.id.favor_rl:
			factory = LayoutInflater.from(this);
			textEntryView = factory.inflate(R.layout.alert_dialog_entry, null);
			final EditText ev3 = (EditText)textEntryView.findViewById(R.id.mobile_edit);
			ev3.setText(favor);
			new AlertDialog.Builder(this).setTitle("修改爱好和特点")
				.setView(textEntryView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int whichButton) {
						 favor = ev3.getText().toString();
						 favor_tv.setText(favor);
					 }
				 }
				)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int whichButton) {
					 	//nothing to do
					 }  
				}).show();
			break;
		case R.id.job_rl:
			factory = LayoutInflater.from(this);
			textEntryView = factory.inflate(R.layout.alert_dialog_entry, null);
			final EditText ev4 = (EditText)textEntryView.findViewById(R.id.mobile_edit);
			ev4.setText(job);
			new AlertDialog.Builder(this).setTitle("修改职业")
				.setView(textEntryView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int whichButton) {
						 job = ev4.getText().toString();
						 job_tv.setText(job);
					 }
				 }
				)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int whichButton) {
					 	//nothing to do
					 }  
				}).show();
			break;
		case R.id.company_rl:
			factory = LayoutInflater.from(this);
			textEntryView = factory.inflate(R.layout.alert_dialog_entry, null);
			final EditText ev5 = (EditText)textEntryView.findViewById(R.id.mobile_edit);
			ev5.setText(company);
			new AlertDialog.Builder(this).setTitle("修改公司")
				.setView(textEntryView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int whichButton) {
						 company = ev5.getText().toString();
						 company_tv.setText(company);
					 }
				 }
				)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int whichButton) {
					 	//nothing to do
					 }  
				}).show();
			break;
		case R.id.school_rl:
			factory = LayoutInflater.from(this);
			textEntryView = factory.inflate(R.layout.alert_dialog_entry, null);
			final EditText ev6 = (EditText)textEntryView.findViewById(R.id.mobile_edit);
			ev6.setText(school);
			new AlertDialog.Builder(this).setTitle("修改学校")
				.setView(textEntryView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int whichButton) {
						 school = ev6.getText().toString();
						 school_tv.setText(school);
					 }
				 }
				)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int whichButton) {
					 	//nothing to do
					 }  
				}).show();
			break;
		case R.id.allwaystay_rl:
			factory = LayoutInflater.from(this);
			textEntryView = factory.inflate(R.layout.alert_dialog_entry, null);
			final EditText ev7 = (EditText)textEntryView.findViewById(R.id.mobile_edit);
			ev7.setText(alwaystay);
			new AlertDialog.Builder(this).setTitle("修改常出没的地方")
				.setView(textEntryView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int whichButton) {
						 alwaystay = ev7.getText().toString();
						 alwaystay_tv.setText(alwaystay);
					 }
				 }
				)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int whichButton) {
					 //nothing to do
					 }  
				}).show();
			break;
		case R.id.personalweb_rl:
			factory = LayoutInflater.from(this);
			textEntryView = factory.inflate(R.layout.alert_dialog_entry, null);
			final EditText ev8 = (EditText)textEntryView.findViewById(R.id.mobile_edit);
			ev8.setText(personalweb);
			new AlertDialog.Builder(this).setTitle("修改个人主页")
				.setView(textEntryView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int whichButton) {
						 personalweb = ev8.getText().toString();
						 personalweb_tv.setText(personalweb);
					 }
				 }
				)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int whichButton) {
					 //nothing to do
					 }  
				}).show();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Cancelled or failed results skip all handling, but the refresh at the end still runs.
		if (resultCode == RESULT_OK){
			try {
				Bitmap b = null;
				// Gallery and camera results only start cropping, so b stays null and nothing is
				// added until the CROP_PICTURE result arrives.
				if(requestCode==SELECT_PICTURE){
					data.getData();
					startPhotoZoom(data.getData());
				}else if(requestCode==TAKE_PICTURE){
					ContentResolver cr = this.getContentResolver();
					// Copies the camera file into MediaStore and crops the content Uri it returns.
					// Any exception in this chain is caught below and reported as a failed add.
					String loc = MediaStore.Images.Media.insertImage(cr, new File(Environment.getExternalStorageDirectory(), "camera.png").getPath(), null,null);
					startPhotoZoom(Uri.parse(loc));
				}else if(requestCode==CROP_PICTURE){
					if(data!=null){
						// The crop screen returns a Pic parcel under "img" inside the "bundle"
						// extra, and only its large local path is read back.
						Bundle bundle = data.getBundleExtra("bundle");
						Pic pic = bundle.getParcelable("img");
						b = Util.getLocalPic(pic.getUrl_large_local(),false,"");
					}
				}else{
					return;
				}
				if(b!=null){
					if(setinfobg){//设置背景图片
						// The bitmap is kept in bgbm for ChangeInfobgTask, which uploads it and
						// shows it once the server accepts it.
						bgbm = b;
						new ChangeInfobgTask().execute();
					}else{
						b = Util.comp(b);
						MalaLog.e("befor compressImage size[w="+b.getWidth()+",h="+b.getHeight()+"]");
						// Writes two files for the new picture, a large and a small one, both
						// named with the user id and the current operindex.
						String local_large = Util.getPicName_local_large(this, Constants.myInfo.getUser_id(), (operindex)+"");
						Bitmap bmb = Util.compressImage(b, local_large, 600, 100);
						MalaLog.e("compress big size[w="+bmb.getWidth()+",h="+bmb.getHeight()+"]");
						String local_small = Util.getPicName_local_small(this, Constants.myInfo.getUser_id(), (operindex)+"");
						Bitmap bms = Util.compressImage(b, local_small, 64, 30);
						MalaLog.e("compress small size[w="+bms.getWidth()+",h="+bms.getHeight()+"]");
						
						operindex++;
						Pic pic = new Pic();
						pic.setUrl_large_local(local_large);
						pic.setUrl_local(local_small);
						// Inserts before the last entry, the add slot when present. With 7
						// pictures plus the slot, the list reaches 9 entries and the trailing slot
						// is dropped, leaving 8 pictures.
						picids.add(picids.size()-1, pic);
						if(picids.size()>maxsize){
							picids.remove(picids.size()-1);
						}
						Util.setMsg(mHandler, "info", null, 11);
					}
				}
			}catch(Exception e){
				Log.v("midu", "" + e.getMessage());
				Util.unConfirmMsg(this, "图片添加失败");
			}
		}
		refresh((byte)11);
	}
	
	/**
	 * Opens CropImage with the source Uri under "imguri" inside a "bundle" extra. Its result comes
	 * back as CROP_PICTURE.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent(this,CropImage.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("imguri", uri);
		intent.putExtra("bundle", bundle);
		startActivityForResult(intent, CROP_PICTURE);
	}
	
	/**
	 * Grid position of the last long press, read when the context menu is built.
	 */
	int longclickpos;
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int pos = info.position;
		switch (item.getItemId()) {
			case R.id.delete:
				// A full list whose last entry is a real picture has no add slot, so one is
				// appended before removing. For example, 8 pictures become 9 entries and then 7
				// pictures plus the slot.
				if(picids.size()==maxsize){
					if(!Util.isNull(picids.get(maxsize-1).getUrl_local())){
						picids.add(new Pic());
					}
				}
				picids.remove(pos);
				break;
			case R.id.tohead :
				// Moves the picture to index 0. The first stored picture is the one onCreate and
				// the receiver load as the head image.
				Pic pic = picids.get(pos);
				picids.remove(pos);
				picids.add(0, pic);
				break;
			default :
				break;
		}
		Util.setMsg(mHandler, "info", null, 11);
		return super.onContextItemSelected(item);
	};
	
	/**
	 * Created with the activity on the main thread, so grid and count updates run there whichever
	 * path posts message 11.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11:
				picAdapter.notifyDataSetChanged();
				picnum_tv.setText("(" + picCount() + ")");
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Save flow. onPreExecute checks the network, doInBackground posts the pictures and fields,
	 * and onPostExecute publishes the pictures and closes the screen on success.
	 */
	private class GetDataTask extends AsyncTask<String, Void, String>{
		
		boolean netcan;
		
		@Override
		protected void onPreExecute() {
			// Without network, doInBackground returns the message at once, and the progress dialog
			// is neither shown nor dismissed.
			netcan = Util.CheckNetwork(MyInfoEdit.this);
			if(netcan){
				mProgressDlg.show();
			}
			right_tv.setEnabled(false);
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			if(!netcan){
				return "当前网络不可用,请设置";
			}else{
				try{
					// The request body goes through static fields on NetConnection, which
					// ChangeInfobgTask also sets. They must be assigned before Info.getDirectData
					// sends the request.
					NetConnection.isget = false;
					byte[] bytes = ZipUtils.compress(picids, MyInfoEdit.this);
					NetConnection.postData = bytes;
					MalaLog.e("post pic len=",NetConnection.postData.length+"");
					// Builds one token per picture with a large local file, joined by "|". A
					// picture without an id sends "2:" plus its file name, and one with an id
					// sends "1:" plus the id. For example, an existing id 55 followed by a new
					// x.jpg gives "1:55|2:x.jpg", and the add slot is skipped.
					StringBuffer sp = new StringBuffer();
					for (int i = 0; i < picids.size(); i++) {
						Pic pic = picids.get(i);
						if (!Util.isNull(pic.getUrl_large_local())) {
							String id = pic.getId();
							if (Util.isNull(id)) {
								sp.append(2);
								File file = new File(pic.getUrl_large_local());
								sp.append(":");
								sp.append(file.getName());
							} else {
								sp.append(1);
								sp.append(":");
								sp.append(id);
							}
							sp.append("|");
						}
					}
					// Drops the trailing separator. With no pictures the string stays empty.
					if(sp.length()>0){
						sp.deleteCharAt(sp.length()-1);
					}
					// month-1 hands the constellation helper a 0-based month, matching the
					// DatePicker convention used above.
					Hashtable ha = Info.getDirectData(NetConn.editmyinfo(name, 
							signature,
							Util.getFormateDate(birthday, Common.DATE_FORMAT),
							Util.date2Constellation(month - 1, day),
							favor, 
							job, 
							company, 
							school, 
							alwaystay,
							personalweb, 
							sp.toString()),MyInfoEdit.this);
					
					String status = (String) ha.get("status");
					if(!Util.isNull(status) && status.equals("1")){
						//更新picid
						Vector photos = (Vector)ha.get("photolist");
						// Ids are assigned by position: the i-th returned photo id goes to the
						// i-th entry of picids.
						if(photos!=null && photos.size()>0){
							for (int i = 0; i < photos.size(); i++) {
								Hashtable hapic = (Hashtable)photos.get(i);
								String id = Util.getUnNull(hapic.get("photo_id"));
								Pic pic = picids.get(i);
								pic.setId(id);
							}
						}
						
						// myInfo is written only after the server reports status "1". On any other
						// outcome the edits stay on this screen. The picture list is stored in
						// onPostExecute, on the main thread.
						Constants.myInfo.setNickname(name);
						Constants.myInfo.setSignature(signature);
						Constants.myInfo.setBirthday(birthday);
						Constants.myInfo.setFavor(favor);
						Constants.myInfo.setJob(job);
						Constants.myInfo.setCompany(company);
						Constants.myInfo.setSchool(school);
						Constants.myInfo.setPerennial_place(alwaystay);
						Constants.myInfo.setPerson_web(personalweb);
						return "1";
					}else{
						// Prefers the server's error text and falls back to Constants.NETERROR.
						// Any exception above also yields NETERROR.
						String error = Util.getUnNull(ha.get("error"));
						if(Util.isNull(error))	error = Constants.NETERROR;
						return error;
					}
				}catch(Exception e){
					return Constants.NETERROR;
				}
			}
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Failure shows the message and keeps the screen open with the edits intact. The
			// button is re-enabled either way.
			if(!result.equals("1")){
				Util.unConfirmMsg(MyInfoEdit.this, result);
			}else{
				// Drops the trailing add slot before publishing, so myInfo's list holds only real
				// pictures. The list is then refilled in picids order.
				if(Util.isNull(picids.get(picids.size()-1).getUrl_large_local())){
					picids.remove(picids.size()-1);
					picAdapter.notifyDataSetChanged();
				}
				Constants.myInfo.getPicids().clear();
				for (int i = 0; i < picids.size(); i++) {
					Constants.myInfo.getPicids().add(picids.get(i));
				}
				finish();
			}
			if(netcan){
				mProgressDlg.dismiss();
			}
			right_tv.setEnabled(true);
			super.onPostExecute(result);
		}
		
	}
	
	Bitmap bgbm;
	/**
	 * Uploads bgbm as the new background, reporting 10, 50, 70 and 90 percent along the way and
	 * 100 when done.
	 */
	private class ChangeInfobgTask extends AsyncTask<String, Integer, String>{

		boolean netcan;
		
		@Override
		protected void onPreExecute() {
			netcan = Util.CheckNetwork(MyInfoEdit.this);
			if(netcan){
				if(creatingProgress == null){
					initdialog();
				}
				creatingProgress.show();
			}
			right_tv.setEnabled(false);
			super.onPreExecute();
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			// progress and bar exist only after initdialog, which runs only when netcan is true.
			// Every publishProgress call sits behind that same check.
			progress.setText(values[0] + "%");
			bar.setProgress(values[0]);
		}
		
		@Override
		protected String doInBackground(String... params) {
			String err;
			if(!netcan){
				err = "当前网络不可用,请设置";
			}else{
				publishProgress(10);
				try{
					NetConnection.isget = false;
					NetConnection.postData = Util.bitmap2Bytes(bgbm);
					MalaLog.e("post pic len=",NetConnection.postData.length+"");
					
					publishProgress(50);
					Hashtable ha = Info.getDirectData(NetConn.changebg(),MyInfoEdit.this);
					publishProgress(70);
					String status = (String) ha.get("status");
					if(!Util.isNull(status) && status.equals("1")){
						// On status "1" the background id, remote URL and a local path derived
						// from the id are stored in myInfo at once, without waiting for Save.
						String background_id = Util.getUnNull(ha.get("background_id"));
						String backgroud_url = Util.getUnNull(ha.get("background_url"));
						String backgroud_url_local = Util.getBackgroundPicName_local_small(MyInfoEdit.this,Constants.myInfo.getUser_id(), background_id);
						Constants.myInfo.setBackground_id(background_id);
						Constants.myInfo.setBackgroud_url(backgroud_url);
						Constants.myInfo.setBackgroud_url_local(backgroud_url_local);
						err = "1";
					}else{
						err = Util.getUnNull(ha.get("error"));
						if(Util.isNull(err))	err = Constants.NETERROR;
					}
				}catch(Exception e){
					err = Constants.NETERROR;
				}
				publishProgress(90);
			}
			return err;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(!result.equals("1")){
				Util.unConfirmMsg(MyInfoEdit.this, result);
			}else{
				infobgiv.setImageBitmap(bgbm);
				// Writes the uploaded bitmap to the derived local path so that onCreate can load
				// it on a later visit.
				Util.write2Local(MyInfoEdit.this, Constants.myInfo.getBackgroud_url_local(), Util.bitmap2Bytes(bgbm), true);
			}
			if(netcan){
				publishProgress(100);
			}
			right_tv.setEnabled(true);
			if(creatingProgress != null){
				creatingProgress.dismiss();
			}
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Picture count without the add slot. For example, 3 pictures plus the slot give size 4 and a
	 * result of 3, while 8 real pictures give 8.
	 */
	private int picCount(){
		int n = picids.size();
		if(n>0 && Util.isNull(picids.get(n-1).getUrl_large_local())){
			n--;
		}
		return n;
	}
	
	/**
	 * Sizes the dialog as 240 by 80 dp converted to pixels, so a density of 2.0 gives 480 by 160.
	 * It also cannot be dismissed by touching outside it.
	 */
	private void initdialog(){
		creatingProgress = new Dialog(this, R.style.Dialog_loading_noDim);
		Window dialogWindow = creatingProgress.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = (int)(240 * getResources().getDisplayMetrics().density);
		lp.height= (int)(80 * getResources().getDisplayMetrics().density);
		lp.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(lp);
		creatingProgress.setCanceledOnTouchOutside(false);
		creatingProgress.setContentView(R.layout.activity_recorder_progress);
		progress = (TextView)creatingProgress.findViewById(R.id.recorder_progress_progresstext);
		bar = (ProgressBar)creatingProgress.findViewById(R.id.recorder_progress_progressbar);
	}
	
}
