/*
 * Renders one text chat row: an optional coloured @name prefix, the text with emoticons turned
 * into image spans, a time header and a last-message marker. bind rebuilds the whole text on every
 * call, so a reused row never keeps the previous message's content.
 */
package com.galmeto.meshow.room.mode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.R;
import com.galmeto.meshow.room.EmoticonParser;

public class MsgTxtView implements MessageView {
    private static final String TAG = MsgTxtView.class.getSimpleName();

    private View rootView;
    private ImageView imageView;
    private Context context;
    private TextView textView;
    private TextView lastView;//最后一条消息的标记
    private EmoticonParser spanFactory;
    private TextView timeView;
    private static final int highlightColor = Color.parseColor("#FF6BB0");

    MsgTxtView(Context context, Bitmap placeholder, EmoticonParser spanFactory) {
        this.context = context;
        this.spanFactory = spanFactory;

        this.rootView = LayoutInflater.from(context).inflate(R.layout.kk_room_mode_msgtxt, null);
        this.imageView = (ImageView) this.rootView.findViewById(R.id.img);
        this.imageView.setImageBitmap(placeholder);

        this.textView = (TextView) this.rootView.findViewById(R.id.txt);
        this.textView.setGravity(Gravity.CENTER_VERTICAL);
        this.lastView = (TextView) this.rootView.findViewById(R.id.last_view);
        this.timeView = (TextView) this.rootView.findViewById(R.id.time_tag);
    }

    @Override
    public final void bind(ChatMessage message, long lastMessageTime) {
        String name;
        if (!(message instanceof MsgTxtData)) {
            return;
        }

        MsgTxtData txtData = (MsgTxtData) message;
        name = txtData.getName();
        if (!TextUtils.isEmpty(name)) {
            // Example: name Ann gives "@Ann  ", and the span runs from 0 up to 4, covering "@Ann".
            // The two trailing spaces stay uncoloured before the message text is appended.
            SpannableString highlightName = new SpannableString("@" + name + "  ");
            highlightName.setSpan(new ForegroundColorSpan(highlightColor), 0, name.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is installed only when a name is present, and it stays on the
            // TextView for later binds.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(highlightName);
        } else {
            // Clearing first matters because the message text below is appended, not set.
            textView.setText("");
        }

        String str = txtData.getText();
        if (!TextUtils.isEmpty(str)) {
            // Emoticon images are 36 density-scaled units high; at density 2 that is 72 pixels.
            int spanHeight = (int) (36 * AppConfig.density);
            textView.append(spanFactory.buildEditSpannable(spanHeight, str));
        }

        if (txtData.isShowTime()) {
            timeView.setVisibility(View.VISIBLE);
            timeView.setText(RoomMessageUtils.formatMessageTime(context, txtData.getTime()));
        } else {
            timeView.setVisibility(View.GONE);
        }
        // A negative lastMessageTime disables the marker; otherwise it shows only on the row whose
        // time equals it.
        if (lastMessageTime >= 0 && lastMessageTime == txtData.getTime()) {
            lastView.setVisibility(View.VISIBLE);
        } else {
            lastView.setVisibility(View.GONE);
        }
    }

    @Override
    public final View getView() {
        return rootView;
    }

    @Override
    public final void setBitmap(Bitmap imgBitmap) {
        if (imgBitmap != null && !imgBitmap.isRecycled()) {
            imageView.setImageBitmap(imgBitmap);
        }
    }
}
