/*
 * Opens the user's dynamic list screen from the name card, passing along the card info, or shows a
 * toast when there is nothing to list.
 */
package com.galmeto.meshow.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galmeto.meshow.R;
import com.galmeto.meshow.dynamic.UserDynamicList;
import com.galmeto.meshow.util.MeshowUtils;

/**
 *  个人动态的点击事件监听器
 */
final class DynamicListClickListener implements View.OnClickListener {

	private NameCard nameCard;
	
	DynamicListClickListener(NameCard nameCard) {
		this.nameCard = nameCard;
	}

	@Override
	public final void onClick(View v) {
		// The value from getNewsId is used as a count: zero or negative means no entries, so only
		// the toast appears.
		int dynamicCount = nameCard.cardInfo.getNewsId();
		if (dynamicCount > 0) {
			Intent intent = new Intent(nameCard, UserDynamicList.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("userinfo", nameCard.cardInfo);
			intent.putExtras(bundle);
			nameCard.startActivity(intent);
		} else {
			MeshowUtils.showToast(nameCard, R.string.kk_dynamic_notmore);
		}
	}
	
}
