/*
 * A tappable badge for the weekly-star gift notice. setGiftInfo stores the receiver's name and
 * gifts, then posts a show or switch message to a WeeklyGiftHandler. A tap opens a top-anchored
 * dialog that congratulates the receiver, with the name coloured, and lists each gift as a 30 dp
 * thumbnail loaded in the background. One shared dismiss listener closes the dialog from any
 * tapped part. clearGifts drops queued messages and the stored gifts.
 */
package com.galmeto.meshow.room;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.R;
import com.galmeto.meshow.room.gift.Gift;

import java.util.ArrayList;

public class WeeklyGiftStartView extends ImageView implements View.OnClickListener {

    final static String TAG = WeeklyGiftStartView.class.getSimpleName();
    Context context;
    private Handler handler;
    private String receiverName = null;
    private ArrayList gifts;


    public WeeklyGiftStartView(Context context) {
        super(context);
        // init() does not use context, so the two constructors can set it before or after init().
        init();
        this.context = context;
    }

    public WeeklyGiftStartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        handler = new WeeklyGiftHandler(this);
        gifts = new ArrayList<>();
        this.setClickable(true);
        this.setOnClickListener(this);
    }

    //显示周星龙冠速递
    public void setGiftInfo(String nickName, ArrayList giftList) {
        // A null or empty list posts only the switch message and leaves the stored name and gifts
        // unchanged.
        if (giftList == null || giftList.size() == 0) {
            Message msg = handler.obtainMessage(HANDLER_SWITCHWEEKLYGIFTSTARVIEW);
            handler.sendMessage(msg);
            return;
        }
        receiverName = nickName == null ? "" : nickName;
        if (giftList != null)
            gifts.addAll(giftList);
        Message msg = handler.obtainMessage(HANDLER_SHOWWEEKLYGIFTSTARVIEW);
        handler.sendMessage(msg);
    }

    public final void clearGifts() {
        // Removing queued messages keeps an earlier pending show or switch from running after the
        // gifts are cleared.
        handler.removeMessages(HANDLER_SWITCHWEEKLYGIFTSTARVIEW);
        handler.removeMessages(HANDLER_SHOWWEEKLYGIFTSTARVIEW);
        gifts.clear();
    }

    private final static int HANDLER_SHOWWEEKLYGIFTSTARVIEW = 0x01;
    static final int HANDLER_SWITCHWEEKLYGIFTSTARVIEW = 0x02;

    @Override
    public void onClick(View v) {

        Dialog dialog = new Dialog(context, R.style.Theme_KKGiftStarDialog);
        dialog.getWindow().setGravity(Gravity.TOP);
        dialog.setCanceledOnTouchOutside(true);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogLayout = inflater.inflate(R.layout.kk_room_gift_star_dialog_view, null);
        dialogLayout.setClickable(true);

        DialogDismissClickListener dialogDismissClickListener = new DialogDismissClickListener(this, dialog);

        TextView contr_txt = (TextView) dialogLayout.findViewById(R.id.contr_txt);
        int length = receiverName.length();
        // The span is placed from index 2 for the name's length, so the format string must put the
        // name right after two leading characters. For example, the name "Ann" colours indices 2
        // to 5.
        String constr = context.getString(R.string.kk_constration_to_giftstar, receiverName);
        SpannableString spn = new SpannableString(constr);
        int startLength = 2;
        spn.setSpan(new ForegroundColorSpan(Color.parseColor("#FCE205")), startLength, startLength + length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod lets the text view receive taps on its spans, and the view also gets
        // the dismiss listener.
        contr_txt.setMovementMethod(LinkMovementMethod.getInstance());
        contr_txt.setText(spn);
        contr_txt.setClickable(true);
        contr_txt.setOnClickListener(dialogDismissClickListener);

        LinearLayout giftLayout = (LinearLayout) dialogLayout
                .findViewById(R.id.gift_layout);


        // The list is raw, so it must hold only Gift objects, or this cast fails while iterating.
        for (Gift gift : (ArrayList<Gift>) gifts) {

            ImageView giftImageView = new ImageView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Thumbnail side in pixels, for example 60 at density 2.0.
            int gift_img_width = (int) (AppConfig.density * 30f);
            lp.width = gift_img_width;
            lp.height = gift_img_width;
            giftImageView.setLayoutParams(lp);
            giftLayout.addView(giftImageView);

            giftImageView.setClickable(true);
            giftImageView.setOnClickListener(dialogDismissClickListener);
            // The default gift image stays when the thumbnail URL is empty, or until the
            // background task replaces it.
            giftImageView.setImageDrawable(getResources().getDrawable(R.drawable.kk_gift_default));
            String url = gift.getChatThumbUrl();
            if (!TextUtils.isEmpty(url)) {
                BitmapLoadTask chatWaraUGiftTask = new BitmapLoadTask(this, giftImageView);
                chatWaraUGiftTask.execute(new String[]{url});
            }
        }
        // A tap anywhere on the layout also dismisses the dialog.
        dialogLayout.setOnClickListener(dialogDismissClickListener);
        dialog.setContentView(dialogLayout);
        dialog.show();
    }
}
