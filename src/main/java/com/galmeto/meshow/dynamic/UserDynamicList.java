/*
 * Lists a user's dynamics, fetched through HttpService.requestSendGift and shown by a
 * DynamicAdapter built over a shared data list. onCreate hides the list behind a progress bar and
 * loading text, clears the adapter and sends the first request. onMessage handles type 10006004:
 * it stores totalCount and forwards the data to handler as what 3, or shows an error with a
 * tap-to-retry span. A return from another screen with "refurbish" set raises needRefresh, and
 * onResume then clears the adapter and requests again with a count of pageIndex times PAGE_SIZE.
 */
package com.galmeto.meshow.dynamic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.meshow.R;
import com.galmeto.meshow.model.UserInfo;
import com.galmeto.meshow.task2.HttpService;
import com.galmeto.meshow.util.AppMessage;
import com.galmeto.meshow.util.MessageDispatcher;
import com.galmeto.meshow.util.MessageListener;

import java.util.ArrayList;
import java.util.List;

public class UserDynamicList extends Activity implements MessageListener {

	/**
	 * Raw list created in onCreate and handed to messageAdapter's constructor.
	 */
	private List dataList;

	UserInfo userInfo;
	/**
	 * An EmoticonParser that is passed to messageAdapter and released in onDestroy.
	 */
	private EmoticonParser dynamicAdapter;

	private String sessionKey;

	ListView messageList;
	DynamicAdapter messageAdapter;

	private ImageView backButton;
	private Button rightButton;
	private TextView titleText;

	// 加载进度组件
	ProgressBar progressBar;
	/**
	 * Shows the loading text first; showErrorInfo later replaces it with an error message and a
	 * retry link.
	 */
	TextView errorInfo;

	private static final int PAGE_SIZE = 20;
	// 是否需要刷新（从评论界面返回）
	boolean needRefresh;

	// 当前请求的页码
	int pageIndex;

	// 记录上一次查看评论时的选择位置
	int lastPosition;

	int totalCount;

	/**
	 * Passed as the second argument of both requestSendGift calls; no shown code changes it from
	 * 1.
	 */
	int pageSize = 1;

	@SuppressLint("HandlerLeak")
    private Handler handler = new UserDynamicListHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState);

		this.userInfo = (UserInfo) this.getIntent().getSerializableExtra("userinfo");

		setContentView(R.layout.kk_userdynameic);

		sessionKey = MessageDispatcher.getInstance().register(this);

		dynamicAdapter = new EmoticonParser(this);
		dataList = new ArrayList();

		backButton = (ImageView) findViewById(R.id.left_bt);
		titleText = (TextView) findViewById(R.id.kk_title_text);
		rightButton = (Button) findViewById(R.id.right_bt);
		messageList = (ListView) findViewById(R.id.messagelist);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		errorInfo = (TextView) findViewById(R.id.error_info);
		errorInfo.setText(R.string.kk_loading);

		messageAdapter = new DynamicAdapter(this, this, userInfo, dataList, R.layout.kk_message_board_item, dynamicAdapter,
				new int[] { R.id.messagedate, R.id.messagephoto, R.id.context, R.id.reply, R.id.dynamicyear});

		messageList.setAdapter(messageAdapter);
		// The starting page index is read from the adapter once, here.
		pageIndex = messageAdapter.getPageIndex();

		rightButton.setVisibility(View.INVISIBLE);
		titleText.setText(userInfo.getNickName() + getResources().getString(R.string.kk_dynamic_card));
		backButton.setImageResource(R.drawable.kk_name_back);
		backButton.setOnClickListener(new FinishClickListener(this));

		messageList.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		errorInfo.setVisibility(View.VISIBLE);
		// Empties the adapter before the request, the same sequence onResume repeats on refresh.
		messageAdapter.clearItems();
		HttpService.getInstance().requestSendGift(userInfo.getUserId(),pageSize,PAGE_SIZE);
	}
	@Override
	protected void onPause() {
		// Saved on every pause, so lastPosition holds the adapter's selection from the moment the
		// screen was left.
		lastPosition = messageAdapter.getSelectedPosition();
		super.onPause();
	}
	@Override
	protected void onResume() {
		if (needRefresh) {
			// 重新拉取动态列表数据
			messageList.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			errorInfo.setVisibility(View.VISIBLE);
			messageAdapter.clearItems();
			// The count argument grows with the page index: pageIndex 3 sends 3 * 20 = 60, where
			// onCreate sends a plain 20; pageIndex 0 would send 0.
			HttpService.getInstance().requestSendGift(userInfo.getUserId(),pageSize,(pageIndex) * PAGE_SIZE);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (sessionKey != null) {
			MessageDispatcher.getInstance().unregister(sessionKey);
			sessionKey = null;
		}
		if (dynamicAdapter != null) {
			dynamicAdapter.release();
			dynamicAdapter = null;
		}
		if (messageAdapter != null) {
			messageAdapter.recycle();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Only RESULT_OK with request code 5 is examined, and in that case data must be
			// non-null; the flag is raised only when "refurbish" is present and true.
			case 5:
				// 从评论界面返回
				if (data.hasExtra("refurbish") && data.getBooleanExtra("refurbish", false)) {
					needRefresh = true;
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Hides the spinner and shows the error text followed by the retry text, making the last three
	 * characters a LoadMoreSpan. LinkMovementMethod is what lets that span receive taps. For a
	 * combined text of 15 characters, the span covers offsets 12 to 15. The list stays hidden and
	 * errorInfo stays visible.
	 */
	private void showErrorInfo(int resId) {
		progressBar.setVisibility(View.GONE);
		String moreInfoString = getString(R.string.kk_please_retry);
		SpannableString spannableString = new SpannableString(getString(resId) + moreInfoString);
		// 末尾 3 个字符可点击重试
		spannableString.setSpan(new LoadMoreSpan(this), spannableString.length() - 3, spannableString.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		errorInfo.setText(spannableString);
		errorInfo.setMovementMethod(LinkMovementMethod.getInstance());
	}

    @Override
    public final void onMessage(AppMessage message) {
        switch (message.messageType) {
        case 10006004: {
            if (message.resultCode == 0) {
                // totalCount is stored here, before the data reaches the handler.
                totalCount = message.intParam;
                Message m = new Message();
                m.what = 3;// 获取列表成功
                m.obj = message.data;
                handler.sendMessage(m);
            } else if (message.resultCode == 103) {
                showErrorInfo(R.string.kk_dynamic_parse_filed);
            } else {
                showErrorInfo(R.string.kk_dynamic_getlist_filed);
            }
        }
            break;

        default:
            break;
        }
    }

}
