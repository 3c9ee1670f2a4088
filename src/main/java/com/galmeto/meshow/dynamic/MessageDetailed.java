/*
 * Shows the comments on one user's dynamic and lets the viewer post a new one. onCreate reads the
 * UserInfo extra, registers with MessageDispatcher, wires the input, emoticon and list listeners,
 * and requests comments for the item's newsId. Replies come back through onMessage: successes go
 * to resultHandler as what 2 (comment posted) or what 3 (list fetched), and failures become
 * toasts. Back returns the refreshNeeded flag as the "refurbish" extra, and onDestroy unregisters
 * and releases the comment adapter.
 */
package com.galmeto.meshow.dynamic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.meshow.R;
import com.galmeto.meshow.model.UserInfo;
import com.galmeto.meshow.room.EmoSelectListener;
import com.galmeto.meshow.room.RoomEmoView;
import com.galmeto.meshow.task2.HttpService;
import com.galmeto.meshow.util.AppMessage;
import com.galmeto.meshow.util.MeshowUtils;
import com.galmeto.meshow.util.MessageDispatcher;
import com.galmeto.meshow.util.MessageListener;

public class MessageDetailed extends Activity implements MessageListener {
    /**
     * The caller must pass a UserInfo under "userinfo"; onCreate dereferences it for the title and
     * the newsId without a check.
     */
    UserInfo userInfo;
    /**
     * Kept so the Back handler can add the "refurbish" extra to the same intent and return it as
     * the result.
     */
    Intent intent;
    private DisplayMetrics displayMetrics;

    RoomEmoView emoView;
    EmoticonParser listAdapter;

    private String cacheKey;
    EditText inputText;
    Button publishButton;
    private ImageView expressionButton;
    TextView toastText;

    private ListView commentList;
    DynamicCommentAdapter commentAdapter;
    private ImageView backButton;
    private TextView titleText;
    private Button rightButton;
    static boolean initialized = false;

    /**
     * Set true only after a comment posts successfully; UserDynamicList reads it back as
     * "refurbish" under request code 5 to raise its own needRefresh.
     */
    boolean refreshNeeded = false;
    private static final String TAG = MessageDetailed.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_message_detailed);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        intent = getIntent();
        userInfo = (UserInfo) intent.getSerializableExtra("userinfo");
        // The key returned here is the only handle for unregistering, which onDestroy does.
        cacheKey = MessageDispatcher.getInstance().register(this);

        backButton = (ImageView) findViewById(R.id.left_bt);
        titleText = (TextView) findViewById(R.id.kk_title_text);
        rightButton = (Button) findViewById(R.id.right_bt);

        inputText = (EditText) findViewById(R.id.inputText);
        expressionButton = (ImageView) findViewById(R.id.expression);
        publishButton = (Button) findViewById(R.id.publication);
        commentList = (ListView) findViewById(R.id.commentlist);

        emoView = (RoomEmoView) findViewById(R.id.roomemo);
        toastText = (TextView) findViewById(R.id.toastitem);
        listAdapter = new EmoticonParser(this);

        emoView.setEmoClickListener(emoClickListener);
        rightButton.setVisibility(View.INVISIBLE);
        titleText.setText(userInfo.getNickName() + getResources().getString(R.string.kk_dynamic_card));
        backButton.setImageResource(R.drawable.kk_name_back);
        backButton.setOnClickListener(new BackClickListener(this));
        publishButton.setOnClickListener(new SendCommentListener(this));
        expressionButton.setOnClickListener(new EmoToggleListener(this));
        inputText.setOnTouchListener(new PanelTouchListener(this));
        commentList.setOnTouchListener(new CommentTouchListener(this));

        commentAdapter = new DynamicCommentAdapter(this, userInfo, inputText, publishButton);
        commentList.setAdapter(commentAdapter);
        // 请求评论数据
        HttpService.getInstance().requestComments(userInfo.getNewsId(), 0, "20");
    }

    /**
     * Declared below onCreate, but as a field initializer it is set when the activity is
     * constructed, so it is already non-null when onCreate hands it to emoView.
     */
    private EmoSelectListener emoClickListener = new EmoticonSelectedListener(this);

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back press (repeat count 0) sets the result and finishes; the event still
        // goes on to super.onKeyDown afterwards.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            intent.putExtra("refurbish", refreshNeeded);
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only if registration produced a key, then clears the key.
        if (cacheKey != null) {
            MessageDispatcher.getInstance().unregister(cacheKey);
        }
        cacheKey = null;
        if (commentAdapter != null) {
            commentAdapter.release();
            commentAdapter = null;
        }
    }

    /**
     * onMessage forwards successful results here instead of updating the comment list itself; what
     * 2 carries the posted comment's data, and what 3 carries the fetched list with intParam in
     * arg1.
     */
    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new MessageDetailedHandler(this);

    @Override
    public final void onMessage(AppMessage message) {

        switch (message.messageType) {
        case 10006005:// 评论动态
        {
            // The toast item is hidden whatever the result.
            toastText.setVisibility(View.GONE);
            if (message.resultCode == 0) {
                // Marks the list screen for reload, then resets the input row to its empty state
                // and hides the keyboard.
                refreshNeeded = true;
                MeshowUtils.showToast(this, R.string.kk_dynamic_comment_sucess);
                inputText.setText("");
                inputText.setHint("");
                publishButton.setText(R.string.kk_dynamic_comment_bt);

                MeshowUtils.hideKeyboard(this, inputText);

                Message m = resultHandler.obtainMessage();
                m.what = 2;// 评论成功
                m.obj = message.data;
                resultHandler.sendMessage(m);
            } else {
                // On failure the typed text is kept so the user can send again; only the hint is
                // cleared.
                MeshowUtils.showToast(this, R.string.kk_dynamic_comment_filed);
                inputText.setHint("");
            }
        }
            break;

        case 10006007: {
            if (message.resultCode == 0) {
                Message m = resultHandler.obtainMessage();
                m.what = 3;// 获取评论列表成功
                m.obj = message.data;
                m.arg1 = message.intParam;
                resultHandler.sendMessage(m);
            } else if (message.resultCode == 103) {
                MeshowUtils.showToast(this, R.string.kk_dynamic_parse_filed);
            } else {
                MeshowUtils.showToast(this, R.string.kk_dynamic_getlist_filed);
            }
        }

            break;

        default:
            break;
        }

    }
}
