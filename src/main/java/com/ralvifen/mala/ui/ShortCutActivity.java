/*
 * Asks in a small dialog-styled screen whether to add a desktop shortcut. Cancel only closes the
 * screen; confirm closes it and then calls Util.addShortcut with this activity. Util.getWH runs
 * before Common.WIDTH is read to size the button row and the two buttons.
 */
package com.ralvifen.mala.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.ralvifen.mala.R;
import com.ralvifen.mala.utils.Common;
import com.ralvifen.mala.utils.Util;

public class ShortCutActivity extends BaseActivity {
    Button cancel;
    Button confirm;
    TextView tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Util.getWH(ShortCutActivity.this);

        // Window features must be requested before setContentView, or the platform throws; the
        // left icon drawable can only be set after the content view exists.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        this.setContentView(R.layout.dialog_activity_confirm2cancel);
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                R.drawable.sys);

        cancel = (Button) findViewById(R.id.cancel);
        cancel.setText("取消");
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShortCutActivity.this.finish();

            }
        });

        confirm = (Button) findViewById(R.id.conf);
        confirm.setText("确认");
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShortCutActivity.this.finish();
                // finish() only schedules the close, so the activity is still a usable context for
                // the shortcut call that follows.
                Util.addShortcut(ShortCutActivity.this);
            }
        });

        LinearLayout foot = (LinearLayout) findViewById(R.id.btll);
        // The footer is the screen width less 30 and each button gets half of the width less 40;
        // for a width of 480 the footer is 450 and each button 220.
        LayoutParams btlp = new LayoutParams(Common.WIDTH - 30,
                LayoutParams.WRAP_CONTENT);
        foot.setLayoutParams(btlp);

        cancel.setWidth((Common.WIDTH - 40) / 2);
        confirm.setWidth((Common.WIDTH - 40) / 2);

        tv = (TextView) findViewById(R.id.note_show);
        tv.setText("是否确认添加桌面快捷方式?");

    }
}
