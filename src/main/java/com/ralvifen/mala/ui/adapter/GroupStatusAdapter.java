/*
 * Builds the rows of a group-notification list from ChatDetail items. Each row shows the sender's
 * head, the group's head, the content text, a shortened date and an action control chosen by the
 * item's content type. getView inflates a new row on every call and wires click listeners that
 * open user info, group info, chat or group-activity screens. For a pending join request, the
 * accept button runs AcceptToGroup. That task checks the network, shows the shared dialog, sends
 * the request in the background, marks the local talk_content row on success and swaps the button
 * for the row's text label.
 */
package com.ralvifen.mala.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvifen.mala.Info;
import com.ralvifen.mala.R;
import com.ralvifen.mala.db.DBUtils;
import com.ralvifen.mala.net.NetConn;
import com.ralvifen.mala.ui.common.ChatDetail;
import com.ralvifen.mala.ui.common.UserFriend;
import com.ralvifen.mala.ui.common.group.GroupActivityBeen;
import com.ralvifen.mala.ui.common.group.MyGroup;
import com.ralvifen.mala.ui.group.GroupActivity;
import com.ralvifen.mala.ui.group.MyGroupInfo;
import com.ralvifen.mala.utils.Constants;
import com.ralvifen.mala.utils.Util;

import java.util.ArrayList;
import java.util.Hashtable;

public class GroupStatusAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * setData only swaps this reference, so rows change only after notifyDataSetChanged is called
	 * on the adapter.
	 */
	ArrayList<ChatDetail> list = new ArrayList<ChatDetail>();
	/**
	 * One progress dialog is shared by every AcceptToGroup task; a task shows it before its
	 * request and dismisses it afterwards, only when its network check passed.
	 */
	Dialog mProgressDlg;
	int[] colors = new int[] { R.color.white, R.color.alter };
	private Context myContext;
	/**
	 * Holds the holder of the most recently built row and is overwritten on every getView call.
	 */
	ViewHolder vholder;

	public GroupStatusAdapter(Context context, ArrayList<ChatDetail> data,
			Dialog mProgressDlg) {
		myContext = context;
		mInflater = LayoutInflater.from(myContext);
		list = data;
		this.mProgressDlg = mProgressDlg;
	}

	@Override
	public int getCount() {

		return list.size();
	}

	public void setData(ArrayList<ChatDetail> data) {
		list = data;
	}

	/**
	 * Returns the position itself rather than the ChatDetail, so callers must index the list
	 * themselves.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated every time, so each row starts from the layout's default
		// visibilities and nothing carries over from an earlier item.
		View v = mInflater.inflate(R.layout.groupstatus_item, null);
		final ViewHolder holder = new ViewHolder();
		holder.grouphead = (ImageView) v.findViewById(R.id.grouphead);
		holder.date = (TextView) v.findViewById(R.id.date);
		holder.content = (TextView) v.findViewById(R.id.content);
		holder.operate = (Button) v.findViewById(R.id.operate);
		holder.operate_tx = (TextView) v.findViewById(R.id.operate_txt);
		holder.userhead = (ImageView) v.findViewById(R.id.userhead);

		v.setTag(holder);
		vholder = holder;
		v.setBackgroundResource(R.color.listfillcolor);

		final ChatDetail item = list.get(position);
		final UserFriend friend = item.getUf();
		// The user head is filled only for a friend with a user id. The local picture is decoded
		// with the remote URL passed along, and a null bitmap falls back to the default friend
		// picture.
		if (friend != null && !Util.isNull(friend.getUser_id())) {
			String head = friend.getPortrait_url_local();
			if (!Util.isNull(head)) {
				Bitmap bm = Util.getLocalPic(head, false,
						friend.getPortrait_url());
				if (bm == null) {
					holder.userhead
							.setBackgroundResource(R.drawable.friend_normal);
				} else {
					holder.userhead.setBackgroundDrawable(new BitmapDrawable(bm));
				}
			} else {
				holder.userhead.setBackgroundResource(R.drawable.friend_normal);
			}
			holder.userhead.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Util.toUserInfo(myContext, friend);
				}
			});
		} else {
			// Without a usable friend, the user head is removed from the layout entirely.
			holder.userhead.setVisibility(View.GONE);
		}

		final MyGroup group = item.getGroup();
		if (group != null && !Util.isNull(group.getId()))
		{
			String head = group.getHead_url_local();
			// Starts from the generic group picture and switches to one of three pictures when the
			// address type equals one of the three fixed strings; null or any other value keeps
			// the generic one.
			int defpic = R.drawable.hy_qz;
			String addr = group.getAddress_type();
			if (!Util.isNull(addr) && addr.equals("小区"))
				defpic = R.drawable.qz_xq;
			else if (!Util.isNull(addr) && addr.equals("学校"))
				defpic = R.drawable.qz_xx;
			else if (!Util.isNull(addr) && addr.equals("写字楼"))
				defpic = R.drawable.qz_syl;

			if (!Util.isNull(head)) {
				Bitmap bm = Util.getLocalPic(head, false, group.getHead_url());
				if (bm == null) {
					holder.grouphead.setBackgroundResource(defpic);
				} else {
					holder.grouphead.setBackgroundDrawable(new BitmapDrawable(bm));
				}
			} else {
				holder.grouphead.setBackgroundResource(defpic);
			}
			holder.grouphead.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(myContext, MyGroupInfo.class);
					intent.putExtra("mygroup", group);
					myContext.startActivity(intent);
				}
			});
		}

		// The content type decides what the action area shows and does.
		switch (item.getCont_type()) {
		case 1:// 请求加入多人聊天
		{
			// A direct value of 0 shows the accept button; any other value shows the text label
			// instead.
			if (item.getDirect() == 0) {
				holder.operate.setVisibility(View.VISIBLE);
				holder.operate_tx.setVisibility(View.GONE);
				holder.operate.setText("同意");

				final ChatDetail tc = item;
				holder.operate.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Arguments are passed as group id, user id and content id, the order
						// doInBackground reads them as params[0..2]; the item's group and friend
						// must be non-null here.
						new AcceptToGroup(holder).execute(tc.getGroup().getId(), tc
								.getUf().getUser_id(), tc.getContent_id());
					}
				});
			} else {
				holder.operate.setVisibility(View.GONE);
				holder.operate_tx.setVisibility(View.VISIBLE);
			}
		}
			break;
		case 2:// 加入到群
		{
			holder.operate.setVisibility(View.VISIBLE);
			holder.operate_tx.setVisibility(View.GONE);
			holder.userhead.setVisibility(View.GONE);
			holder.operate.setText("开始聊天");
			final ChatDetail tc = item;
			holder.operate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Util.toChat(myContext, null, false, tc.getGroup());
				}
			});
		}
			break;
		case 6:
		case 7:
		case 8: {
			holder.operate.setVisibility(View.VISIBLE);
			holder.operate_tx.setVisibility(View.GONE);
			holder.userhead.setVisibility(View.GONE);
			holder.operate.setText("查看活动");

			final ChatDetail tc2 = item;
			holder.operate.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Checks run in order: a group status of 4 only shows a message; otherwise
					// membership decides, and for members the presence of an activity id picks the
					// screen.
					if (tc2.getGroup().getGroupstatus() == 4)// 解散
					{
						Util.unConfirmMsg(myContext, "该圈子已解散！");
					} else if (tc2.getGroup().getJoin() == 1)// 加入了圈子
					{
						if (Util.isNull(tc2.getGroup().getAid()))// 没有活动，直接到圈子
						{
							Intent intent = new Intent(myContext,
									MyGroupInfo.class);
							intent.putExtra("mygroup", tc2.getGroup());
							myContext.startActivity(intent);
						} else// 有活动，直接到活动
						{
							Intent ita = new Intent(myContext,
									GroupActivity.class);
							// The bean carries only the activity id and an empty member list, sent
							// together with the group.
							GroupActivityBeen groupa = new GroupActivityBeen();
							groupa.setId(tc2.getGroup().getAid());
							groupa.setMembers(new ArrayList<>());
							ita.putExtra("mygroup", tc2.getGroup());
							ita.putExtra("groupa", groupa);// 这里直接跳,但没groupa数据
							myContext.startActivity(ita);
						}
					} else {
						Intent intent = new Intent(myContext, MyGroupInfo.class);
						intent.putExtra("mygroup", tc2.getGroup());
						myContext.startActivity(intent);
					}
				}
			});
		}
			break;
		// Types 3, 4 and 9 to 12 hide the button, the label and the user head; type 5 keeps the
		// user head, and any unlisted type hides only the button.
		case 3:
		case 4:
		case 9:
		case 10:
		case 11:
		case 12:
			holder.operate.setVisibility(View.GONE);
			holder.operate_tx.setVisibility(View.GONE);
			holder.userhead.setVisibility(View.GONE);
			break;
		case 5:
			holder.operate.setVisibility(View.GONE);
			holder.operate_tx.setVisibility(View.GONE);
			break;
		default:
			holder.operate.setVisibility(View.GONE);
			break;
		}

		holder.content.setText(item.getContent());
		String date = item.getCont_date();
		// A date of exactly 10 characters is cut to its last four (substring(6) keeps indexes 6 to
		// 9); any other length, or null, is shown unchanged.
		if (!Util.isNull(date) && date.length() == 10) {
			date = date.substring(6);
		}
		holder.date.setText(date);

		return v;

	}

	private class ViewHolder {
		ImageView grouphead, userhead;
		TextView date;
		TextView content;
		Button operate;
		TextView operate_tx;
	}

	/**
	 * Runs one accept request: the network check and dialog on the UI thread, the server call and
	 * database update in the background, then the result message and row update.
	 */
	private class AcceptToGroup extends AsyncTask<String, Void, String> {
		boolean netcan;
		// row whose buttons are switched once the request succeeds
		ViewHolder target;

		AcceptToGroup(ViewHolder target) {
			this.target = target;
		}

		@Override
		protected void onPreExecute() {
			// The check result is kept in netcan so that doInBackground can skip the request and
			// onPostExecute dismisses the dialog only when it was shown.
			netcan = Util.CheckNetwork(myContext);
			if (netcan)
				mProgressDlg.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String err;
			if (!netcan) {
				err = "当前网络不可用,请设置";
			} else {
				// Only a parsed status of 1 counts as success and yields the "1" sentinel that
				// onPostExecute compares against.
				String xml = NetConn.checkadd2group(params[0], params[1]);
				Hashtable ha = Info.getDirectData(xml, myContext);
				int st = Util.toInt(ha.get("status"));
				if (st == 1) {
					err = "1";
					// escape quotes so the id cannot break out of the literal
					String contId = params[2] == null ? null : params[2]
							.replace("'", "''");
					// Marks the notification's stored row with direction 1 in the local
					// talk_content table.
					String sql = "update talk_content set direction=1 where cont_id="
							+ "'" + contId + "'";
					DBUtils.operateSql(sql, myContext, true);
				} else {
					// Failure text comes from the response's error entry, falling back to
					// Constants.NETERROR when it is empty.
					err = Util.getUnNull(ha.get("error"));
					if (Util.isNull(err)) {
						err = Constants.NETERROR;
					}
				}
			}
			return err;
		}

		@Override
		protected void onPostExecute(String result) {
			// Any result other than "1" is shown as the message text, and the row keeps its accept
			// button.
			if (result.equals("1")) {
				Util.unConfirmMsg(myContext, "成功");
				target.operate.setVisibility(View.GONE);
				target.operate_tx.setVisibility(View.VISIBLE);
			} else {
				Util.unConfirmMsg(myContext, result);
			}
			if (netcan)
				mProgressDlg.dismiss();
			super.onPostExecute(result);
		}

	}
}
