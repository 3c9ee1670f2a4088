/*
 * Lets the user edit their own profile, starting from the shared Constants.myInfo: text fields
 * through input dialogs, the birthday through a date picker, and a grid of up to eight photos
 * taken with the camera or picked from the gallery, then cropped. Edits stay in this activity's
 * fields and in the copied list picids until Save runs GetDataTask. That task zips the photos into
 * NetConnection.postData, sends the fields with a photo-order string, and on status "1" writes
 * photo ids and values back into Constants.myInfo and closes the screen. An empty Pic at the end
 * of picids is the "add photo" cell, and grid redraws go through mHandler message 11.
 */
package com.ralvifen.mala.ui.option;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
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

/**
 * @description 我的资料编辑
 */

public class CopyOfMyInfoEdit extends BaseActivity implements View.OnClickListener{
	/**
	 * Display views for each profile value; the editable ones are rewritten when their dialog is
	 * confirmed, and email, uid and registration time are display-only here.
	 */
	TextView name_tv,malaid_tv,signature_tv,sex_tv,birthday_tv,regtime_tv,favor_tv,job_tv,
	company_tv,school_tv,alwaystay_tv,personalweb_tv,email_tv;
	Button left_tv,right_tv;
	/**
	 * Working values that Save sends, rather than the text views; each stays null when the stored
	 * value is empty, because onCreate only assigns non-empty values.
	 */
	String name,signature,birthday,favor,job,company,school,alwaystay,personalweb;
	RelativeLayout name_ll,signature_ll,birthday_ll,favor_ll,job_ll,company_ll,school_ll,
	alwaystay_ll,personalweb_ll;
	/**
	 * 选择图片
	 */
	private static int SELECT_PICTURE = 0;
	/**
	 * Request codes for onActivityResult: gallery and camera results are both passed on to the
	 * crop step, and only the crop result carries a bitmap.
	 */
	private static int TAKE_PICTURE = 1;
	private static int CROP_PICTURE = 2;
	private MainSocketClient socketClient;//通讯连接
	
	/**
	 * Birthday parts with month 1-based (1 to 12); year 0 means no birthday was parsed, so the
	 * date picker opens on today instead.
	 */
	int year,month,day;
	/**
	 * Grid position of the last long press, read by the context-menu listener and set first
	 * because onItemLongClick returns false and lets the long press go on to open the context
	 * menu.
	 */
	int longclickpos;
	
	MyGridView pics_gv;
	HeadAdapter picAdapter;
	
	/**
	 * Editable copy of the profile photos; while it holds fewer than maxsize photos, its last
	 * element is an empty Pic used as the add cell.
	 */
	ArrayList<Pic> picids=new ArrayList<Pic>();
	
	/**
	 * Cap on the size of picids, placeholder included, so at most eight photos can be held.
	 */
	int maxsize=8;
	
	/**
	 * Index used to name the local files of each new photo; it starts at the number of existing
	 * photos and only ever increases, even after deletes, so file names are not reused within one
	 * session.
	 */
	int operindex;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("我的资料", this,R.layout.common_bt_left_right_title,R.layout.myinforedit);
		socketClient=MainSocketClient.getInstance();
		
		name_tv=(TextView) findViewById(R.id.name);
		malaid_tv=(TextView) findViewById(R.id.uid);
		signature_tv=(TextView) findViewById(R.id.signature);
		sex_tv=(TextView) findViewById(R.id.sex);
		birthday_tv=(TextView) findViewById(R.id.birthday);
		regtime_tv=(TextView) findViewById(R.id.regtime);
		favor_tv=(TextView) findViewById(R.id.favor);
		job_tv=(TextView) findViewById(R.id.job);
		company_tv=(TextView) findViewById(R.id.company);
		school_tv=(TextView) findViewById(R.id.school);
		alwaystay_tv=(TextView) findViewById(R.id.alwaysstay);
		personalweb_tv=(TextView) findViewById(R.id.personalweb);
		email_tv=(TextView) findViewById(R.id.email);
		
		
		// Each field is filled only when the stored value is non-empty, so empty values stay null
		// and the view keeps its layout default.
		if(!Util.isNull(Constants.myInfo.getNickname())){
			name=Constants.myInfo.getNickname();
			name_tv.setText(name);
		}
		
		malaid_tv.setText(Constants.myInfo.getMalaluntan_id());
		if(!Util.isNull(Constants.myInfo.getSignature())){
			signature=Constants.myInfo.getSignature();
			signature_tv.setText(signature);
		}
		
		// Only 1 shows 男 with the male icon; any other value, including 0, shows 女 with the female
		// icon.
		int sex=Constants.myInfo.getSex();
		if(sex==1){
			sex_tv.setText("男");
			sex_tv.setBackgroundResource(R.drawable.female_backgroud);
			sex_tv.setCompoundDrawablesWithIntrinsicBounds(null, null,getResources().getDrawable(R.drawable.male), null);
		}else{
			sex_tv.setText("女");
			sex_tv.setBackgroundResource(R.drawable.male_backgroud);
			sex_tv.setCompoundDrawablesWithIntrinsicBounds(null, null,getResources().getDrawable(R.drawable.female), null);
		}
		
		
		// A birthday such as "1990-5-20" yields year 1990, month 5, day 20; any other shape leaves
		// all three at 0, but the raw text is still shown and kept for saving.
		birthday=Constants.myInfo.getBirthday();
		if(!Util.isNull(birthday)){
			String[] spls=Util.split(birthday, "-");
			if(spls!=null&&spls.length==3){
				year=Util.toInt(spls[0]);
				month=Util.toInt(spls[1]);
				day=Util.toInt(spls[2]);
			}
		}
		
		birthday_tv.setText(birthday);
		regtime_tv.setText(Constants.myInfo.getReg_time());
		
		
		if(!Util.isNull(Constants.myInfo.getFavor())){
			favor=Constants.myInfo.getFavor();
			favor_tv.setText(favor);
		}
		
		if(!Util.isNull(Constants.myInfo.getJob())){
			job=Constants.myInfo.getJob();
			job_tv.setText(job);
		}
		
		
		if(!Util.isNull(Constants.myInfo.getCompany())){
			company=Constants.myInfo.getCompany();
			company_tv.setText(company);
		}
		
		
		if(!Util.isNull(Constants.myInfo.getSchool())){
			school=Constants.myInfo.getSchool();
			school_tv.setText(school);
		}
		
		if(!Util.isNull(Constants.myInfo.getAlwaystay())){
			alwaystay=Constants.myInfo.getAlwaystay();
			alwaystay_tv.setText(alwaystay);
		}
		
		if(!Util.isNull(Constants.myInfo.getPerson_web())){
			personalweb=Constants.myInfo.getPerson_web();
			personalweb_tv.setText(personalweb);
		}
		
		if(!Util.isNull(Constants.myInfo.getEmail())){
			email_tv.setText(Constants.myInfo.getEmail());
		}
		
		left_tv=(Button) findViewById(R.id.left);
		left_tv.setOnClickListener(this);
		left_tv.setText("取消");
		
		right_tv=(Button) findViewById(R.id.right);
		right_tv.setOnClickListener(this);
		right_tv.setText("保存");
		
		
		// Builds new Pic objects holding the id and the four URLs, so changes to picids do not
		// reach the shared profile unless the save succeeds.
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
		// Appends the add cell only when there is room: 3 photos become 4 entries with an empty
		// last one, while 8 photos get no add cell.
		if(picids.size()<maxsize){
			picids.add(new Pic());
		}
		
		// Starts new file indexes after the existing photos, e.g. 3 photos give new files index 3,
		// 4 and so on.
		operindex=len;
		
		pics_gv=(MyGridView) findViewById(R.id.pics);
		picAdapter=new HeadAdapter(this, picids,true);
		pics_gv.setAdapter(picAdapter);
		
		pics_gv.setOnItemClickListener(new AdapterView.OnItemClickListener()  {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int pos, long arg3) {
				// A cell with a large local image opens the viewer over the cells that have one; a
				// cell without it, such as the add cell, offers camera or gallery.
				Pic pic=picids.get(pos);
				if(!Util.isNull(pic.getUrl_large_local())){
					 ArrayList<Pic> pics=new ArrayList<Pic>();
					 for(int i=0;i<picids.size();i++){
						 if(!Util.isNull(picids.get(i).getUrl_large_local())){
							 pics.add(picids.get(i));
						 }
					 }
					 Util.showPic(CopyOfMyInfoEdit.this, pics, pos);
				}else{
					new AlertDialog.Builder(CopyOfMyInfoEdit.this)
					.setTitle("选择图片方式")
					.setItems(new String[]{"拍照","选取照片","取消"}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int whichButton){
							// Item 0 is the camera and 1 the gallery; item 2 (cancel) matches no
							// case, so the dialog only closes.
							switch(whichButton){
								case 0:
									try {
										Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
										// The camera writes the full image to camera.png at the
										// external storage root, and the TAKE_PICTURE branch of
										// onActivityResult reads that same path back.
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
									// 打开图库
									Intent intent = new Intent(Intent.ACTION_PICK,null);
									intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
									startActivityForResult(intent, SELECT_PICTURE);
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
				return false;
			}
		});
		
		pics_gv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				
				// Only cells with a large local image get menu items; the add cell adds none.
				Pic pic=picids.get(longclickpos);
				if(!Util.isNull(pic.getUrl_large_local())){
					menu.setHeaderTitle("选择操作");
					menu.add(0, R.id.tohead, 0, "设置为头像");
					menu.add(0, R.id.delete, 1, "删除该图片");
				}
			}
		});
		
		// Every editable row routes its click to onClick below, which switches on the row id.
		name_ll=(RelativeLayout) findViewById(R.id.name_rl);
		name_ll.setOnClickListener(this);
		
		signature_ll=(RelativeLayout) findViewById(R.id.signature_rl);
		signature_ll.setOnClickListener(this);
		
		birthday_ll=(RelativeLayout) findViewById(R.id.birthday_rl);
		birthday_ll.setOnClickListener(this);
		
		favor_ll=(RelativeLayout) findViewById(R.id.favor_rl);
		favor_ll.setOnClickListener(this);
		
		job_ll=(RelativeLayout) findViewById(R.id.job_rl);
		job_ll.setOnClickListener(this);
		
		company_ll=(RelativeLayout) findViewById(R.id.company_rl);
		company_ll.setOnClickListener(this);
		
		school_ll=(RelativeLayout) findViewById(R.id.school_rl);
		school_ll.setOnClickListener(this);
		
		alwaystay_ll=(RelativeLayout) findViewById(R.id.allwaystay_rl);
		alwaystay_ll.setOnClickListener(this);
		
		personalweb_ll=(RelativeLayout) findViewById(R.id.personalweb_rl);
		personalweb_ll.setOnClickListener(this);
	}
	
	/** 判断线程是否发出过来的消息 */
	@Override
	public void refresh(byte rtype) {
		// Refresh code 11 becomes message 11 on mHandler so that the grid is redrawn on the
		// handler's thread; other codes are ignored.
		switch(rtype){
		case 11://更新信息资料
			Util.setMsg(mHandler, "info", null, 11);
			break;
		 default:
			 break;
		   }
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.left:
				// Cancel only closes the screen; nothing has been written to Constants.myInfo yet.
				finish();
				break;
			case R.id.right:
				// GetDataTask disables Save in onPreExecute and enables it again in onPostExecute,
				// so repeated taps cannot start a second save while one is running.
				new GetDataTask().execute();
				break;
			// The name is the only field that rejects empty input: it shows a message and keeps
			// the old name, while the other text dialogs accept any text, empty included.
			case R.id.name_rl:{
				LayoutInflater factory = LayoutInflater.from(this);
	            final View textEntryView = factory.inflate(R.layout.alert_dialog_entry, null);
	            final EditText ev=(EditText) textEntryView.findViewById(R.id.mobile_edit);
	            ev.setText(name);
	            new AlertDialog.Builder(this)
	                .setTitle("修改名字")
	                .setView(textEntryView)
	                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                    	String tmpname=ev.getText().toString();
	                    	if(!Util.isNull(tmpname)){
	                    		name=ev.getText().toString();
		                        name_tv.setText(name);
	                    	}else{
	                    		Util.unConfirmMsg(CopyOfMyInfoEdit.this, "名字不能为空");
	                    	}
	                    }
	                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                }
	            }).show();
				break;
			}
			case R.id.birthday_rl:			
				 /* 取得目前时间 */
			     Calendar c=Calendar.getInstance();
			     /* 建构DatePickerDialog对象 */
			     DatePickerDialog.OnDateSetListener d = new DatePickerDialog.OnDateSetListener() {   			          
			          @Override
			          public void onDateSet(DatePicker view, int yearof,int monthOfYear, int dayOfMonth) {
			               //更新year、month、day
			               year = yearof;
			               // DatePicker months are 0-based and are stored 1-based: picking 5 March
			               // 2001 gives monthOfYear 2, month 3 and birthday "2001-3-5", with no
			               // zero padding.
			               month = monthOfYear + 1;
			               day = dayOfMonth;			        
			               //更新日期的显示
			               birthday=(year+"-"+month+"-"+day);
			               birthday_tv.setText(birthday);
			          }    
			     };			     
			     // Opens on today when no birthday was parsed (year 0), otherwise on the stored
			     // date with month turned back to 0-based, e.g. month 3 passes 2.
			     new DatePickerDialog(this, d, year==0?c.get(Calendar.YEAR):year,year==0?c.get(Calendar.MONTH):month-1,year==0?c.get(Calendar.DAY_OF_MONTH):day).show();
				break;
			// Signature, favor, job, company, school, place and homepage all use the same
			// single-line dialog, with the current value filled in and the text taken as entered.
			case R.id.signature_rl:{
				LayoutInflater factory = LayoutInflater.from(this);
	            final View textEntryView = factory.inflate(R.layout.alert_dialog_entry, null);
	            final EditText ev=(EditText) textEntryView.findViewById(R.id.mobile_edit);
	            ev.setText(signature);
	            new AlertDialog.Builder(this)
	                .setTitle("修改个性签名")
	                .setView(textEntryView)
	                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
                    		signature=ev.getText().toString();
	                        signature_tv.setText(signature);
	                    }
	                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                }
	            }).show();
				break;
			}
			case R.id.favor_rl:{
				LayoutInflater factory = LayoutInflater.from(this);
	            final View textEntryView = factory.inflate(R.layout.alert_dialog_entry, null);
	            final EditText ev=(EditText) textEntryView.findViewById(R.id.mobile_edit);
	            ev.setText(favor);
	            new AlertDialog.Builder(this)
	                .setTitle("修改爱好和特点")
	                .setView(textEntryView)
	                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
                    		favor=ev.getText().toString();
	                        favor_tv.setText(favor);
	                    }
	                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                }
	            }).show();
				break;
			}
			case R.id.job_rl:{
				LayoutInflater factory = LayoutInflater.from(this);
	            final View textEntryView = factory.inflate(R.layout.alert_dialog_entry, null);
	            final EditText ev=(EditText) textEntryView.findViewById(R.id.mobile_edit);
	            ev.setText(job);
	            new AlertDialog.Builder(this)
	                .setTitle("修改职业")
	                .setView(textEntryView)
	                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

	                    public void onClick(DialogInterface dialog, int whichButton) {

	                    	job=ev.getText().toString();
	                        job_tv.setText(job);
	                    }
	                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                }
	            }).show();
				break;
			}
			case R.id.company_rl:{
				LayoutInflater factory = LayoutInflater.from(this);
	            final View textEntryView = factory.inflate(R.layout.alert_dialog_entry, null);
	            final EditText ev=(EditText) textEntryView.findViewById(R.id.mobile_edit);
	            ev.setText(company);
	            new AlertDialog.Builder(this)
	                .setTitle("修改公司")
	                .setView(textEntryView)
	                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

	                    public void onClick(DialogInterface dialog, int whichButton) {

	                    	company=ev.getText().toString();
	                        company_tv.setText(company);
	                    }
	                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                }
	            }).show();
				break;
			}
			case R.id.school_rl:{
				LayoutInflater factory = LayoutInflater.from(this);
	            final View textEntryView = factory.inflate(R.layout.alert_dialog_entry, null);
	            final EditText ev=(EditText) textEntryView.findViewById(R.id.mobile_edit);
	            ev.setText(school);
	            new AlertDialog.Builder(this)
	                .setTitle("修改学校")
	                .setView(textEntryView)
	                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

	                    public void onClick(DialogInterface dialog, int whichButton) {

	                    	school=ev.getText().toString();
	                        school_tv.setText(school);
	                    }
	                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                }
	            }).show();
				break;
			}
			case R.id.allwaystay_rl:{
				LayoutInflater factory = LayoutInflater.from(this);
	            final View textEntryView = factory.inflate(R.layout.alert_dialog_entry, null);
	            final EditText ev=(EditText) textEntryView.findViewById(R.id.mobile_edit);
	            ev.setText(alwaystay);
	            new AlertDialog.Builder(this)
	                .setTitle("修改常出没的地方")
	                .setView(textEntryView)
	                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

	                    public void onClick(DialogInterface dialog, int whichButton) {

	                    	alwaystay=ev.getText().toString();
	                        alwaystay_tv.setText(alwaystay);
	                    }
	                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                }
	            }).show();
				break;
			}
			case R.id.personalweb_rl:{
				LayoutInflater factory = LayoutInflater.from(this);
	            final View textEntryView = factory.inflate(R.layout.alert_dialog_entry, null);
	            final EditText ev=(EditText) textEntryView.findViewById(R.id.mobile_edit);
	            ev.setText(personalweb);
	            new AlertDialog.Builder(this)
	                .setTitle("修改个人主页")
	                .setView(textEntryView)
	                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {

	                    	personalweb=ev.getText().toString();
	                        personalweb_tv.setText(personalweb);
	                    }
	                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                }
	            }).show();
				break;
			}
		}
	}
	
	@Override
	protected void onActivityResult(final int requestCode, int resultCode,final Intent data) {
		
		try{
			// Cancelled or failed results are ignored; any exception in handling is logged and
			// dropped, so a failed crop or compress adds no photo.
			if(resultCode == RESULT_OK){
				Bitmap b = null;
				if(requestCode == SELECT_PICTURE){
					data.getData();
					startPhotoZoom(data.getData());
				}else if(requestCode == TAKE_PICTURE){
					// The camera file is inserted into MediaStore, and the content URI string that
					// comes back is parsed and sent to the crop step.
					startPhotoZoom(Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(),new File(Environment.getExternalStorageDirectory(), "camera.png").getAbsolutePath(), null, null)));
				}
				else if (requestCode == CROP_PICTURE) {
					// The crop returns its bitmap in the "data" extra because startPhotoZoom asked
					// for return-data; without it, b stays null and nothing is added.
					if (data != null) {
						Bundle extras = data.getExtras();
						if (extras != null) {
							b = (Bitmap) extras.getParcelable("data");
						}
					}
				}else{
					return;
				}
				
				if(b!=null){
					MalaLog.e("befor compressImage size[w="+b.getWidth()+",h="+b.getHeight()+"]");
					
					// Two files are written for one crop, named from the user id and operindex,
					// each through compressImage with its own pair of parameters; the large path
					// drives the viewer and the small one the thumbnail.
					String local_large=Util.getPicName_local_large(this, Constants.myInfo.getUser_id(), operindex+"");
					Bitmap bmb=Util.compressImage(b,local_large,600,100);
					MalaLog.e("compress big size[w="+bmb.getWidth()+",h="+bmb.getHeight()+"]");
					
					String local_small=Util.getPicName_local_small(this, Constants.myInfo.getUser_id(), operindex+"");
					Bitmap bms=Util.compressImage(b, local_small,64,30);
					MalaLog.e("compress small size[w="+bms.getWidth()+",h="+bms.getHeight()+"]");
					
					operindex++;
					
					Pic pic=new Pic();
					pic.setUrl_large_local(local_large);
					pic.setUrl_local(local_small);
					// Inserts just before the last element, the add cell, so [p0, p1, add] becomes
					// [p0, p1, new, add].
					picids.add(picids.size()-1,pic);
					
					Util.setMsg(mHandler, "info", null, 11);

					// With 7 photos plus the add cell, one more makes 9 entries, so the last
					// element, the add cell, is dropped and 8 photos remain with no add cell.
					if(picids.size()>maxsize){
						picids.remove(picids.size()-1);
					}
				}
			}
		}catch(Exception e){
			Log.v("midu",e.getMessage());
		}
	}
	
	/**
	 * 调用系统剪切功能对照片进行编辑功能
	 */
	public void startPhotoZoom(Uri uri) 
	{
		// Asks a crop activity for a square image whose side is the smaller of Common.WIDTH and
		// Common.HEIGHT, e.g. 480 for 480x800, or 320 when that value is 0.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪切
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		int size=Common.WIDTH;
		if(Common.WIDTH>Common.HEIGHT){
			size=Common.HEIGHT;
		}
		if(size==0){
			size=320;
		}
		// outputX ,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		// return-data asks for the cropped bitmap to come back in the result extras, which the
		// CROP_PICTURE branch reads.
		intent.putExtra("return-data", true);
		startActivityForResult(intent,CROP_PICTURE);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position is the grid cell whose context menu was opened, the same cell the long
		// press recorded.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		final int pos = info.position;
		switch (item.getItemId()) {
			case R.id.delete:{
				// A full list of 8 photos has no add cell, so one is appended before the removal:
				// 8 entries become 9, then 8 again with the add cell last. A list of 7 photos plus
				// the add cell is left alone because the add cell has no small URL.
				if(picids.size()==maxsize){
					if(!Util.isNull(picids.get(maxsize-1).getUrl_local())){
						picids.add(new Pic());
					}
				}
				picids.remove(pos);
				break;
			}
			// Moves the chosen photo to the front; order matters because the save sends photos in
			// list order.
			case R.id.tohead:{
				Pic pic=picids.get(pos);
				picids.remove(pos);
				picids.add(0, pic);
				break;
			}
			default:break;
		}
		// Both actions change picids, so the grid is redrawn after either one.
		Util.setMsg(mHandler, "info", null, 11);
		return super.onContextItemSelected(item);
	}
	
	/** 刷新UI的Handler */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
				switch(msg.what){
					case 11:{
						picAdapter.notifyDataSetChanged();
						break;
					}
				}
			super.handleMessage(msg);
		}
	};
	
	 /**
     * 读写操作
     * 
     */
    private class GetDataTask extends AsyncTask<String, Void, String> {
    	/**
    	 * Remembers whether the progress dialog was shown, so onPostExecute dismisses it only in
    	 * that case.
    	 */
    	boolean netcan;
    	@Override
        protected void onPreExecute() {
    		netcan=Util.CheckNetwork(CopyOfMyInfoEdit.this);
    		if(netcan){
    			mProgressDlg.show();
    		}
    		right_tv.setEnabled(false);
			super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {
        	if(!netcan){
        		 // Without a network, no request is made and this text is shown by onPostExecute.
        		 return "当前网络不可用,请设置";
        	}
        	
        	try{
        		// Sets the static NetConnection fields, a non-GET request and the zipped photo
        		// bytes built from picids, before the request is made.
        		NetConnection.isget=false;
        		
        		NetConnection.postData=ZipUtils.compress(picids, CopyOfMyInfoEdit.this);
        		MalaLog.e("post pic len=",NetConnection.postData.length+"");
        		
        		StringBuffer sp=new StringBuffer();
        		for(int i=0;i<picids.size();i++){
        			Pic pic=picids.get(i);
        			if(!Util.isNull(pic.getUrl_large_local())){
        				String id=pic.getId();//原来有的
            			if(Util.isNull(id)){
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
        		// 去掉末尾的分隔符
        		if(sp.length()>0){
        			sp.deleteCharAt(sp.length()-1);
        		}
        		
        		// The birthday is reformatted with Common.DATE_FORMAT, and a constellation is
        		// derived from the 0-based month and the day.
        		Hashtable ha=Info.getDirectData(NetConn.editmyinfo(name, signature, Util.getFormateDate(birthday, Common.DATE_FORMAT),Util.date2Constellation(month-1, day), 
        				favor, job, company, school, alwaystay, personalweb,sp.toString()), CopyOfMyInfoEdit.this);
        		
        		String status = (String) ha.get("status");
        		
		   		if(!Util.isNull(status)&&status.equals("1")){
		   			 //刷新图片信息（主要是服务器端返回的）
		   			Vector photos=(Vector) ha.get("photolist");
		   			// The photo_id of the i-th server entry is written to picids[i], so server
		   			// entries are matched to local photos by position.
		   			if(photos!=null&&photos.size()>0){
		   				for(int i=0;i<photos.size();i++){
		   					Hashtable hapic=(Hashtable) photos.get(i);
		   					String id=Util.getUnNull(hapic.get("photo_id"));
		   					Pic pic=picids.get(i);
		   					pic.setId(id);//设置图片id
		   				}
		   			}
		   			
		   			// Drops a trailing add cell so the shared profile list holds only photos.
		   			if(Util.isNull(picids.get(picids.size()-1).getUrl_large_local())){
		   				picids.remove(picids.size()-1);
		   			}
		   			
		   			
		   			//更新存储器中的资料信息
		   			Constants.myInfo.getPicids().clear();
		   			for(int i=0;i<picids.size();i++){
		   				Constants.myInfo.getPicids().add(picids.get(i));
		   			}
		   			
		   			// The shared profile fields change only here, after status "1"; email is not
		   			// edited on this screen.
		   			Constants.myInfo.setNickname(name);
		   			Constants.myInfo.setSignature(signature);
		   			Constants.myInfo.setBirthday(birthday);
		   			Constants.myInfo.setFavor(favor);
		   			Constants.myInfo.setJob(job);
		   			Constants.myInfo.setCompany(company);
		   			Constants.myInfo.setSchool(school);
		   			Constants.myInfo.setAlwaystay(alwaystay);
		   			Constants.myInfo.setPerson_web(personalweb);
		   			
		   			finish();
		   			return "1";
		   		}else{
		   			String msg=Util.getUnNull(ha.get("error"));
		   			// Uses the server's "error" text when present, otherwise Constants.NETERROR;
		   			// any exception above also yields NETERROR.
		   			return Util.isNull(msg)?Constants.NETERROR:msg;
		   		}
        	}catch(Exception e){
        		return Constants.NETERROR;
        	}
        }
        
        @Override
        protected void onPostExecute(String result){
        	 // Any result other than "1" is shown as a message; on success the screen is already
        	 // closing.
        	 if(!result.equals("1")){
        		 Util.unConfirmMsg(CopyOfMyInfoEdit.this, result);
        	 }
        	 if(netcan){
         		mProgressDlg.dismiss();
         	}
        	 right_tv.setEnabled(true);
        	 super.onPostExecute(result);
        }
    }
}
