/*
 * Opens a pop-up list for choosing the chat target. First the panels and the keyboard are closed.
 * Then a names array is built with the send-to-all label at index 0, followed by each room member
 * in list order, and the pop-up is placed near the bottom right. PrivateTargetSelectListener
 * receives the same member list and the room's chat member so it can write the choice back.
 */
package com.galmeto.meshow.room;

import android.view.View;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.R;
import com.galmeto.meshow.room.poplayout.MemberListPopLayout;
import com.galmeto.meshow.room.webkit.RoomMember;

import java.util.ArrayList;

final class ChatToClickListener implements View.OnClickListener {
    final ChatInputPanel chatPanel;

    ChatToClickListener(ChatInputPanel chatInputPanel) {
        this.chatPanel = chatInputPanel;
    }

    @Override
    public final void onClick(View view) {
        if (!this.chatPanel.room.isChatBarAnimating()) {
            this.chatPanel.hideMorePanel();
            this.chatPanel.hideEmoPanel();
            this.chatPanel.hideKeyboard();
            ArrayList memberList = this.chatPanel.room.getMemberList();

            RoomMember targetMember = this.chatPanel.room.getChatMember();
            // One extra slot for send-to-all, so member i-1 lands at index i. For example, 3
            // members give 4 names.
            int len = memberList.size() + 1;

            String[] memberNames = new String[len];

            memberNames[0] = this.chatPanel.room.getString(R.string.kk_send_to_all);
            new StringBuilder("send edit click->size=").append(len).toString();

            for (int i = 1; i < len; i++) {
                RoomMember member = (RoomMember) memberList.get(i - 1);
                memberNames[i] = member.userName;
            }
            MemberListPopLayout popLayout = new MemberListPopLayout(this.chatPanel.room, memberNames);

            // The pop-up moves up 30 dp per member above a 124 dp bottom margin. With density 2,
            // screen height 1280 and 3 members: 1280 - 248 - 180 = 852.
            popLayout.setPositionY(AppConfig.screenHeight - (int) (124.0F * AppConfig.density) - (int) (30.0F * AppConfig.density * memberList.size()));
            // The pop-up's left edge sits 189 dp from the right edge of the screen.
            popLayout.setPositionX((int) (AppConfig.screenWidth - 189.0F * AppConfig.density));
            popLayout.setOnMemberSelectListener(new PrivateTargetSelectListener(this, memberList, targetMember));
            this.chatPanel.room.getPopLayout().setContent(popLayout);
            this.chatPanel.room.getPopLayout().show();
        }
    }
}
