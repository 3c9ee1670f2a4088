/*
 * Shows one user's profile card and, for the signed-in user's own card, lets them add, view and
 * delete photos. onCreate reads the "userid" extra, binds the views, registers with
 * MessageDispatcher and sends three HttpService requests. Every reply comes back later through
 * onMessage, which switches on messageType to fill in the avatar, level bars, photo strip, live
 * status, props grid and follow button. Camera and gallery picks return through onActivityResult
 * and either open UserDynamicNew or start an upload whose result is another message.
 * activityPaused, set in onPause and onStop and cleared in onResume, makes onMessage drop most
 * replies while the card is not in front.
 */
package com.galmeto.meshow.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.KKLive;
import com.galmeto.meshow.R;
import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.dynamic.ApiRequests;
import com.galmeto.meshow.dynamic.DynamicTextRenderer;
import com.galmeto.meshow.dynamic.EmoticonParser;
import com.galmeto.meshow.dynamic.UserDynamicNew;
import com.galmeto.meshow.imageviewer.PhotoViewer;
import com.galmeto.meshow.main.mynamecard.MyNameCardEdit;
import com.galmeto.meshow.main.mynamecard.PhotoScroller;
import com.galmeto.meshow.model.PhotoInfo;
import com.galmeto.meshow.model.UserInfo;
import com.galmeto.meshow.task2.HttpService;
import com.galmeto.meshow.transfer.DownloadManager;
import com.galmeto.meshow.transfer.DownloadTask;
import com.galmeto.meshow.transfer.UploadManager;
import com.galmeto.meshow.transfer.UploadTask;
import com.galmeto.meshow.room.ChatRoom;
import com.galmeto.meshow.room.poplayout.OtherUserPopup;
import com.galmeto.meshow.room.poplayout.PopLayoutManager;
import com.galmeto.meshow.room.poplayout.PopupMenuView;
import com.galmeto.meshow.util.AppMessage;
import com.galmeto.meshow.util.MeshowUtils;
import com.galmeto.meshow.util.MessageDispatcher;
import com.galmeto.meshow.util.MessageListener;
import com.galmeto.meshow.util.image.ImageBindings;
import com.galmeto.meshow.util.image.ImageCache;
import com.galmeto.meshow.util.image.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NameCard extends Activity implements MessageListener {

	final String tag = NameCard.class.getSimpleName();
	private ProgressDialog loadingDialog;
	/**
	 * Key returned by MessageDispatcher.register in onCreate; onDestroy passes it to unregister
	 * and then nulls it.
	 */
	private String listenerKey;
	private ImageView avatar;
	private TextView nameText;
	private TextView sexIcon;
	private TextView cityText;
	private TextView idText;
	private TextView actorText;
	private TextView richText;
	private ProgressBar actorProgress;
	private ProgressBar richProgress;
	private ImageView actorImageStart;
	private ImageView actorImageEnd;
	private ImageView richImageStart;
	private ImageView richImageEnd;
	PhotoScroller photoScroller;
	private TextView roomPlayStart;
	private TextView followsCount;
	private TextView fansCount;
	private View followButtonLayout;
	private ImageView messagePhoto;
	private TextView dynamicContent;
	private TextView dynamicDate;
	private TextView dynamicComment;
	private ImageView playIcon;

	private ProgressBar carProgress;

	private ImageCache pictureSource;
	private ImageLoader imageLoader;
	private EmoticonParser dynamicHelper;

	private Button moreOtherButton;
	private ImageView moreMeButton;

	private ScrollView rootScrollView;

	private View photoView;
	private View photoLayout;

	private RelativeLayout dynamicButton;
	private View dynamicView;

	/**
	 * Copied from cardInfo.getFollowCount() when a card loads. 0 means not live; 1 picks the
	 * single-play icon and any other non-zero value the multiple-play icon. onNewIntent resets it
	 * to 0.
	 */
	private int liveType;
	/**
	 * Millisecond timestamps compared with System.currentTimeMillis() in the live-status section;
	 * 0 means no time is known. onNewIntent zeroes both before reloading.
	 */
	private long nextPlayTime;
	private long lastPlayTime;
	
	private View liveRoomLayout;

	UserInfo cardInfo;
	int userId;
	boolean isSelf = false;
	/**
	 * From the "istask" extra. After the first successful follow it sends one requestDropProp and
	 * is cleared, so later follows from the same screen send nothing.
	 */
	private boolean fromTask;

	private Handler handler;

	PopLayoutManager popupLayout;
	private PopupFunctionClickListener meMenuListener;
	PopupMenuView mePopup;
	OtherUserPopup otherPopup;
	private PopupSecondaryClickListener otherMenuListener;
	
	/**
	 * True when this instance found AppConfig.flagOne set and cleared it; onDestroy then sets the
	 * global back to true.
	 */
	private boolean needRestoreFlag = false;

	/**
	 * Sent to NameCardHandler 400 ms after a card photo upload succeeds.
	 */
	private static final int UPDATE_CACHED_PHOTO = 1;

	/**
	 * Read in onActivityResult to route the picked or captured image; any other value drops the
	 * result silently.
	 */
	int pickPurpose = 0; // 0-none,1-upload dynamic img,2-photo of name card
	/**
	 * Set by openCamera before the camera starts; the 3023 branch of onActivityResult reads it
	 * back.
	 */
	File captureFile;
	File imageDir;// used for capture;

	/**
	 * Upload progress dialog, also dismissed when follow, cancel-follow and card-update replies
	 * arrive.
	 */
	ProgressDialog uploadDialog;

	private List propList = new ArrayList();
	private GridView propsGrid;
	private View propsView;
	/**
	 * refreshIdView uses highlightColor for a lucky or room ID shown with an icon, and normalColor
	 * for the plain user ID.
	 */
	private int highlightColor = Color.parseColor("#e67200");
	private int normalColor = Color.parseColor("#898888");
	private PropsAdapter propsAdapter;

	/**
	 * Built once, so the same listener instance is attached to the live-room area on every card
	 * load.
	 */
	private View.OnClickListener liveClickListener = new NameCardFirstClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Initialises the app when the activity starts without a session, for example after the
		// process was recreated.
		if (!UserSession.isInitialized()) {
			KKLive.init(this);
		}

		setContentView(R.layout.kk_namecard);

		// This instance takes over the global flag and restores it in onDestroy.
		if (AppConfig.flagOne) {
			needRestoreFlag = true;
			AppConfig.flagOne = false;
		}
		
		Intent intent = getIntent();
		// -1 is the default when the extra is missing. Both early returns below leave the activity
		// showing only a dialog: no views are wired, no listener is registered and no request is
		// sent.
		userId = intent.getIntExtra("userid", -1);
        fromTask = intent.getBooleanExtra("istask", false);
        
		if (userId == -1) {
			MeshowUtils.showMessageDialogRes(this,
					R.string.kk_no_this_user);
			return;
		}

		if (MeshowUtils.getNetworkType(this) == 0) {
			MeshowUtils.showMessageDialogRes(this,
					R.string.kk_error_no_network);
			return;
		}

		if (userId == UserSession.getInstance().getUserId()) {
			isSelf = true;
		}
		// Camera captures are written under the external DCIM/Camera folder. mkdirs creates it
		// when missing, and its result is not checked.
		String dir = Environment.getExternalStorageDirectory()
				+ "/DCIM/Camera";
		imageDir = new File(dir);
		imageDir.mkdirs();

		handler = new NameCardHandler(NameCard.this);

		otherMenuListener = new PopupSecondaryClickListener(this, (byte) 0);
		meMenuListener = new PopupFunctionClickListener(this, (byte) 0);

		View rootView = findViewById(R.id.namecard_root_view);
		popupLayout = new PopLayoutManager(rootView);

		// The own card gets a photo button that opens mePopup. Any other card gets a "more" button
		// that opens the other-user popup.
		if (userId == UserSession.getInstance().getUserId()) {
			mePopup = new PopupMenuView(this);
			mePopup.listener = meMenuListener;

			moreMeButton = (ImageView) findViewById(R.id.moreme);
			moreMeButton.setVisibility(View.VISIBLE);
			moreMeButton
					.setImageResource(R.drawable.kk_namecard_photo_btn);
			moreMeButton.setOnClickListener(new PopupShowClickListener(this));

		} else {
			otherPopup = new OtherUserPopup(this);
			otherPopup.listener = otherMenuListener;

			moreOtherButton = (Button) findViewById(R.id.moreother);
			moreOtherButton.setVisibility(View.VISIBLE);
			moreOtherButton
					.setBackgroundResource(R.drawable.kk_namecard_more_btn);
			moreOtherButton.setText(R.string.kk_dynamic_news_more);

			moreOtherButton.setOnClickListener(new PopupGiftClickListener(this));

		}

		ImageView finishButton = (ImageView) findViewById(R.id.left_bt);
		finishButton.setOnClickListener(new FinishClickListener(this));

		uploadDialog = new ProgressDialog(NameCard.this);
		uploadDialog.setCanceledOnTouchOutside(false);

		loadingDialog = new ProgressDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setOnCancelListener(new FinishCancelListener(this));

		dynamicComment = (TextView) findViewById(R.id.dynamic_comment);
		dynamicButton = (RelativeLayout) findViewById(R.id.dynamicbut);
		dynamicButton.setOnClickListener(new DynamicListClickListener(this));

		avatar = (ImageView) findViewById(R.id.avatar);
		actorText = (TextView) findViewById(R.id.actor_text);
		actorProgress = (ProgressBar) findViewById(R.id.actor_progress);
		richProgress = (ProgressBar) findViewById(R.id.rich_progress);
		carProgress = (ProgressBar) findViewById(R.id.car_progress_bar);
		photoLayout = findViewById(R.id.pthto_layout);
		
		propsView = findViewById(R.id.props_view);
		propsGrid = (GridView) findViewById(R.id.props_grid);
		propsAdapter = new PropsAdapter(this, userId);
		propsGrid.setAdapter(propsAdapter);
		 
		richText = (TextView) findViewById(R.id.rich_text);
		sexIcon = (TextView) findViewById(R.id.sex_icon);
		cityText = (TextView) findViewById(R.id.city);
		idText = (TextView) findViewById(R.id.id);
		nameText = (TextView) findViewById(R.id.name);

		actorImageStart = (ImageView) findViewById(R.id.actor_image_start);
		richImageStart = (ImageView) findViewById(R.id.rich_image_start);
		actorImageEnd = (ImageView) findViewById(R.id.actor_image_end);
		richImageEnd = (ImageView) findViewById(R.id.rich_image_end);

		photoView = findViewById(R.id.photo_view);
		// Stays hidden until a card reply or a successful upload makes it visible.
		photoView.setVisibility(View.GONE);
		
		liveRoomLayout = findViewById(R.id.live_room_layout);
	
		playIcon = (ImageView) findViewById(R.id.play_icon);

		photoScroller = (PhotoScroller) photoView.findViewById(
				R.id.photo_view).findViewById(R.id.photo_list);

		rootScrollView = (ScrollView) findViewById(R.id.namecard_root_view);

		roomPlayStart = (TextView) findViewById(R.id.room_play_start);
		fansCount = (TextView) findViewById(R.id.fans_count);
		followsCount = (TextView) findViewById(R.id.follows_count);
		followButtonLayout = findViewById(R.id.follow_btn_layout);

		messagePhoto = (ImageView) findViewById(R.id.messagephoto);
		dynamicDate = (TextView) findViewById(R.id.dynamic_date);
		dynamicContent = (TextView) findViewById(R.id.dynamic_content);
		dynamicView = findViewById(R.id.dynamic_view);

		// This cache and loader are used only for the signature image (messagePhoto). Images are
		// sized to 80 x 62 dp, so a density of 2.0 gives 160 x 124 px.
		pictureSource = new ImageCache("picture");
		pictureSource.memoryCacheSize = ApiRequests.getMemoryCacheSize(this);
		imageLoader = new ImageLoader(this,
				(int) (80 * AppConfig.density),
				(int) (62 * AppConfig.density));
		imageLoader.setImageCache(ImageBindings.create(this, pictureSource));

		dynamicHelper = new EmoticonParser(this);

		// Registration comes before loadData so the replies to its requests have a listener to
		// reach.
		listenerKey = MessageDispatcher.getInstance().register(this);
		
		loadingDialog.setMessage(NameCard.this
				.getString(R.string.kk_loading));
		loadingDialog.show();
		loadData();

		MeshowUtils.setAppContext(this);
	}
	
	/**
	 * Fires three requests whose results come back later as messages to onMessage. None of them
	 * blocks. The card is asked first, so the props answer ends the car spinner it shows.
	 */
	private void loadData(){
		HttpService.getInstance().requestSetupItem(userId);
		HttpService.getInstance().requestVerifyCode(userId);
		HttpService.getInstance().requestCheckItem(userId);
	}
	
	public void goCharRoom(View v) {
		enterChatRoom();
	}
	
	/**
	 * AppConfig.spareInt holds the id of the chat room already open, with 0 meaning none, and
	 * cardInfo must be loaded. With no room open, a plain ChatRoom is started. For the same room,
	 * REORDER_TO_FRONT brings the existing one forward. For another room, the open ChatRoom is
	 * finished first and the new one is started single-top. For example, with spareInt 5 and card
	 * 7, room 5 is finished, room 7 is opened and spareInt becomes 7.
	 */
	final void enterChatRoom() {
		if (AppConfig.spareInt == 0) {
			Intent intent = new Intent(NameCard.this,ChatRoom.class);
			intent.putExtra("roomId", cardInfo.getUserId());
			startActivity(intent);

		} else if (AppConfig.spareInt == cardInfo.getUserId()) {
			Intent intent = new Intent(NameCard.this,ChatRoom.class);
			intent.putExtra("roomId", cardInfo.getUserId());
			
			AppConfig.spareInt = cardInfo.getUserId();
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);

		} else if (AppConfig.spareInt != cardInfo.getUserId()) {
			if (ChatRoom.currentActivity != null) {
				ChatRoom.currentActivity.finish();
				ChatRoom.currentActivity = null;
			}
			Intent intent = new Intent(NameCard.this,ChatRoom.class);
			intent.putExtra("roomId", cardInfo.getUserId());
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			AppConfig.spareInt = cardInfo.getUserId();

			startActivity(intent);
		}
	}

	/**
	 * Reuses this instance for another user. isSelf follows the new user, and the old card, photos,
	 * scroll position and play times are cleared before reloading, so the live-status section is
	 * not computed from the previous user's values.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		liveType = 0;
		activityPaused = false;

		this.userId = intent.getIntExtra("userid", -1);
		isSelf = userId == UserSession.getInstance().getUserId();
		if (userId == -1) {
			MeshowUtils.showMessageDialogRes(this,
					R.string.kk_no_this_user);
		}
		if (MeshowUtils.getNetworkType(this) == 0) {
			MeshowUtils.showMessageDialogRes(this,
					R.string.kk_error_no_network);
		} else {
			// The scroll positions, photo strip and old card are reset only when the network is
			// available; without it the previous user's card stays on screen.
			loadingDialog.setMessage(NameCard.this
					.getString(R.string.kk_loading));
			loadingDialog.show();
			photoScroller.smoothScrollTo(0, 0);
			rootScrollView.smoothScrollTo(0, 0);
			nextPlayTime = 0;
			lastPlayTime = 0;
			photoScroller.clear();
			if(this.cardInfo != null)
				this.cardInfo.clear();
			this.cardInfo = null;
			loadData();
		}
	}

	@Override
	public void onAttachedToWindow() {
		// Scrolls the card back to the top once the window is attached, so a restored scroll
		// position is not kept.
		super.onAttachedToWindow();
		if(rootScrollView != null)
			rootScrollView.smoothScrollTo(0, 0);
	}
	
	@Override
	protected void onResume() {
		// refreshVisible reloads the bitmaps that onStop recycled. For the own card, two of the
		// three load requests are sent again on every resume.
		super.onResume();
		activityPaused = false;
		if(photoScroller != null)
			photoScroller.refreshVisible();
		if (isSelf) {
			HttpService.getInstance().requestVerifyCode(userId);
			HttpService.getInstance().requestSetupItem(userId);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Bitmaps are recycled while the card is not visible to free memory; onResume reloads
		// them.
		activityPaused = true;
		if(photoScroller != null)
			photoScroller.recycleBitmaps();
	}

	/**
	 * 设置ID
	 */
	private void refreshIdView() {
		// The own card shows the session's lucky ID. Other cards show cardInfo's room ID. Either
		// one, when above 0, is shown with the pretty-ID icon in highlightColor, for example "
		// 8888". Otherwise the plain ID prefix plus the user id is shown in normalColor, and that
		// fallback reads cardInfo, so the card must already be loaded.
		if (isSelf) {
			if (UserSession.getInstance().getLuckyId() > 0) {

				idText.setText(" " + UserSession.getInstance().getLuckyId());

				Drawable drawable = getResources().getDrawable(
						R.drawable.kk_icon_perrty);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				idText.setCompoundDrawables(drawable, null, null, null);
				idText.setTextColor(highlightColor);

			} else {
				idText.setCompoundDrawables(null, null, null, null);
				idText.setText(getString(R.string.kk_id_) + cardInfo.getUserId());
				idText.setTextColor(normalColor);
			}
		} else if (cardInfo.getRoomId() > 0) {
			idText.setText(" "
					+ cardInfo.getRoomId());

			Drawable drawable = getResources().getDrawable(
					R.drawable.kk_icon_perrty);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			idText.setCompoundDrawables(drawable, null, null, null);
			idText.setTextColor(highlightColor);

		} else {
			idText.setCompoundDrawables(null, null, null, null);
			idText.setText(getString(R.string.kk_id_)
					+ cardInfo.getUserId());
			idText.setTextColor(normalColor);
		}

	}

	public void goNameCardEdit(View v) {
		openNameCardEdit();
	}

	final void openNameCardEdit() {
		Intent intent = new Intent(this, MyNameCardEdit.class);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// 3023 and 3021 match the request codes used in openCamera and
			// openGallery.
			case 3023: // camera
				if (MeshowUtils.getNetworkType(this) == 0) {
					MeshowUtils.showToast(this,
							R.string.kk_error_no_network);
					break;
				}

				// Purpose 1 hands the image path to the new-dynamic screen. Purpose 2 uploads it
				// as type 2, which the upload reply in onMessage adds to the card's photo strip.
				if (pickPurpose == 1) {
					Intent intent = new Intent(NameCard.this,
							UserDynamicNew.class);
					intent.putExtra("imgpath",
							captureFile.getAbsolutePath());
					startActivity(intent);
				}else if (pickPurpose == 2){
					uploadPhoto(captureFile,2);
				}

				break;
			case 3021: // gallery
				if (MeshowUtils.getNetworkType(this) == 0) {
					MeshowUtils.showToast(this,
							R.string.kk_error_no_network);
					break;
				}
				// Resolves the gallery content Uri to a file path through the MediaStore DATA
				// column.
				Uri uri = null;
				if (result != null && (uri = result.getData()) != null) {
					Cursor cursor = managedQuery(uri,
							new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					if (cursor != null) {
						int columnIndex = cursor
								.getColumnIndex(MediaStore.Images.Media.DATA);
						if (columnIndex >= 0) {
							// An empty cursor gives no path and the not-found toast.
							String picturePath = cursor.moveToFirst() ? cursor
									.getString(columnIndex) : null;
							if (picturePath != null) {

								if (pickPurpose == 1) {
									Intent intent = new Intent(NameCard.this, UserDynamicNew.class);
									intent.putExtra("imgpath", picturePath);
									startActivity(intent);
								}else if(pickPurpose==2){
									uploadPhoto(new File(picturePath),2);
								}

							} else {
								MeshowUtils.showToast(
										NameCard.this,
										R.string.kk_error_file_not_found);
							}
							// Leaves the switch once a path or the not-found toast has been
							// handled, so the toast below appears only when the cursor or the
							// column is missing.
							break;
						}
					}
					MeshowUtils.showToast(NameCard.this,
							R.string.kk_error_file_not_found);
				} else {
					MeshowUtils.showToast(NameCard.this,
							R.string.kk_error_file_not_found);
				}

				break;
			}
		}
		// Called for every result, including cancelled ones and unknown request codes.
		super.onActivityResult(requestCode, resultCode, result);
	}

	/**
	 * Only sends the request. The card's list and the strip are updated when the delete reply
	 * (10004002) arrives. These static helpers take the activity as a parameter so the listener
	 * classes can call them.
	 */
	static void deletePhoto(NameCard card, PhotoInfo photo) {
		HttpService.getInstance().requestDeletePhoto(photo);
	}

	/**
	 * Opens the viewer on the card's own photo list, starting at index start.
	 */
	static void viewPhoto(NameCard card, int start) {
		ArrayList photoList = card.cardInfo.getPhotoList();
		Intent intent = new Intent(card, PhotoViewer.class);
		intent.putExtra("photos", photoList);
		intent.putExtra("viewStart", start);
		card.startActivity(intent);
	}

	/**
	 * Offers camera (index 0) or gallery (index 1) in a single-choice list. The Theme_Light
	 * wrapper styles both the dialog and the list rows.
	 */
	static void addPhoto(NameCard card) {
		ContextThemeWrapper wrapper = new ContextThemeWrapper(card,
				android.R.style.Theme_Light);
		String cancelText = card.getString(R.string.kk_cancel);
		String[] items = { card.getString(R.string.kk_take_photo_camera),
				card.getString(R.string.kk_take_photo_grallery) };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(wrapper,
				android.R.layout.simple_list_item_1, items);
		AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
		builder.setSingleChoiceItems(adapter, -1, new NameCardDialogClickListener(card));
		builder.setNegativeButton(cancelText, new DismissDialogListener(card))
				.setTitle(R.string.kk_add_photo_title);
		builder.create().show();
	}

	/**
	 * The file name comes from the current time, such as IMG_ followed by
	 * year_month_day_hour_minute_second and .jpg, inside imageDir. The "output" extra tells the
	 * camera where to write. When no camera app exists, captureFile is still set but only a stack
	 * trace is logged.
	 */
	static void openCamera(NameCard card) {
		try {
			File dir = card.imageDir;
			Date date = new Date(System.currentTimeMillis());
			String fileName = "IMG_" + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(date) + ".jpg";
			card.captureFile = new File(dir, fileName);
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			intent.putExtra("output", Uri.fromFile(card.captureFile));
			intent.putExtra("return-data", true);
			card.startActivityForResult(intent, 3023);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any app that handles GET_CONTENT for images can answer. A missing handler is only logged.
	 */
	static void openGallery(NameCard card) {
		Intent intent = new Intent("android.intent.action.GET_CONTENT");
		intent.setType("image/*");
		try {
			card.startActivityForResult(intent, 3021);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The upload runs in UploadManager. The task keeps this activity as its listener and the
	 * dialog for progress, and its result arrives as message 204. Cancelling the dialog hands the
	 * task to UploadCancelListener. A null or missing file shows the not-found toast and starts
	 * nothing.
	 */
	private void uploadPhoto(File file, int uploadType) {
		if (file != null && file.exists()) {
			String imgPath = file.getAbsolutePath();

			UploadTask uploadTask = new UploadTask(imgPath, uploadType);

			uploadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			uploadDialog.setCancelable(true);
			uploadDialog.setMessage(getResources().getString(R.string.kk_uploading));
			uploadDialog.setOnCancelListener(new UploadCancelListener(this, uploadTask));
			uploadTask.listener = this;
			uploadTask.progressDialog = uploadDialog;
			UploadManager.getInstance().addTask(uploadTask);

			uploadDialog.show();

		} else {
			MeshowUtils.showToast(this,
					R.string.kk_error_file_not_found);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Gives back the global flag that onCreate cleared.
		if(needRestoreFlag){
			 AppConfig.flagOne = true;
		}
		// Showing dialogs are dismissed before the window goes away, which Android would otherwise
		// report as a leaked window.
		if (uploadDialog != null && uploadDialog.isShowing()) {
			uploadDialog.dismiss();
		}
		// After this no dispatcher message reaches the card, so no view or cleared field below is
		// touched by onMessage.
		MessageDispatcher.getInstance().unregister(listenerKey);
		listenerKey = null;

		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}

		loadingDialog = null;

		avatar = null;
		sexIcon = null;
		nameText = null;
		cityText = null;
		idText = null;

		actorImageStart = null;
		richImageStart = null;
		if (photoScroller != null) {
			photoScroller.destroy();
			photoScroller = null;
		}
		roomPlayStart = null;
		followsCount = null;
		fansCount = null;
		if(this.cardInfo != null)
			this.cardInfo.clear();
		this.cardInfo = null;
		if (dynamicHelper != null) {
			dynamicHelper.release();
			dynamicHelper = null;
		}
		// Clears the signature image cache that onCreate created.
		if (imageLoader != null) {
			imageLoader.getImageCache().clearCaches();
			imageLoader = null;
		}
	}

	/**
	 * Opens the fans list. getRank is the same value the fans label shows. Unless
	 * AppConfig.flagTwo is set, REORDER_TO_FRONT brings an existing list screen forward instead of
	 * stacking a new one.
	 */
	public void OnViewFans(View v) {
		if (cardInfo != null) {
			Intent intent = new Intent(this, FansOrFollows.class);
			if(!AppConfig.flagTwo)
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

			intent.putExtra("functionTag", 10003004);
			intent.putExtra("userid", userId);
			intent.putExtra("count", cardInfo.getRank());
			startActivity(intent);
		}
	}

	/**
	 * Same as the fans list but for follows, passing the count the follows label shows.
	 */
	public void onMyFollowsClick(View v) {
		if (cardInfo != null) {
			Intent intent = new Intent(this, FansOrFollows.class);
			if(!AppConfig.flagTwo)
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

			intent.putExtra("functionTag", 10003003);
			intent.putExtra("userid", userId);
			intent.putExtra("count", cardInfo.getGuardCount());
			startActivity(intent);

		}
	}

	@Override
	protected void onPause() {
		// Set before super.onPause so replies that arrive from here on are dropped. Message 2000
		// is dispatched only when the card is paused without finishing.
		activityPaused = true;
		super.onPause();
		if (!isFinishing()) {
			AppMessage msg = new AppMessage(
					2000, 0, 0, null, null, null);
			MessageDispatcher.getInstance().dispatch(msg);
		}
	}

	/**
	 * True between onPause or onStop and the next onResume or onNewIntent.
	 */
	private boolean activityPaused;

	@Override
	public final void onMessage(AppMessage iMsg) {
		// invalid token
		if (iMsg.resultCode == 30001005) {
			// Checked before the pause gate, so the token dialog can appear even while the card is
			// in the background, unless it is finishing.
			if (!isFinishing()) {
				MeshowUtils.showConfirmDialog(NameCard.this, getString(R.string.app_name),
						getString(R.string.kk_error_http_invalid_token), false);
			}
			return;
		}
		// Messages that arrive while paused are dropped, not queued; onResume re-requests data
		// only for the own card.
		if (activityPaused) {
			return;
		}
		switch (iMsg.messageType) {
		case 202: { // image download finished
			if (iMsg.resultCode == 0) {
				// The avatar file path is avatarCacheDir plus the hash code of the URL, the same
				// path the card-load branch uses when it queues the download. A matching finished
				// download replaces the default avatar.
				DownloadTask task = (DownloadTask) iMsg.data;
				if (task != null && this.cardInfo != null) {

					String avatarUrl = cardInfo.getAvatarUrl();
					if (avatarUrl != null && avatarUrl.equals(task.url)) {
						int resId = R.drawable.kk_default_avatar_big_women;
						if (UserSession.getInstance().getSex() == 1)
							resId = R.drawable.kk_default_avatar_big_men;

						String path = AppConfig.avatarCacheDir
								+ avatarUrl.hashCode();
						File file = new File(path);
						if (file.exists()) {
							avatar.setImageURI(Uri.parse(path));
						} else {
							avatar.setImageResource(resId);
						}
					}

					if (photoScroller != null && !activityPaused) {
						photoScroller.updatePhotoByUrl(task.url);
					}
					
					// The props grid shows downloaded images too, so a visible grid is redrawn
					// after any download.
					if(propsView.getVisibility()==View.VISIBLE){
						propsAdapter.notifyDataSetChanged();
					}
				}
			}
		}
			break;
		case 204: { // photo upload finished
			if (activityPaused) {
				if (iMsg.resultCode == 0) {
					HttpService.getInstance().requestVerifyCode(userId);
				}
				return;
			}

			// The dialog is reset to 0 and closed for both success and failure before the result
			// is checked.
			if (uploadDialog != null && uploadDialog.isShowing()) {
				uploadDialog.setProgress(0);
				uploadDialog.dismiss();
			}
			if (iMsg.resultCode != 0) {
				MeshowUtils.showToast(
						this,
						getString(ApiRequests.getErrorStringRes(iMsg.resultCode))
								+ ":" + iMsg.resultCode);
				return;
			}

			UploadTask task = (UploadTask) iMsg.data;
			if (task != null && task.result != null) {
				// Type 2 is a card photo. The new photo goes into the strip, the session's list
				// and cardInfo's list, so all three stay in the same order for clicks and the
				// viewer.
				if (2 == task.uploadType) {
					photoView.setVisibility(View.VISIBLE);

					PhotoInfo info = new PhotoInfo(task.result);
					photoScroller.addPhoto(info);
					UserSession.getInstance().getPhotoList().add(info);
					cardInfo.getPhotoList().add(info);

					handler.sendEmptyMessageDelayed(UPDATE_CACHED_PHOTO, 400);
					HttpService.getInstance().requestVerifyCode(userId);
					HttpService.getInstance().requestSetupItem(userId);
				}
			} else {
				MeshowUtils.showToast(this, R.string.kk_upload_failed);
			}
		}
			break;

		case 10005001: { // name card loaded
			int rc = iMsg.resultCode;
			// The loading dialog is closed whatever the result code. The car spinner shown here is
			// hidden only by the props reply.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if(carProgress!=null){
				carProgress.setVisibility(View.VISIBLE);
			}
			
			if (rc == 0) {
				cardInfo = new UserInfo((UserInfo) iMsg.data);
				if (isSelf && cardInfo != null) {
					// For the own card, the session takes the loaded profile and photo list, so
					// other screens see the fresh values.
					UserSession.getInstance().mergeProfile(cardInfo);
					UserSession.getInstance().setPhotoList(
							cardInfo.getPhotoList());
				}

				if (cardInfo == null) {
					MeshowUtils.showMessageDialogRes(this,
							R.string.kk_no_this_user);
				}

				if (cardInfo.getNewsId() > 0) {
					dynamicView.setVisibility(View.VISIBLE);
				} else {
					dynamicView.setVisibility(View.GONE);
				}

				 // The signature is rendered with emoticons into the dynamic text. getCoins is
				 // used as a timestamp, and 0 or less hides the date.
				 new DynamicTextRenderer(this, dynamicHelper, cardInfo)
				 .setDynamicText(dynamicContent, cardInfo.getSignature());
				 
				 if(cardInfo.getCoins()>0){
					 dynamicDate.setText(MeshowUtils.formatDynamicTime(this, cardInfo.getCoins()));
					 dynamicDate.setVisibility(View.VISIBLE);
				 }else{
					 dynamicDate.setVisibility(View.GONE);
				 }

				// A non-empty mark is treated as an image URL and loaded through the picture
				// cache; an empty one hides the image.
				if (TextUtils.isEmpty(cardInfo.getMark())) {
					messagePhoto.setVisibility(View.GONE);
				} else {
					messagePhoto.setVisibility(View.VISIBLE);
					String url = cardInfo.getMark();
					imageLoader.loadImage(url, messagePhoto);
				}

				dynamicComment.setText(String.valueOf(cardInfo
						.getNobleLevel()));

				nextPlayTime = cardInfo.getOnlineTime();
				lastPlayTime = cardInfo.getActiveTime();
				liveType = cardInfo.getFollowCount();
				String url = cardInfo.getAvatarUrl();
				int resId = R.drawable.kk_default_avatar_big_women;
				if (cardInfo.getSex() == 1) {
					resId = R.drawable.kk_default_avatar_big_men;
				}
				if (url == null || "".equals(url)
						|| !url.startsWith("http://")
						|| !MeshowUtils.isSdCardMounted()) {
					avatar.setImageResource(resId);
				} else {
					String path = AppConfig.avatarCacheDir + url.hashCode();
					File file = new File(path);
					if (file.exists()) {
						avatar.setImageURI(Uri.parse(path));
					} else {

						DownloadTask task = new DownloadTask(url,
								path);
						DownloadManager.getInstance().addTask(task);

						avatar.setImageResource(resId);
					}
				}
				nameText.setText(cardInfo.getNickName());
				if(isSelf){
					UserSession.getInstance().setSex(cardInfo.getSex());
				}
				// Sex 1 gets the man icon; any other value gets the women icon.
				int sexBg = R.drawable.kk_sex_icon_man;
				if (cardInfo.getSex() != 1) {
					sexBg = R.drawable.kk_sex_icon_women;
				}

				Drawable drawable = getResources().getDrawable(sexBg);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				sexIcon.setCompoundDrawables(drawable, null, null, null);
				// 0 means no city, shown as empty text.
				int cityId = cardInfo.getCityId();

				if (cityId != 0) {
					cityText.setText(MeshowUtils.getCityName(this,cityId));
				} else {
					cityText.setText("");
				}
				refreshIdView();

				// The next-level icon uses level + 1 and is grayed. -1 means no icon exists for
				// that level. Missing actor icons are made INVISIBLE and keep their space, while
				// missing rich icons are made GONE.
				int resIdStart = MeshowUtils.getActorLevelIconRes(cardInfo
						.getActorLevel());
				int resIdRichStart = MeshowUtils
						.getVipIconRes(cardInfo.getRicheLv());
				int resIdEnd = MeshowUtils.getActorLevelIconRes(cardInfo
						.getActorLevel() + 1);
				int resIdRichEnd = MeshowUtils.getVipIconRes(cardInfo
						.getRicheLv() + 1);

				Long actorLevelCurrent = cardInfo.getActorLevelCurrent();
				Long actorLevelStart = cardInfo.getActorLevelStart();
				Long actorLevelEnd = cardInfo.getActorLevelEnd();

				// Percent of the way from the level start to its end. For example, start 1000, end
				// 2000 and current 1500 give 500 * 100 / 1000 = 50, and the text shows 500
				// remaining. Equal start and end give 0, which avoids dividing by zero.
				int actorProgressValue = 0;
				if ((actorLevelEnd - actorLevelStart) == 0) {
					actorProgressValue = 0;
				} else {

					actorProgressValue = (int) ((actorLevelCurrent - actorLevelStart) * 100
							/ (actorLevelEnd - actorLevelStart));
				}
				actorProgress.setProgress(actorProgressValue);
				actorText.setText(this.getString(R.string.kk_name_card_actor_next, actorLevelEnd - actorLevelCurrent));

				Long richeLvCurrent = cardInfo.getRicheLvCurrent();
				Long richeLvStart = cardInfo.getRicheLvStart();
				Long richeLvEnd = cardInfo.getRicheLvEnd();

				int richProgressValue = 0;
				if ((richeLvEnd - richeLvStart) == 0) {
					richProgressValue = 0;
				} else {

					richProgressValue = (int) ((richeLvCurrent - richeLvStart) * 100
							/ (richeLvEnd - richeLvStart));
				}
				richProgress.setProgress(richProgressValue);
				richText.setText(this.getString(R.string.kk_name_card_actor_next, richeLvEnd - richeLvCurrent));

				if (resIdStart != -1) {
					actorImageStart.setImageResource(resIdStart);
				} else {
					actorImageStart.setVisibility(View.INVISIBLE);
				}

				if (resIdEnd != -1) {
					Drawable actorImageSrc = getResources().getDrawable(
							resIdEnd); // 下一级等级图片

					MeshowUtils.toGrayscale(actorImageSrc);
					
					actorImageEnd.setImageDrawable(actorImageSrc);
				} else {
					actorImageEnd.setVisibility(View.INVISIBLE);
				}

				if (resIdRichStart != -1) {
					richImageStart.setImageResource(resIdRichStart);
				} else {
					richImageStart.setVisibility(View.GONE);
				}

				if (resIdRichEnd != -1) {
					Drawable richImageSrc = getResources().getDrawable(
							resIdRichEnd); // 下一级等级图片

					MeshowUtils.toGrayscale(richImageSrc);
					
					richImageEnd.setImageDrawable(richImageSrc);
				} else {
					richImageEnd.setVisibility(View.GONE);
				}

				// Label and number are split onto two lines with an HTML line break.
				fansCount.setText(Html.fromHtml(getString(R.string.kk_room_rank_fans)+"<br />"+cardInfo.getRank()));
				followsCount.setText(Html.fromHtml(getString(R.string.kk_attention)+"<br />"+cardInfo.getGuardCount()));

				ArrayList photoList = cardInfo.getPhotoList();

				// An empty list still shows the strip on the own card, so photos can be added, but
				// hides it on other cards. setPhotoList runs for every card, and twice for an
				// empty own list.
				if (photoList == null || photoList.size() == 0) {
					if (isSelf) {
						photoLayout.setVisibility(View.VISIBLE);
						photoView.setVisibility(View.VISIBLE);
						photoScroller.setPhotoList(photoList, isSelf);
					} else {
						photoLayout.setVisibility(View.GONE);
					}
				} else {
					photoLayout.setVisibility(View.VISIBLE);
					photoView.setVisibility(View.VISIBLE);
				}

				photoScroller.setPhotoCilckListener(new PhotoClickListener(this));
				photoScroller.setPhotoLongClickListener(new PhotoLongClickListener(this));
				photoScroller.setPhotoList(photoList, isSelf);

				// Live status has four cases. Non-zero liveType starts the animated background. A
				// future next time needs a non-zero last time as well. A past last time shows
				// "last live". Anything else shows "none".
				liveRoomLayout.setBackgroundResource(R.drawable.kk_name_live_none);
				if (liveType != 0) {
					liveRoomLayout.setBackgroundResource(R.anim.kk_name_live);
					AnimationDrawable liveAnimation = (AnimationDrawable) liveRoomLayout.getBackground();
					liveAnimation.start();
					roomPlayStart.setVisibility(View.INVISIBLE);
					playIcon.setVisibility(View.VISIBLE);
					if(liveType ==  1){
						playIcon.setImageResource(R.drawable.kk_name_card_play);
					}else{
						playIcon.setImageResource(R.drawable.kk_name_card_mutiple_play);
					}
				} else if (nextPlayTime != 0
						&& nextPlayTime > System.currentTimeMillis()
						&& lastPlayTime != 0) {
					roomPlayStart.setText(this.getString(R.string.kk_namecard_next_live) + "\n" + MeshowUtils.getTimeAgo(this, nextPlayTime));
					roomPlayStart.setTextColor(Color.parseColor("#eb3974"));
					liveRoomLayout.setOnClickListener(null);
					roomPlayStart.setTextSize(12);
					roomPlayStart.setVisibility(View.VISIBLE);
					playIcon.setVisibility(View.INVISIBLE);
				} else if (lastPlayTime != 0
						&& lastPlayTime < System.currentTimeMillis()) {
					roomPlayStart.setText(this.getString(R.string.kk_namecard_last_live) + "\n" + MeshowUtils.getTimeAgo(this, lastPlayTime));
					roomPlayStart.setTextColor(Color.parseColor("#eb3974"));
					roomPlayStart.setTextSize(12);
					liveRoomLayout.setOnClickListener(null);
					roomPlayStart.setVisibility(View.VISIBLE);
					playIcon.setVisibility(View.INVISIBLE);
				} else {
					roomPlayStart.setText(this.getString(R.string.kk_namecard_none_live));
					roomPlayStart.setTextColor(Color.parseColor("#eb3974"));
					roomPlayStart.setTextSize(14);
					liveRoomLayout.setBackgroundResource(R.drawable.kk_name_live_none);
					playIcon.setVisibility(View.INVISIBLE);
				}
				liveRoomLayout.setOnClickListener(liveClickListener);
				// The own card swaps the follow button for an edit icon; other cards show follow
				// state from the session.
				if (userId == UserSession.getInstance().getUserId()) {

					ImageView iconView = (ImageView) followButtonLayout
							.findViewById(R.id.attention_icon);
					iconView.setImageResource(R.drawable.kk_name_edit);
					iconView.setVisibility(View.VISIBLE);

					View button = followButtonLayout
							.findViewById(R.id.attention_btn);
					button.setVisibility(View.GONE);
					followButtonLayout
							.setOnClickListener(new NameCardSecondClickListener(this));
				} else {
					refreshFollowButton();
				}
			} else {
				MeshowUtils.showToast(this, getString(ApiRequests.getErrorStringRes(rc)));
			}
		}
			break;

		case 10005002: { // name card updated
			// Only the own card handles updates. Each field is copied to the session only when it
			// was set: sex not -1, city above 0, nickname not null, avatar not empty.
			if (isSelf) {
				if (uploadDialog != null) {
					uploadDialog.dismiss();
				}
				if (iMsg.resultCode == 0) {
					HttpService.getInstance().requestVerifyCode(userId);
					UserInfo updateInfo = (UserInfo) iMsg.data;

					if (updateInfo.getSex() != -1) {
						UserSession.getInstance().setSex(updateInfo.getSex());
					}
					if (updateInfo.getCityId() > 0) {
						UserSession.getInstance().setCityId(
								updateInfo.getCityId());
					}
					String nickName = updateInfo.getNickName();
					if (nickName != null) {
						UserSession.getInstance().setNickName(nickName);
					}
					if (!TextUtils.isEmpty(updateInfo.getAvatarUrl())) {
						UserSession.getInstance().setAvatarUrl(
								updateInfo.getAvatarUrl());
					}
				} else {
					MeshowUtils.showToast(getApplicationContext(),
							ApiRequests.getErrorStringRes(iMsg.resultCode));
				}
			}

		}
			break;

		case 10003001: { // follow result
			if (activityPaused) {
				return;
			}

			if (uploadDialog != null && uploadDialog.isShowing()) {
				uploadDialog.dismiss();
			}

			int rc = iMsg.resultCode;
			if (rc == 0) {
				MeshowUtils.showToast(this, R.string.kk_follow_success);
				// The session is updated before refreshFollowButton, which reads
				// isFollowed(userId) to pick the button text.
				UserSession.getInstance().addFollowedId(userId);
				// The session's follow count is updated locally, +1 here and -1 on cancel, without
				// a reload.
				int status = UserSession.getInstance().getFollowCount() + 1;
				UserSession.getInstance().setFollowCount(status);
				refreshFollowButton();
				
				// The task reward request is sent once per card opened with "istask", then the
				// flag is cleared.
				if (fromTask) {
					HttpService.getInstance().requestDropProp(10000003);
					fromTask = false;
				}
			} else {
				MeshowUtils.showToast(this,
						getString(ApiRequests.getErrorStringRes(rc)));
			}
		}
			break;

		case 10003002: // cancel follow result

			if (activityPaused) {
				return;
			}

			if (uploadDialog != null && uploadDialog.isShowing()) {
				uploadDialog.dismiss();
			}
			int rc = iMsg.resultCode;
			if (rc == 0) {
				MeshowUtils.showToast(this, R.string.kk_cancel_attention);
				UserSession.getInstance().removeFollowedId(userId);
				int status = UserSession.getInstance().getFollowCount() - 1;
				UserSession.getInstance().setFollowCount(status);
				refreshFollowButton();
			} else {
				MeshowUtils.showToast(this,
						getString(ApiRequests.getErrorStringRes(rc)) + ":" + rc);
			}
			break;

		case 10004002: { // delete photo result
			int resultCode = iMsg.resultCode;
			if (resultCode == 0) {
				MeshowUtils.showToast(this,
						R.string.kk_delete_photo_success);

				PhotoInfo photoInfo = (PhotoInfo) iMsg.data;
				// The photo clicks and the viewer read the card's own copy of the list.
				if (cardInfo != null)
					cardInfo.removeComment(photoInfo);

				// The strip drops the photo as well as the card's list.
				photoScroller.deletePhoto(photoInfo);
			} else {
				MeshowUtils.showToast(this,
						getString(R.string.kk_delete_photo_failed)
								+ ":" + resultCode);
			}

		}
			break;

		case 10003016: // report result
			if (iMsg.resultCode == 0) {
				MeshowUtils.showToast(this, R.string.kk_report_str);
			}
			break;

		case 10005019: // props result
			if(activityPaused)
				return;
			// The car spinner is hidden on every props reply, success or failure. A non-empty list
			// replaces propList and the adapter items, and an empty list hides the whole props
			// section.
			carProgress.setVisibility(View.INVISIBLE);
			if (iMsg.resultCode == 0) {
				if (iMsg.data != null && iMsg.data instanceof ArrayList) {
					propList = (ArrayList) iMsg.data;
					if (propList == null || propList.size() == 0) {
						propsView.setVisibility(View.GONE);
					} else {
						propsView.setVisibility(View.VISIBLE);
						propsGrid.setVisibility(View.VISIBLE);
						propsAdapter.setItems(propList);
						propsAdapter.notifyDataSetChanged();
					}

				} else {
					MeshowUtils.showToast(this, R.string.kk_get_prop_failed);
					propsView.setVisibility(View.GONE);
				}

			} else {
				propsView.setVisibility(View.GONE);
				MeshowUtils.showToast(this, R.string.kk_get_prop_failed);
			}

			break;

		case 10005045: // bag props result
			if (iMsg.resultCode == 0) {
				List props = (List) iMsg.data;
				// For the own card, an empty bag means no lucky ID remains, so a positive session
				// lucky ID is reset to 0 and the ID line redrawn. Bag items are appended to the
				// adapter after any items already there.
				if ((props == null || props.size() == 0) && isSelf) {
					if (UserSession.getInstance().getLuckyId() > 0) {
						UserSession.getInstance().setLuckyId(0);
						refreshIdView();
					}
				}
				
				if (props != null&&props.size() > 0) {
					propsView.setVisibility(View.VISIBLE);
					propsGrid.setVisibility(View.VISIBLE);
				}

				propsAdapter.addItems(props);
			} else {
				MeshowUtils
						.showToast(this, R.string.kk_get_luck_id_failed);
			}
			break;
			
		case 10005033:
			if(iMsg.resultCode != 0){
				 MeshowUtils.showToast(
                       NameCard.this,
                       R.string.kk_init_failed);
			}
			// The adapter updates the item named by intParam with the result code whether or not
			// the request failed.
			propsAdapter.updateStatusByGid(iMsg.intParam, iMsg.resultCode);
			break;
		case 10005046: // set lucky id result
            // Only the own card stores the new lucky ID from intParam. The adapter is told the
            // outcome either way.
            if(isSelf){
                if(iMsg.resultCode == 0){
                	UserSession.getInstance().setLuckyId(iMsg.intParam);    
                	refreshIdView();
                }else{
                	MeshowUtils.showToast(NameCard.this, R.string.kk_init_failed);
                }    
            	propsAdapter.updateStatusByFid(iMsg.intParam, iMsg.resultCode);
            }
			break;
		}
	}
	
	/**
	 * The follow state is read from the session's followed ids, so callers must update the session
	 * first. Followed shows the cancel text without an icon, and not followed shows the follow
	 * icon and text. A new click listener bound to the current icon is attached on every call.
	 */
	private void refreshFollowButton() {
		ImageView iconView = (ImageView) followButtonLayout
				.findViewById(R.id.attention_icon);
		TextView button = (TextView) followButtonLayout
				.findViewById(R.id.attention_btn);
		button.setVisibility(View.VISIBLE);
		if (UserSession.getInstance().isFollowed(userId)) {
			iconView.setVisibility(View.GONE);
			button
					.setText(R.string.kk_cancel_attention);
		} else {
			iconView
					.setImageResource(R.drawable.kk_namecard_follow_icon);
			iconView.setVisibility(View.VISIBLE);
			button.setText(R.string.kk_attention);
		}

		followButtonLayout
				.setOnClickListener(new AttentionClickListener(this, iconView));
	}

}
