package com.galmeto.meshow.main;

import android.view.View;
import android.view.View.OnClickListener;

import com.galmeto.meshow.R;
import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.model.CardItem;
import com.galmeto.meshow.task2.HttpService;

/**
 * Click handler for card list items. It acts only while the adapter's userId is the session's
 * user, so a tap on another user's cards does nothing.
 */
final class DefaultCardClickListener implements OnClickListener {
    
    private PropsAdapter host;
    
    DefaultCardClickListener(PropsAdapter adapter) {
        host = adapter;
    }

    @Override
    public final void onClick(View v) {
        if (host.userId == UserSession.getInstance().getUserId()) {
            CardItem cardItem = (CardItem) v.getTag();
            // Only cards with a nonzero id and type 2 react. A positive carId wins over luckId, so
            // at most one request is sent per tap.
            if (cardItem.id != 0 && cardItem.type == 2) {
                if (cardItem.carId > 0) {// 设为默认座驾
                    host.progressDialog.setMessage(host.context.getString(R.string.kk_name_card_set_default_car));
                    host.progressDialog.show();
                    HttpService.getInstance().requestRoomLevel(cardItem.carId);
                } else if (cardItem.luckyId > 0) {// 启用靓号名片
                    host.progressDialog.setMessage(host.context.getString(R.string.kk_name_card_set_default_luck_id));
                    host.progressDialog.show();
                    HttpService.getInstance().requestDeleteDynamic(cardItem.luckyId);
                }
            }
        }
    }
}
