/*
 * Builds the chat-bubble rows of a conversation list from a list of ChatDetail records, choosing a
 * layout by direction (0 and 1 for message bubbles, 2 or 3 for a date or notice separator) and by
 * content type (0 text, 1 picture, 2 voice, 4 location). Direction 0 rows show a send-status icon
 * and can retry a picture upload; direction 1 rows can show the sender's name and distance and can
 * download a picture. Upload retries and downloads run in a background task that rewrites the
 * talk_content table, and each upload starts a delayed check that marks a send still pending as
 * failed. Voice rows share one static MediaPlayer and the index of the playing row across all
 * adapter instances, so a tap in any row can stop a clip started from another row. A direction or
 * content type not handled below creates no new view, and the convertView passed in is returned
 * unchanged.
 */
package com.ralvifen.mala.ui.adapter;

import android.content.Context;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvifen.mala.R;
import com.ralvifen.mala.core.main.MainSocketClient;
import com.ralvifen.mala.db.DBUtils;
import com.ralvifen.mala.ui.common.ChatDetail;
import com.ralvifen.mala.utils.DBShared;
import com.ralvifen.mala.utils.Util;
import com.torvevel.business.im.server.message.concrete.PictureMessage;
import com.torvevel.business.im.server.message.factory.IMRequestFactory;

import java.io.File;
import java.util.ArrayList;

/**
 * Keeps the caller's list by reference rather than copying it, so changes the caller makes to that
 * list show up on the next redraw.
 */
public class PaopaoAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context myContext;
	ArrayList<ChatDetail> chatlist = new ArrayList<ChatDetail>();
	private int talk_type;
	/**
	 * Task codes are passed to GetDataTask as the first string and parsed back with Util.toInt;
	 * they are final with constant initializers, which lets doInBackground use them as case
	 * labels.
	 */
	public final int TASK_TYPE_UPLOADPIC = 12;
	public final int TASK_TYPE_DOWNLOADPIC = 13;
	/**
	 * Static, so every adapter instance shares it: null means nothing is playing, and the click
	 * handlers test it for null to choose between starting and stopping playback.
	 */
	public static MediaPlayer mp;
	/**
	 * Index of the row whose clip is playing, set just before playback starts and reset to -1 when
	 * playback completes or is stopped; getView compares it with each voice row's position to
	 * restore the playing animation.
	 */
	public static int playPos;

	public PaopaoAdapter(Context context, ArrayList<ChatDetail> chatList,
			int talk_type) {
		myContext = context;
		mInflater = LayoutInflater.from(myContext);
		this.chatlist = chatList;
		this.talk_type = talk_type;
	}

	@Override
	public int getCount() {
		return chatlist.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A position past the end of the list returns the incoming view unchanged, which may be
		// null.
		if (position >= chatlist.size()) {
			return convertView;
		}
		final int pos = position;
		final ChatDetail cd = chatlist.get(position);
		// Each branch below inflates a new layout for every call and fills a new holder, so no row
		// keeps state from the view it replaces.
		if (cd.getDirect() == 0) {
			switch (cd.getCont_type()) {
			case 0:
				convertView = mInflater.inflate(R.layout.paopaome, null);
				ViewHolder_MsgRight holder = new ViewHolder_MsgRight();
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.sendstatus = (ImageView) convertView
						.findViewById(R.id.sendstatus);
				holder.msg = (TextView) convertView.findViewById(R.id.msg);
				convertView.setTag(holder);
				// The "showtime" preference defaults to true; when it is off the time text is set
				// to empty rather than the view being hidden.
				if (DBShared.getDbshare(myContext).getDBShareBoolean("showtime",
						true)) {
					holder.time.setText(Util.getpaopaoTime(cd.getCont_time()));
				}else{
					holder.time.setText("");
				}
				if (talk_type == 1) {
					holder.sendstatus.setVisibility(View.GONE);
				} else {
					// Send statuses -1 and 0 share the sending drawable, and 1 to 3 map to the
					// drawables named below; any other value leaves resId at 0, so the layout's
					// default image stays in place.
					int resId = 0;
					switch (cd.getSendstatus()) {
					case -1:
						resId = R.drawable.message_sendding;
						break;
					case 0:
						resId = R.drawable.message_sendding;
						break;
					case 1:
						resId = R.drawable.f;
						break;
					case 2:
						resId = R.drawable.s;
						break;
					case 3:
						resId = R.drawable.d;
						break;
					}
					if (resId != 0) {
						holder.sendstatus.setImageResource(resId);
					}
				}
				String text = cd.getContent();
				holder.msg.setText(text);
				if (talk_type == 1) {
					holder.sendstatus.setVisibility(View.GONE);
				}
				break;
			case 1:
				convertView = mInflater.inflate(R.layout.paopaome_pic, null);
				ViewHolder_PicRight holderpic = new ViewHolder_PicRight();
				holderpic.time = (TextView) convertView.findViewById(R.id.time);
				holderpic.sendstatus = (ImageView) convertView
						.findViewById(R.id.sendstatus);
				holderpic.pic = (ImageView) convertView.findViewById(R.id.pic);
				convertView.setTag(holderpic);
				LinearLayout foot =(LinearLayout)convertView.findViewById(R.id.send_barll);
				// The picture's local_status is a transfer state: zero or negative means a
				// transfer in progress, 1 means the upload can be retried, and 2 means the file is
				// ready to view.
				int localst = cd.getLocal_status();
				if (localst <= 0) {
					ProgressBar bar = new ProgressBar(myContext, null,
							android.R.attr.progressBarStyleHorizontal);
					bar.setPadding(0, 0, 5, 0);
					// Sized in raw pixels, 100 by 13, with no density scaling.
					android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(
							100, 13);
					bar.setLayoutParams(params);
					// The bar takes the message's content id, parsed as an int, as its view id, so
					// code holding that id can find the bar through findViewById.
					bar.setId(Util.toInt(cd.getContent_id()));
					// Progress is stored negated, so local_status -40 gives a progress of 40 out
					// of the bar's default maximum of 100, and 0 gives an empty bar.
					int fnint = -cd.getLocal_status();
					bar.setProgress(fnint);
					foot.addView(bar);
				}else if (localst == 1) {
					Button bt = new Button(myContext);
					bt.setBackgroundResource(R.drawable.shape_downbg);
					bt.setPadding(25,0,25,0);
					bt.setText("重试");
					foot.addView(bt);
					bt.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Upload parameters in the order doInBackground reads them: task code,
							// content id, large-file path, talk id, user id.
							new GetDataTask().execute(new String[] {
									TASK_TYPE_UPLOADPIC + "",
									cd.getContent_id(),cd.getLarge_file(),cd.getTalk_id(),cd.getUser_id()});
						}
					});
				} else if (localst == 2) {
					// Removing the whole send bar from its parent hides the progress and retry
					// controls, and the picture is then laid out at its own size and opens the
					// large file when tapped.
					LinearLayout footsendbarll =(LinearLayout)convertView.findViewById(R.id.pal);
					LinearLayout sendbarll =(LinearLayout)convertView.findViewById(R.id.send_barll);
					footsendbarll.removeView(sendbarll);
					holderpic.pic.setLayoutParams(new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					holderpic.pic.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Util.showPic(myContext,cd.getLarge_file());
						}
					});
				}
				if (DBShared.getDbshare(myContext).getDBShareBoolean("showtime",
						true)) {
					holderpic.time.setText(Util.getpaopaoTime(cd.getCont_time()));
				}else{
					holderpic.time.setText("");
				}
				if (talk_type == 1) {
					holderpic.sendstatus.setVisibility(View.GONE);
				} else {
					int resId = 0;
					switch (cd.getSendstatus()) {
					case -1:
						resId = R.drawable.message_sendding;
						break;
					case 0:
						resId = R.drawable.message_sendding;
						break;
					case 1:
						resId = R.drawable.f;
						break;
					case 2:
						resId = R.drawable.s;
						break;
					case 3:
						resId = R.drawable.d;
						break;
					}
					if (resId != 0) {
						holderpic.sendstatus.setImageResource(resId);
					}
				}
				String picname = cd.getSmail_file();
				if (!Util.isNull(picname)) {
					// A thumbnail that cannot be loaded leaves the layout's default image, while
					// an empty path shows the placeholder drawable.
					Bitmap bm = Util.getLocalPic(picname, false, null);
					if (bm != null) {
						holderpic.pic.setImageBitmap(bm);
					}
				}else{
					holderpic.pic.setImageResource(R.drawable.picnone);
				}
				break;
			case 2:
				ViewHolder_AudioRight meholder = new ViewHolder_AudioRight();
				convertView = mInflater.inflate(R.layout.paopaome_audio, null);
				meholder.time = (TextView) convertView.findViewById(R.id.time);
				meholder.sendstatus = (ImageView) convertView
						.findViewById(R.id.sendstatus);
				meholder.record_dr = (TextView) convertView
						.findViewById(R.id.record_dr);
				convertView.setTag(meholder);
				if (DBShared.getDbshare(myContext).getDBShareBoolean("showtime",
						true)) {
					meholder.time.setText(Util.getpaopaoTime(cd.getCont_time()));
				}else{
					meholder.time.setText("");
				}
				if (talk_type == 1) {
					meholder.sendstatus.setVisibility(View.GONE);
				} else {
					int resId = 0;
					switch (cd.getSendstatus()) {
					case -1:
						resId = R.drawable.message_sendding;
						break;
					case 0:
						resId = R.drawable.message_sendding;
						break;
					case 1:
						resId = R.drawable.f;
						break;
					case 2:
						resId = R.drawable.s;
						break;
					case 3:
						resId = R.drawable.d;
						break;
					}
					if (resId != 0) {
						meholder.sendstatus.setImageResource(resId);
					}
				}
				// The duration is shown as a whole number followed by a double-quote mark.
				meholder.record_dr.setText((int) cd.getRecord_duration() + "\"");
				String content = cd.getSmail_file();
				final File myFile = new File(content);
				final ImageView meplay = (ImageView) convertView
						.findViewById(R.id.meaudio);
				LinearLayout mcontent = (LinearLayout) convertView
						.findViewById(R.id.content);
				// Only local_status 1 sets the idle voice icon; other values keep the icon from
				// the layout.
				if (cd.getLocal_status() == 1) {
					meplay.setImageResource(R.drawable.chatfrom_voice_playing);
				}
				// Tapping acts as a toggle on the shared player. If nothing is playing, this row's
				// clip starts; if any clip is playing, even from another row, it is stopped and
				// this row is not started.
				mcontent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (mp == null) {
							mp = new MediaPlayer();
							// When the clip ends, the player is released and the shared fields are
							// cleared, so the next tap in any row starts a new player.
							mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mediaplayer) {
									meplay.setImageResource(R.drawable.chatfrom_voice_playing);
									mediaplayer.release();
									mp = null;
									playPos = -1;
									String sql = "update talk_content set local_status=1 where cont_id="
											+ quoteSql(cd.getContent_id());
									DBUtils.operateSql(sql, myContext,true);
								}
							});
							playPos = pos;
							Util.playMusic(mp, Uri.fromFile(myFile), myContext);
							meplay.setImageResource(R.drawable.anim_messageform_audio_playing);
							// The cast holds only because the drawable set on the line above is an
							// animation-list resource.
							AnimationDrawable animationDrawable = (AnimationDrawable) meplay
									.getDrawable();
							animationDrawable.start();
						} else {
							// Resets only this row's icon; a row whose clip was playing keeps its
							// animation until the list is redrawn.
							Util.stopMusic(mp, myContext);
							meplay.setImageResource(R.drawable.chatfrom_voice_playing);
							mp = null;
							playPos = -1;
						}
						// Runs on every tap, whether playback started or stopped, so the message
						// is recorded as played either way.
						String sql = "update talk_content set local_status=1 where cont_id="
								+ quoteSql(cd.getContent_id());
						DBUtils.operateSql(sql, myContext,true);
					}
				});
				break;
			case 4:
				convertView = mInflater.inflate(R.layout.paopaome_location, null);
				ViewHolder_PicRight holderlocation = new ViewHolder_PicRight();
				holderlocation.time = (TextView) convertView
						.findViewById(R.id.time);
				holderlocation.sendstatus = (ImageView) convertView
						.findViewById(R.id.sendstatus);
				holderlocation.pic = (ImageView) convertView
						.findViewById(R.id.pic);
				convertView.setTag(holderlocation);
				LinearLayout layout =(LinearLayout)convertView.findViewById(R.id.send_barll);
				if (DBShared.getDbshare(myContext).getDBShareBoolean("showtime",
						true)) {
					holderlocation.time.setText(Util.getpaopaoTime(cd.getCont_time()));
				}else{
					holderlocation.time.setText("");
				}
				if (talk_type == 1) {
					holderlocation.sendstatus.setVisibility(View.GONE);
				} else {
					int resId = 0;
					switch (cd.getSendstatus()) {
					case -1:
						resId = R.drawable.message_sendding;
						break;
					case 0:
						resId = R.drawable.message_sendding;
						break;
					case 1:
						resId = R.drawable.f;
						break;
					case 2:
						resId = R.drawable.s;
						break;
					case 3:
						resId = R.drawable.d;
						break;
					}
					if (resId != 0) {
						holderlocation.sendstatus.setImageResource(resId);
					}
				}
				String locationpic = cd.getSmail_file();
				if (!Util.isNull(locationpic)) {
					Bitmap bm = Util.getLocalPic(locationpic, false, null);
					if (bm != null) {
						holderlocation.pic.setImageBitmap(bm);
					}
				} else {
					holderlocation.pic.setImageResource(R.drawable.unlocation);
				}
				holderlocation.pic.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Uses the m_ coordinates unless either is exactly 0.00, in which case
						// both fall back to the plain pair: with m_latitude 0.00 and m_longitude
						// 116.4, the latitude and longitude fields are used instead.
						double longi = cd.getM_longitude();
						double lati = cd.getM_latitude();
						if (lati == 0.00 || longi == 0.00) {
							longi = cd.getLongitude();
							lati = cd.getLatitude();
						}
						Util.toBaiduMap(myContext, lati, longi);
					}
				});
				break;
			}
		} else if (cd.getDirect() == 1) {
			switch (cd.getCont_type()) {
			case 0:
				convertView = mInflater.inflate(R.layout.paopao_to, null);
				ViewHolder_MsgLeft holder = new ViewHolder_MsgLeft();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.distance = (TextView) convertView
						.findViewById(R.id.distance);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.msg = (TextView) convertView.findViewById(R.id.msg);
				convertView.setTag(holder);
				// With talk_type 1 the sender's name is looked up by from_user_id and the distance
				// is shown with a km suffix; otherwise the whole name and distance bar is hidden.
				if (talk_type == 1) {
					holder.name.setText(DBUtils.getFreind_NotIn(myContext,
							cd.getFrom_user_id()).getName());
					holder.distance.setText(cd.getDistance() + "km");
				} else {
					LinearLayout foot = (LinearLayout) convertView
							.findViewById(R.id.groupname_distance_ll);
					foot.setVisibility(View.GONE);
				}
				if (DBShared.getDbshare(myContext).getDBShareBoolean("showtime",
						true)) {
					holder.time.setText(Util.getpaopaoTime(cd.getCont_time()));
				}else{
					holder.time.setText("");
				}
				String text = cd.getContent();
				holder.msg.setText(text);
				break;
			case 1:
				convertView = mInflater.inflate(R.layout.paopao_to_pic, null);
				ViewHolder_PicLeft holderpic = new ViewHolder_PicLeft();
				holderpic.time = (TextView) convertView
						.findViewById(R.id.totime);
				holderpic.name = (TextView) convertView.findViewById(R.id.name);
				holderpic.distance = (TextView) convertView
						.findViewById(R.id.distance);
				holderpic.pic = (ImageView) convertView.findViewById(R.id.pic);
				convertView.setTag(holderpic);
				LinearLayout stfoot = (LinearLayout) convertView
						.findViewById(R.id.down_barll);
				int localst = cd.getLocal_status();
				if (localst <= 0) {
					ProgressBar bar = new ProgressBar(myContext, null,
							android.R.attr.progressBarStyleHorizontal);
					// Same negated-progress encoding as the send side, e.g. local_status -75 draws
					// 75.
					bar.setPadding(5,0,0,0);
					android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(
							100, 13);
					bar.setLayoutParams(params);
					int fnint = -cd.getLocal_status();
					bar.setProgress(fnint);
					stfoot.addView(bar);
				}else if (localst == 1) {
					// For a picture not yet downloaded, the file size is shown with a "k" suffix
					// next to a button that starts the download.
					TextView sizetv = new TextView(myContext);
					sizetv.setText(cd.getFilesize()+"k");
					sizetv.setTextColor(myContext.getResources().getColor(R.color.black));
					sizetv.setGravity(Gravity.CENTER_HORIZONTAL);
					Button bt = new Button(myContext);
					bt.setBackgroundResource(R.drawable.shape_downbg);
					bt.setPadding(25,0,25,0);
					bt.setText("下载");
					bt.setTextColor(myContext.getResources().getColor(R.color.black));
					stfoot.addView(sizetv);
					stfoot.addView(bt);
					bt.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Download parameters: task code, content id, large-file path to save
							// to, and the content string that doInBackground passes to
							// Util.saveUrlAs as the source.
							new GetDataTask().execute(new String[] {
									TASK_TYPE_DOWNLOADPIC + "",
									cd.getContent_id(),cd.getLarge_file(),cd.getContent()});
						}
					});
				} else if (localst == 2) {
					Button bt =new Button(myContext);
					bt.setText("查  看");
					bt.setPadding(30,0,30,0);
					stfoot.addView(bt);
					LinearLayout footdownbarll =(LinearLayout)convertView.findViewById(R.id.pal);
					LinearLayout downbarll =(LinearLayout)convertView.findViewById(R.id.down_barll);
					// Removing the download bar hides every control added to it, and the picture
					// then sizes to its content and opens the large file when tapped.
					footdownbarll.removeView(downbarll);
					holderpic.pic.setLayoutParams(new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					holderpic.pic.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Util.showPic(myContext,cd.getLarge_file());
						}
					});
				}
				if (talk_type == 1) {
					holderpic.name.setText(DBUtils.getFreind_NotIn(myContext,
							cd.getFrom_user_id()).getName());
					holderpic.distance.setText(cd.getDistance() + "km");
				} else {
					LinearLayout foot = (LinearLayout) convertView
							.findViewById(R.id.groupname_distance_ll);
					foot.setVisibility(View.GONE);
				}
				if (DBShared.getDbshare(myContext).getDBShareBoolean("showtime",
						true)) {
					holderpic.time.setText(Util.getpaopaoTime(cd.getCont_time()));
				}else{
					holderpic.time.setText("");
				}
				String picurl = cd.getSmail_file();
				if (!Util.isNull(picurl)) {
					Bitmap bm = Util.getLocalPic(picurl, false, null);
					if (bm != null) {
						// A downloaded picture is set as the image content and sized to wrap;
						// before that, the thumbnail is drawn as the view's background instead.
						if(localst == 2){
							holderpic.pic.setImageBitmap(bm);
						}else {
							holderpic.pic.setBackgroundDrawable(new BitmapDrawable(bm));
						}
					}
				}else{
					holderpic.pic.setImageResource(R.drawable.picnone);
				}
				break;
			case 2:
				ViewHolder_AudioLeft toholder = new ViewHolder_AudioLeft();
				convertView = mInflater.inflate(R.layout.paopao_to_audio, null);
				toholder.time = (TextView) convertView
						.findViewById(R.id.totime);
				toholder.record_dr = (TextView) convertView
						.findViewById(R.id.record_dr);
				convertView.setTag(toholder);
				LinearLayout pal = (LinearLayout) convertView
						.findViewById(R.id.parentll);
				if (DBShared.getDbshare(myContext).getDBShareBoolean("showtime",
						true)) {
					toholder.time.setText(Util.getpaopaoTime(cd.getCont_time()));
				}else{
					toholder.time.setText("");
				}
			final	ImageView meplay = (ImageView) convertView
						.findViewById(R.id.toaudio);
				toholder.record_dr.setText((int) cd.getRecord_duration() + "\"");
				String content = cd.getSmail_file();
				final File myFile = new File(content);
				// Voice local_status here: 0 sets the unplayed icon, 1 the idle played icon, 2
				// starts automatic playback, and 3 shows the playing animation.
				if (cd.getLocal_status() == 1) {
					meplay.setImageResource(R.drawable.chatto_voice_playing);
				} else if (cd.getLocal_status() == 2) {
					// play a freshly received voice message automatically, once
					cd.setLocal_status(3);
					String sql = "update talk_content set local_status=1 where cont_id="
							+ quoteSql(cd.getContent_id());
					DBUtils.operateSql(sql, myContext,false);
					meplay.setImageResource(R.drawable.anim_messageto_audio_playing);
					AnimationDrawable animationDrawable = (AnimationDrawable) meplay
							.getDrawable();
					animationDrawable.start();
					// Stops whatever the shared player is doing before it is replaced, so only one
					// clip plays at a time.
					Util.stopMusic(mp, myContext);
					mp = new MediaPlayer();
					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mediaplayer) {
							meplay.setImageResource(R.drawable.chatto_voice_playing);
							mediaplayer.release();
							cd.setLocal_status(1);
							mp = null;
							playPos = -1;
							String sql = "update talk_content set local_status=1 where cont_id="
									+ quoteSql(cd.getContent_id());
							DBUtils.operateSql(sql, myContext,true);
						}
					});
					playPos = pos;
					Util.playMusic(mp, Uri.fromFile(myFile), myContext);
				} else if (cd.getLocal_status() == 0) {
					meplay.setImageResource(R.drawable.chatto_voice_playing_);
				} else if (cd.getLocal_status() == 3) {
					meplay.setImageResource(R.drawable.anim_messageto_audio_playing);
					AnimationDrawable drawble = (AnimationDrawable) meplay
							.getDrawable();
					drawble.start();
				}
				// Rows are rebuilt from scratch, so a row redrawn while its clip is still playing
				// gets its animation back through this check against playPos.
				if (mp != null && pos == playPos) {
					meplay.setImageResource(R.drawable.anim_messageto_audio_playing);
					AnimationDrawable animationDrawable = (AnimationDrawable) meplay
							.getDrawable();
					animationDrawable.start();
				}
				// Same start/stop toggle as the outgoing voice row, using the incoming-side
				// drawables.
				pal.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mp == null) {
							mp = new MediaPlayer();
							mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mediaplayer) {
									meplay.setImageResource(R.drawable.chatto_voice_playing);
									mediaplayer.release();
									mp = null;
									playPos = -1;
									String sql = "update talk_content set local_status=1 where cont_id="
											+ quoteSql(cd.getContent_id());
									DBUtils.operateSql(sql, myContext,true);
								}
							});
							playPos = pos;
							Util.playMusic(mp, Uri.fromFile(myFile), myContext);
							meplay.setImageResource(R.drawable.anim_messageto_audio_playing);
							AnimationDrawable animationDrawable = (AnimationDrawable) meplay
									.getDrawable();
							animationDrawable.start();
						} else {
							Util.stopMusic(mp, myContext);
							meplay.setImageResource(R.drawable.chatto_voice_playing);
							mp = null;
							playPos = -1;
						}
						String sql = "update talk_content set local_status=1 where cont_id="
								+ quoteSql(cd.getContent_id());
						DBUtils.operateSql(sql, myContext,true);
					}
				});
				break;
			case 4:
				convertView = mInflater.inflate(R.layout.paopao_to_location, null);
				ViewHolder_PicLeft holderlocation = new ViewHolder_PicLeft();
				holderlocation.time = (TextView) convertView
						.findViewById(R.id.totime);
				holderlocation.name = (TextView) convertView.findViewById(R.id.name);
				holderlocation.distance = (TextView) convertView
						.findViewById(R.id.distance);
				holderlocation.pic = (ImageView) convertView.findViewById(R.id.pic);
				convertView.setTag(holderlocation);
				if (talk_type == 1) {
					holderlocation.name.setText(DBUtils.getFreind_NotIn(myContext,
							cd.getFrom_user_id()).getName());
					holderlocation.distance.setText(cd.getDistance() + "km");
				} else {
					LinearLayout foot = (LinearLayout) convertView
							.findViewById(R.id.groupname_distance_ll);
					foot.setVisibility(View.GONE);
				}
				if (DBShared.getDbshare(myContext).getDBShareBoolean("showtime",
						true)) {
					holderlocation.time.setText(Util.getpaopaoTime(cd.getCont_time()));
				} else {
					holderlocation.time.setText("");
				}
				String picurl1 = cd.getSmail_file();
				if (!Util.isNull(picurl1)) {
					Bitmap bm = Util.getLocalPic(picurl1, false, null);
					if (bm != null) {
						holderlocation.pic.setImageBitmap(bm);
					}
				} else {
					holderlocation.pic.setImageResource(R.drawable.picnone);
				}
				Log.e("Latitude", "" + cd.getLatitude());
				Log.e("Longitude", "" + cd.getLongitude());
				holderlocation.pic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Util.toBaiduMap(myContext, cd.getLatitude(), cd.getLongitude());
					}
				});
				break;
			}
		} else if (cd.getDirect() == 2
				|| cd.getDirect() == 3) {
			// Separator rows use a single TextView, which is stored as the tag.
			convertView = mInflater.inflate(R.layout.paopao_date, null);
			TextView date = (TextView) convertView.findViewById(R.id.date);
			convertView.setTag(date);
			String text;
			// A distance of -1 leaves out the distance suffix; any other value is appended in km,
			// e.g. 3 becomes "  距离3km" after the date and time.
			if (cd.getDistance() == -1) {
				text = cd.getCont_date() + " " + cd.getCont_time();
			} else {
				text = cd.getCont_date() + " " + cd.getCont_time() + "  距离"
						+ cd.getDistance() + "km";
			}
			// Direction 3 replaces the date text with the message content.
			if(cd.getDirect() == 3){
				text = cd.getContent();
			}
			date.setText(text);
		}
		return convertView;
	}

	/**
	 * String.valueOf turns a null id into the text "null", and sqlEscapeString wraps the value in
	 * single quotes and doubles any inner quote, so ab'c becomes 'ab''c'.
	 */
	private static String quoteSql(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Runs picture uploads and downloads off the UI thread; all results go to the database, and
	 * nothing is returned to the adapter.
	 */
	private class GetDataTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Never assigned, so doInBackground returns null for both task types.
			String suc = null;
			String contentid = params[1];
			String largefile = params[2];
			int type =Util.toInt(params[0]);
			switch (type) {
			case TASK_TYPE_UPLOADPIC:
				String talkid = params[3];
				String userid = params[4];
				// Resets both the transfer state and the send status to 0 before the send, so the
				// row shows progress and sending again.
				String sql = "update talk_content set local_status=0,status=0  where cont_id="
						+ quoteSql(contentid);
				DBUtils.operateSql(sql, myContext,true);
				String picurl = largefile;
				File piclocal = new File(picurl);
				// The talk id's first character is parsed as an int and the rest is passed as a
				// separate id: a talk id of "1234" gives 1 and "234". A talk id shorter than one
				// character would make substring throw.
				PictureMessage pms = IMRequestFactory.createPictureMessage(
						userid, piclocal, "1", myContext,
						piclocal.getName(),Util.toInt(talkid.substring(0,1)),contentid,talkid.substring(1),"");
				MainSocketClient.getInstance().sendMsg(pms);
				// Runs on the thread pool, so the check's one-minute sleep does not hold up tasks
				// started with execute, which run one after another on the default serial
				// executor.
				new CheckSendStatusTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { pms.getMessageId() });
				break;
			case TASK_TYPE_DOWNLOADPIC:
				String content = params[3];
				String sqld = "update talk_content set local_status=0 where cont_id="
						+ quoteSql(contentid);
				DBUtils.operateSql(sqld, myContext,true);
				// If saving fails, local_status stays 0 from the update above.
				boolean result = Util.saveUrlAs(content, largefile, false, true, contentid, myContext,null);
				if (result) {
					sqld = "update talk_content set local_status=2 where cont_id="
							+ quoteSql(contentid);
					DBUtils.operateSql(sqld, myContext,true);
				}
				break;
			}

			return suc;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * After a fixed delay, marks a sent message as failed if its status is still 0.
	 */
	private class CheckSendStatusTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// An interrupt cuts the wait short, and the status update below still runs.
				Thread.sleep(60000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The status=0 condition means a message whose status changed during the wait is left
			// alone.
			String sql = "update talk_content set status=-1 where cont_id="+ quoteSql(params[0]) + " and status=0";
			DBUtils.operateSql(sql,myContext,true);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Each holder keeps the views one row type fills in getView, and is attached to the row as its
	 * tag.
	 */
	private class ViewHolder_MsgLeft {
		TextView name, distance, time, msg;
	}

	private class ViewHolder_MsgRight {
		TextView time, msg;
		ImageView sendstatus;
	}

	private class ViewHolder_PicLeft {
		TextView time, name, distance;
		ImageView pic;
	}

	private class ViewHolder_PicRight {
		TextView time;
		ImageView sendstatus, pic;
	}

	private class ViewHolder_AudioLeft {
		TextView time, name, record_dr;
		ImageView toplay;
		ProgressBar pb;
	}

	private class ViewHolder_AudioRight {
		TextView time, record_dr;
		ImageView sendstatus;
	}
}
