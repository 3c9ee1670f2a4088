/*
 * Shows a grid of emoticons. The adapter and item click listener are created on the first show
 * call and reused afterwards. show sends message 1 to its handler after 200 ms, while hide sets
 * the view to GONE at once. release clears the listener and pending messages 0 and 1, recycles the
 * adapter and detaches it.
 */
package com.galmeto.meshow.room;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class RoomEmoView extends GridView {
    EmoSelectListener emoClickListener;
    EmoAdapter adapter;
    private Context context;
    private Handler handler;

    public RoomEmoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        handler = new EmoHandler(this);
    }

    public void setEmoClickListener(EmoSelectListener l) {
        emoClickListener = l;
    }

    public final void show() {
        // The adapter is created only once. release detaches it but keeps the field, so a later
        // show does not attach it again.
        if (adapter == null) {
            adapter = new EmoAdapter(this, context);
            setAdapter(adapter);
            setOnItemClickListener(new EmoItemClickListener(this));
        }
        // The 200 ms delay lets a pending hide or layout change settle before message 1 is
        // handled.
        Message msg = handler.obtainMessage(1);
        handler.sendMessageDelayed(msg, 200L);
    }

    public final void hide() {
        setVisibility(View.GONE);
    }

    public final void release() {
        emoClickListener = null;
        handler.removeMessages(0);
        handler.removeMessages(1);
        if (adapter != null)
            adapter.recycle();
        setAdapter(null);
    }
}
