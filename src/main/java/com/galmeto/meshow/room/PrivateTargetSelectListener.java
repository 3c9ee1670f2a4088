/*
 * Applies a choice from the chat-target pop-up. Index 0 means send to all, and every other index
 * points one past its entry in the member list. The choice is written into the shared RoomMember
 * passed in and into the target label, and then the pop-up is dismissed.
 */
package com.galmeto.meshow.room;

import android.widget.ImageView;

import com.galmeto.meshow.R;
import com.galmeto.meshow.room.poplayout.OnMemberSelectListener;
import com.galmeto.meshow.room.webkit.RoomMember;

import java.util.ArrayList;

final class PrivateTargetSelectListener implements OnMemberSelectListener {
    private ChatToClickListener parent;
    private ArrayList memberList;
    private RoomMember selectedMember;

    PrivateTargetSelectListener(ChatToClickListener chatToClickListener, ArrayList memberList, RoomMember selectedMember) {
        this.parent = chatToClickListener;
        this.memberList = memberList;
        this.selectedMember = selectedMember;
    }

    @Override
    public final void onMemberSelected(int selectedIndex) {
        // Valid indices run from 0 to size inclusive, because index 0 is the extra send-to-all
        // entry. Any other index is ignored and the pop-up stays open.
        if ((selectedIndex >= 0) && (selectedIndex <= this.memberList.size())) {
            if (selectedIndex == 0) {
                // -1 matches the send-to-all tag the panel uses. Choosing everyone also clears
                // private mode and its checkbox image.
                this.selectedMember.userId = -1;
                this.selectedMember.userName = this.parent.chatPanel.room.getString(R.string.kk_send_to_all);
                this.parent.chatPanel.chatToText.setText(this.selectedMember.userName);
                if (this.parent.chatPanel.privateChecked) {
                    this.parent.chatPanel.privateChecked = false;
                    ((ImageView) this.parent.chatPanel.room.findViewById(R.id.private_checkbox)).setImageResource(R.drawable.kk_uncheck_img);
                }
            } else {
                // Index i maps to member i-1, e.g. index 2 is the second member. Private mode is
                // left unchanged.
                RoomMember member = (RoomMember) this.memberList.get(selectedIndex - 1);
                this.parent.chatPanel.chatToText.setText(member.userName);
                this.selectedMember.userId = member.userId;
                this.selectedMember.userName = member.userName;
            }
            this.parent.chatPanel.room.getPopLayout().dismiss();
        }
    }
}
