package com.galmeto.meshow.room.poplayout;

/**
 * A row of MemberListPopLayout was picked.
 */
public interface OnMemberSelectListener {
	void onMemberSelected(int index);
}
