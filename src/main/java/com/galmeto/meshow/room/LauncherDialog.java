/*
 * Builds a centred loading dialog with an animated image and a status line, which a touch outside
 * does not close. The latest dialog is kept in a static field so the static setLoadingText can
 * update it without a reference. create() must run before setLoadingText, because setLoadingText
 * uses that field directly.
 */
package com.galmeto.meshow.room;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.meshow.R;

public final class LauncherDialog extends Dialog {
    /**
     * The dialog made by the last create(). Each call replaces it, and nothing here resets it to
     * null.
     */
    private static LauncherDialog current = null;

    private LauncherDialog(Context context, int theme) {
        super(context, theme);
    }

    public static LauncherDialog create(Context context) {
        current = new LauncherDialog(context, R.style.Theme_KKDialog);
        current.setCanceledOnTouchOutside(false);
        current.setContentView(R.layout.kk_room_launcher_dialog);
        WindowManager.LayoutParams layoutParams = current.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        return current;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // Animates the image of current, which is the last created dialog and not necessarily this
        // one. The animation is started on each focus change, once the window exists, rather than
        // at creation.
        if (current != null) {
            ImageView imageView = (ImageView) current
                    .findViewById(R.id.loadingImageView);
            AnimationDrawable animationDrawable = (AnimationDrawable) imageView
                    .getDrawable();
            animationDrawable.start();
        }

    }

    /**
     * Returns the same stored dialog so calls can be chained. A layout without the text view
     * leaves the text unchanged.
     */
    public static LauncherDialog setLoadingText(String loadingText) {
        TextView loadingStateTextView = (TextView) current.findViewById(R.id.tv_launcher_loading);
        if (loadingStateTextView != null) {
            loadingStateTextView.setText(loadingText);
        }
        return current;
    }
}
