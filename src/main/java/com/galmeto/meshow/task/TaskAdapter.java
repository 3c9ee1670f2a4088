/*
 * Builds task-list rows from activity.taskList.items, binding each TaskItem's name, url text and
 * state into a kk_task_list_item row whose child views are cached in a TaskViewHolder. The state
 * picks the row's controls. A to-do row gets a TaskClickListener on the whole row. A completed row
 * gets a TaskGetMoneyListener on its claim button. A claimed row gets neither. The adapter also
 * provides showSignInDialog, which TaskGetMoneyListener calls, and gives listeners the
 * TaskActivity whose token checks, login prompt and shared progress dialog they use.
 */
package com.galmeto.meshow.task;

import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.meshow.R;
import com.galmeto.meshow.model.TaskItem;
import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.util.DismissDialogListener;
import com.galmeto.meshow.util.PresentDialogData;

final class TaskAdapter extends BaseAdapter {
	/**
	 * Owning activity: the source of the task list and of the shared progress dialog, login helper
	 * and sign-in data.
	 */
	final TaskActivity activity;

	TaskAdapter(TaskActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// The count is read live from the activity's list on every call.
		return activity.taskList.items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the TaskItem. Callers must read
		// activity.taskList.items to get the item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, matching getItem.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TaskViewHolder holder = null;
		// A new row is inflated when there is no recycled view, and also whenever the activity's
		// own view tree holds no task_arrow view; only the else branch reuses a recycled row's
		// tag.
		if (null == convertView
				|| null == activity.findViewById(R.id.task_arrow)) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.kk_task_list_item, null);
			holder = new TaskViewHolder();
			holder.arrowImage = (ImageView) convertView
					.findViewById(R.id.task_arrow);
			holder.contextText = (TextView) convertView
					.findViewById(R.id.task_context);
			holder.goldText = (TextView) convertView
					.findViewById(R.id.task_gold);
			holder.completeText = (TextView) convertView
					.findViewById(R.id.task_complete);
			holder.getMoneyButton = (Button) convertView
					.findViewById(R.id.task_get_money);
			holder.lastText = (TextView) convertView
					.findViewById(R.id.last_view);
			convertView.setTag(holder);
		} else {
			holder = (TaskViewHolder) convertView.getTag();
		}

		// Elements are cast to TaskItem. A null entry skips all binding, so that row keeps
		// whatever it last showed.
		TaskItem node = (TaskItem) activity.taskList.items.get(position);
		if (node != null) {
			// Empty fields are set to "" rather than skipped so that a recycled row does not keep
			// the previous task's text.
			if (!TextUtils.isEmpty(node.name)) {
				holder.contextText.setText(node.name);
			} else {
				holder.contextText.setText("");
			}
			if (TextUtils.isEmpty(node.url)) {
				holder.goldText.setText("");
			} else {
				holder.goldText.setText(node.url);
			}
			// The footer shows only on the last row of a list longer than 5, e.g. with 6 items
			// only position 5 shows it; with 5 items none do.
			if (position == activity.taskList.items.size() - 1
					&& activity.taskList.items.size() > 5) {
				holder.lastText.setVisibility(View.VISIBLE);
			} else {
				holder.lastText.setVisibility(View.GONE);
			}
			// State 0 is to-do, 1 is complete but unclaimed, and 2 is claimed. Any other value
			// leaves the recycled row's views and listeners as they were.
			switch (node.state) {
			case 0:
				holder.arrowImage.setVisibility(View.VISIBLE);
				holder.completeText.setText(R.string.kk_task_todo);
				holder.completeText.setTextColor(activity
						.getApplicationContext().getResources()
						.getColor(R.color.kk_app_color_green));
				holder.getMoneyButton.setVisibility(View.GONE);
				holder.getMoneyButton
						.setBackgroundResource(R.drawable.kk_task_get_money_bt);
				// A new listener is built on each bind so that it captures this row's current
				// item.
				convertView.setOnClickListener(new TaskClickListener(this, node, position));
				break;
			case 1:
				// The row click is cleared because a recycled row may still carry a to-do
				// listener.
				convertView.setOnClickListener(null);
				holder.arrowImage.setVisibility(View.GONE);
				holder.completeText.setText(R.string.kk_task_complete);
				holder.completeText.setTextColor(activity
						.getApplicationContext().getResources()
						.getColor(R.color.kk_app_color_dark_gray));
				holder.getMoneyButton.setVisibility(View.VISIBLE);
				holder.getMoneyButton
						.setBackgroundResource(R.drawable.kk_task_get_money_bt);
				holder.getMoneyButton
						.setText(R.string.kk_task_get_money_register_btn_string);
				holder.getMoneyButton.setTextColor(activity
						.getApplicationContext().getResources()
						.getColor(R.color.kk_background_white));
				// The claim button acts on this row's item; it is hidden again if the row is
				// rebound as to-do.
				holder.getMoneyButton.setOnClickListener(new TaskGetMoneyListener(this, node));
				break;
			case 2:
				convertView.setOnClickListener(null);
				holder.arrowImage.setVisibility(View.GONE);
				holder.completeText.setText(R.string.kk_task_complete);
				holder.completeText.setTextColor(activity
						.getApplicationContext().getResources()
						.getColor(R.color.kk_app_color_dark_gray));
				holder.getMoneyButton.setVisibility(View.VISIBLE);
				holder.getMoneyButton.setTextColor(activity
						.getApplicationContext().getResources()
						.getColor(R.color.kk_app_color_dark_gray));
				// Claimed rows keep the button visible but inert, with the button's claimed
				// background and text.
				holder.getMoneyButton.setOnClickListener(null);
				holder.getMoneyButton
						.setBackgroundResource(R.drawable.kk_task_geted);
				holder.getMoneyButton.setText(R.string.kk_task_already_get_money);
				break;
			}
		}
		return convertView;
	}
	 /**
     * 签到查看奖励处理
     */
	protected final void showSignInDialog() {
		if (!TextUtils.isEmpty(UserSession.getInstance().getToken())) {
			PresentDialogData presentDialogData = new PresentDialogData(
					activity, activity.taskCount, activity.rewardMap);
			presentDialogData.dialog = new Dialog(
					presentDialogData.context, R.style.Theme_KKDialog);
			presentDialogData.dialog.setCanceledOnTouchOutside(false);
			LayoutInflater lin = LayoutInflater
					.from(presentDialogData.context);
			View view = lin.inflate(R.layout.kk_sign_in_dialog, null);
			TextView title = (TextView) view.findViewById(R.id.kk_title_text);
			View day1 = view.findViewById(R.id.day_one);
			TextView day1Money = (TextView) view
					.findViewById(R.id.day_one_money);
			TextView day1Text = (TextView) view.findViewById(R.id.day_one_text);
			View day2 = view.findViewById(R.id.day_two);
			TextView day2Money = (TextView) view
					.findViewById(R.id.day_two_money);
			TextView day2Text = (TextView) view.findViewById(R.id.day_two_text);
			View day3 = view.findViewById(R.id.day_three);
			TextView day3Money = (TextView) view
					.findViewById(R.id.day_three_money);
			TextView day3Text = (TextView) view
					.findViewById(R.id.day_three_text);
			// Unless extras has exactly 3 entries and type is positive, the method returns before
			// setting content or showing, so nothing appears.
			if (presentDialogData.extras == null
					|| (presentDialogData.extras != null && presentDialogData.extras
							.size() != 3) || presentDialogData.type <= 0) {
				return;
			}
			// Type is capped at 3, e.g. 5 becomes 3, so at most three days are highlighted. The
			// title still shows the capped count.
			presentDialogData.type = presentDialogData.type > 3 ? 3 : presentDialogData.type;
			title.setText(presentDialogData.context.getString(
					R.string.kk_task_login_series, presentDialogData.type));
			// The first "type" days get the red background and highlighted text; e.g. type 2 marks
			// day one and day two.
			switch (presentDialogData.type) {
			case 1:
				day1Text.setTextColor(Color.parseColor("#fffc00"));
				day1.setBackgroundResource(R.drawable.kk_sign_in_red);
				break;
			case 2:
				day1Text.setTextColor(Color.parseColor("#fffc00"));
				day1.setBackgroundResource(R.drawable.kk_sign_in_red);
				day2.setBackgroundResource(R.drawable.kk_sign_in_red);
				day2Text.setTextColor(Color.parseColor("#fffc00"));
				break;
			case 3:
				day1Text.setTextColor(Color.parseColor("#fffc00"));
				day1.setBackgroundResource(R.drawable.kk_sign_in_red);
				day2.setBackgroundResource(R.drawable.kk_sign_in_red);
				day2Text.setTextColor(Color.parseColor("#fffc00"));
				day3.setBackgroundResource(R.drawable.kk_sign_in_red);
				day3Text.setTextColor(Color.parseColor("#fffc00"));
				break;
			default:
				// 目前是三天一圈
				day1Text.setTextColor(Color.parseColor("#fffc00"));
				day1.setBackgroundResource(R.drawable.kk_sign_in_red);
				day2.setBackgroundResource(R.drawable.kk_sign_in_red);
				day2Text.setTextColor(Color.parseColor("#fffc00"));
				day3.setBackgroundResource(R.drawable.kk_sign_in_red);
				day3Text.setTextColor(Color.parseColor("#fffc00"));
				break;
			}

			// Reward amounts are read from extras at 1, 2 and 3 for days one to three.
			day1Money
					.setText(presentDialogData.context.getString(
							R.string.kk_task_sign_in_money,
							presentDialogData.extras.get(1)));
			day1Text.setText(presentDialogData.context.getString(
					R.string.kk_task_sign_in_days, 1));
			day2Money
					.setText(presentDialogData.context.getString(
							R.string.kk_task_sign_in_money,
							presentDialogData.extras.get(2)));
			day2Text.setText(presentDialogData.context.getString(
					R.string.kk_task_sign_in_days, 2));
			day3Money
					.setText(presentDialogData.context.getString(
							R.string.kk_task_sign_in_money,
							presentDialogData.extras.get(3)));
			day3Text.setText(presentDialogData.context.getString(
					R.string.kk_task_sign_in_days, 3));
			
			Button sureBtn = (Button) view.findViewById(R.id.sure_btn);
			// The confirm button's listener receives presentDialogData, which holds the dialog to
			// close.
			sureBtn.setOnClickListener(new DismissDialogListener(presentDialogData));
			
			presentDialogData.dialog.setContentView(view);
			presentDialogData.dialog.show();
		} else {
			activity.rootHelper.checkLogin();
		}
	}
}
