/*
 * Toggles the panel's private-chat flag and the matching checkbox image. Clicks are ignored while
 * the chat bar animates.
 */
package com.galmeto.meshow.room;

import android.view.View;
import android.widget.ImageView;

import com.galmeto.meshow.R;

final class PrivateCheckClickListener implements View.OnClickListener {
    private ChatInputPanel panel;

    PrivateCheckClickListener(ChatInputPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        if (!panel.room.isChatBarAnimating()) {
            // The checkbox is looked up inside the clicked view, so this listener must sit on the
            // checkbox or one of its ancestors.
            ImageView private_checkbox = (ImageView) v
                    .findViewById(R.id.private_checkbox);
            if (panel.privateChecked) {
                panel.privateChecked = !panel.privateChecked;
                private_checkbox.setImageResource(R.drawable.kk_uncheck_img);
            } else {
                // Switching private on is refused when the chat member has userId -1. Switching it
                // off has no such check.
                if (panel.room.getChatMember() != null
                        && panel.room.getChatMember().userId == -1) {
                    return;
                }
                private_checkbox.setImageResource(R.drawable.kk_check_img);
                panel.privateChecked = !panel.privateChecked;
            }
        }
    }
}
