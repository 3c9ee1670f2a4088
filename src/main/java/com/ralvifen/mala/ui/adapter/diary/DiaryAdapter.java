/*
 * Backs a scrolling list of diary posts. getView binds each Diary from the shared IndexHashMap
 * into a recycled diary_item row and loads the poster's portrait and the preview picture from
 * local files. It also wires clicks to the user profile, the detail screen, the full picture and a
 * delete-or-report menu. Deleting runs DeleteDiaryTask, which shows the supplied progress dialog
 * and, on success, removes the entry from that same map and refreshes the list. Reporting hands
 * the chosen reason to ReportDiaryTask along with the same dialog.
 */
package com.ralvifen.mala.ui.adapter.diary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvifen.mala.Info;
import com.ralvifen.mala.R;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.ui.common.IndexHashMap;
import com.ralvifen.mala.ui.common.UserFriend;
import com.ralvifen.mala.ui.common.diary.Diary;
import com.ralvifen.mala.ui.diary.DiaryDetail;
import com.ralvifen.mala.ui.diary.DiaryList;
import com.ralvifen.mala.ui.task.ReportDiaryTask;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.Util;

import java.util.Hashtable;

/**
 * 日记adapter
 * 
 */
public class DiaryAdapter extends BaseAdapter {
	boolean scrolling;
	IndexHashMap list = new IndexHashMap();
	private LayoutInflater mInflater;
	private Context myContext;
	boolean showtype;
	/**
	 * Shown and dismissed around a delete, and also handed to every ReportDiaryTask started from
	 * the report menu.
	 */
	public Dialog mProgressDlg;// 进度框

	/**
	 * Caches the child views of one row so a recycled row skips the findViewById lookups; it is
	 * attached to the row through setTag.
	 */
	private class ViewHolder {
		ImageView bindqq;
		ImageView bindsina;
		TextView commond_count;
		TextView content;
		TextView distance;
		ImageView group;
		ImageView head;
		TextView insert_time;
		TextView name;
		ImageView pic;
		TextView sex;
		ImageView cmenu;// 删除或举报菜单
	}

	public DiaryAdapter(Context context, IndexHashMap list, boolean showtype,
			Dialog mProgressDlg) {
		this.myContext = context;
		mInflater = LayoutInflater.from(this.myContext);
		// Holds the caller's map itself rather than a copy, so an entry removed after a delete
		// also disappears from the caller's collection.
		this.list = list;
		this.showtype = showtype;
		this.mProgressDlg = mProgressDlg;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The id is just the position, so a row's id changes once an earlier entry is removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder viewHolder = null;
		// A view is inflated only when there is no recycled row. Because rows are reused, every
		// view below must be set on every call, or values from the previously shown diary would
		// remain.
		if (view == null) {
			view = mInflater.inflate(R.layout.diary_item, null);
			viewHolder = new ViewHolder();
			viewHolder.head = (ImageView) view.findViewById(R.id.head);
			viewHolder.name = (TextView) view.findViewById(R.id.name);
			viewHolder.insert_time = (TextView) view
					.findViewById(R.id.inserttime);
			viewHolder.sex = (TextView) view.findViewById(R.id.sex);
			viewHolder.group = (ImageView) view.findViewById(R.id.group);
			viewHolder.bindsina = (ImageView) view.findViewById(R.id.sinawb);
			viewHolder.bindqq = (ImageView) view.findViewById(R.id.txwb);
			viewHolder.pic = (ImageView) view.findViewById(R.id.pic);
			viewHolder.content = (TextView) view.findViewById(R.id.content);
			viewHolder.distance = (TextView) view.findViewById(R.id.distance);
			viewHolder.commond_count = (TextView) view
					.findViewById(R.id.commentcount);
			viewHolder.cmenu = (ImageView) view.findViewById(R.id.cmenu);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		final Diary item = (Diary) list.get(position);

		// 头像
		String head = item.getPortrait_url_local();
		// A local path is tried only when it is non-empty, and getLocalPic also receives the
		// remote URL. A null bitmap falls back to the same default image as an empty path.
		if (!Util.isNull(head)) {
			Bitmap bm = Util
					.getLocalPic(head, false, item.getPortrait_url());
			if (bm == null) {
				viewHolder.head.setBackgroundResource(R.drawable.friend_normal); // 系统默认头像
			} else {
				viewHolder.head.setBackgroundDrawable(new BitmapDrawable(bm));
			}
		} else {
			viewHolder.head.setBackgroundResource(R.drawable.friend_normal); // 系统默认头像
		}

		// 点击 跳转到基本资料===================
		viewHolder.head.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The profile screen is opened with a UserFriend that carries only the poster's
				// user id.
				UserFriend uf = new UserFriend();
				uf.setUser_id(item.getUser_id()); // 设置为 id
				Util.toUserInfo(myContext, uf);
			}
		});

		// 用户名称
		viewHolder.name.setText(item.getUser_name());
		// 时间
		viewHolder.insert_time.setText(Util.getTimepre(item.getInsert_time(),
				item.getUser_name()));

		// A sex value of 1 takes the first branch, and any other value takes the second.
		if (item.getSex() == 1) {
			viewHolder.sex.setBackgroundResource(R.drawable.female_backgroud);
			viewHolder.sex.setCompoundDrawablesWithIntrinsicBounds(null, null,
					myContext.getResources().getDrawable(R.drawable.male), null);
		} else {
			viewHolder.sex.setBackgroundResource(R.drawable.male_backgroud);
			viewHolder.sex.setCompoundDrawablesWithIntrinsicBounds(null, null,
					myContext.getResources()
							.getDrawable(R.drawable.female), null);
		}

		// 有没有加入到群组
		if (Integer.parseInt(item.getGroup_flag() + "") == 0) {
			// Reached when the flag, turned into a string and parsed, equals 0; any other number
			// shows the group icon.
			viewHolder.group.setVisibility(View.GONE);
		} else {
			viewHolder.group.setVisibility(View.VISIBLE);
		}

		// 是否绑定微博
		if (item.getThirdparty_mark().equals("0")) {
			// A mark of "0" hides both icons. Otherwise a mark containing "1" shows the sina icon
			// and one containing "2" shows the qq icon, so "12" shows both. Any other mark matches
			// no branch, and both icons keep the visibility the recycled row already had.
			viewHolder.bindsina.setVisibility(View.GONE);
			viewHolder.bindqq.setVisibility(View.GONE);
		} else if (item.getThirdparty_mark().indexOf("1") >= 0
				&& item.getThirdparty_mark().indexOf("2") < 0) {
			viewHolder.bindsina.setVisibility(View.VISIBLE);
			viewHolder.bindqq.setVisibility(View.GONE);
		} else if (item.getThirdparty_mark().indexOf("2") >= 0
				&& item.getThirdparty_mark().indexOf("1") < 0) {
			viewHolder.bindsina.setVisibility(View.GONE);
			viewHolder.bindqq.setVisibility(View.VISIBLE);
		} else if (item.getThirdparty_mark().indexOf("1") >= 0
				&& item.getThirdparty_mark().indexOf("2") >= 0) {
			viewHolder.bindsina.setVisibility(View.VISIBLE);
			viewHolder.bindqq.setVisibility(View.VISIBLE);
		}

		// 日记
		viewHolder.content.setText(Util.replaceWithpic(myContext,
				item.getMessage(), 45, 45));

		// 距离
		viewHolder.distance.setText(item.getDistance());

		viewHolder.commond_count.setText(item.getComment_count() + "");
		viewHolder.commond_count.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The whole Diary is passed as an extra and request code DiaryList.DELETE is used;
				// the cast requires the adapter's context to be an Activity.
				Intent it = new Intent(myContext, DiaryDetail.class);
				it.putExtra("diary", item);
				((Activity) myContext).startActivityForResult(it,
						DiaryList.DELETE);
			}
		});

		viewHolder.cmenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The first menu entry reads "举报" (report) by default and "删除" (delete) when the
				// diary's user id matches Constants.myInfo.
				String black = "举报";
				if (item.getUser_id().equals(Constants.myInfo.getUser_id())) {
					black = "删除";
				}
				new AlertDialog.Builder(myContext)
						.setTitle("提示")
						.setItems(new String[] { black, "取消" },
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// Only index 0 acts. Index 1, "取消", matches no case, so
										// the dialog simply closes.
										switch (whichButton) {
										case 0:
											// Ownership is checked again at click time with the
											// same comparison that chose the label, so the action
											// matches what was shown.
											if (item.getUser_id().equals(
													Constants.myInfo
															.getUser_id())) {
												DeleteDiaryTask ddt = new DeleteDiaryTask();
												ddt.execute(item.getDiary_id());
											} else {
												// 举报日记
												new AlertDialog.Builder(
														myContext)
														.setTitle("举报该评论")
														.setItems(
																R.array.report_diary_array,
																new DialogInterface.OnClickListener() {
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		// The picked index selects the entry at the same
																		// index in the value array, so the display array and
																		// the value array must line up in order and length.
																		String items[] = myContext
																				.getResources()
																				.getStringArray(
																						R.array.report_dirary_value_array);
																		ReportDiaryTask rut = new ReportDiaryTask();
																		rut.setCtx(myContext);
																		rut.setmProgressDlg(mProgressDlg);
																		// The task receives "1", the diary id and the chosen
																		// value, and it shares the adapter's progress
																		// dialog.
																		rut.execute(
																				"1",
																				item.getDiary_id(),
																				items[which]);
																	}
																}).show();
											}
											break;
										}
									}
								}).show();
			}
		});

		// 发表的故事图片
		String pic = item.getPreview_url_local();
		// The picture is shown only when a local preview path exists; otherwise the view is set to
		// GONE so the row collapses.
		if (!Util.isNull(pic)) {
			viewHolder.pic.setVisibility(View.VISIBLE);
			Bitmap bm = Util.getLocalPic(pic, false, item.getPreview_url());
			if (bm == null) {
				viewHolder.pic.setBackgroundResource(R.drawable.friend_normal); // 系统默认头像
			} else {
				// The bitmap is scaled to 160 dp wide before display.
				bm = scale(bm, 160);
				viewHolder.pic.setBackgroundDrawable(new BitmapDrawable(bm));
			}
		} else {
			viewHolder.pic.setVisibility(View.GONE);
		}
		// The listener is attached even when the picture is hidden, and it opens the source image
		// using both its remote URL and its local path.
		viewHolder.pic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Util.showPicRemote(myContext, item.getSource_url(),
						item.getSource_url_local());
			}
		});
		return view;
	}

	private int selectedPosition = -1;

	public boolean isScrolling() {
		return scrolling;
	}

	public void setScrolling(boolean scrolling) {
		this.scrolling = scrolling;
	}

	public Context getMyContext() {
		return myContext;
	}

	public void setMyContext(Context myContext) {
		this.myContext = myContext;
	}

	/**
	 * 把图像按比例减少到指定大小
	 * 
	 * @param bitmap
	 * @param width
	 * @return
	 */
	private Bitmap scale(Bitmap bitmap, int width) {
		// Starts as the input bitmap, so any exception returns the original bitmap unscaled.
		Bitmap resizeBmp = bitmap;
		try {
			float density = myContext.getResources().getDisplayMetrics().density;
			// Converts the target dp to pixels and divides by the current width. For example, with
			// density 2 and width 160 the target is 320 px, so a 640×480 bitmap gets factor 0.5
			// and becomes 320×240. Applying one factor to both axes keeps the aspect ratio, and a
			// narrower source is enlarged.
			float scale = (width * density) / (float) bitmap.getWidth();
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resizeBmp;
	}

	/**
	 * 删除日记
	 * 
	 * 
	 */
	private class DeleteDiaryTask extends AsyncTask<String, Void, String> {
		/**
		 * Decided on the UI thread before any work starts. It also controls whether the dialog is
		 * shown and later dismissed, which keeps show and dismiss paired.
		 */
		boolean netcan;
		/**
		 * Stored in the background step so onPostExecute knows which entry to remove.
		 */
		String diaryid;

		@Override
		protected void onPreExecute() {
			netcan = Util.CheckNetwork(myContext);
			if (netcan)
				mProgressDlg.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {
			// The result is the sentinel "1" on success, otherwise a message to display.
			String err = "";
			if (!netcan) {// 判断网络是否可用
				err = "当前网络不可用,请设置";
			} else {
				diaryid = arg0[0];
				try {
					Hashtable ha = Info.getDirectData(
							NetConn.delete_diary(arg0[0]), myContext);
					String status = (String) ha.get("status");
					// A status of "1" means success. Otherwise the server's "error" text is used,
					// or a fallback message when that text is empty; any exception also yields the
					// fallback.
					if (!Util.isNull(status) && status.equals("1")) {
						err = "1";
					} else {
						err = Util.getUnNull(ha.get("error"));
						if (Util.isNull(err)) {
							err = "删除失败，请重试！";
						}
					}
				} catch (Exception e) {
					err = "删除失败，请重试！";
				}
			}
			return err;
		}

		@Override
		protected void onPostExecute(String result) {
			// On success the map entry for the stored diary id is removed, and
			// notifyDataSetChanged redraws the list without it.
			if (result.equals("1")) {
				Util.unConfirmMsg(myContext, "删除成功");
				list.remove(diaryid);
				notifyDataSetChanged();
			} else {
				Util.unConfirmMsg(myContext, result);
			}
			if (netcan)
				mProgressDlg.dismiss();
			super.onPostExecute(result);
		}
	}
}
