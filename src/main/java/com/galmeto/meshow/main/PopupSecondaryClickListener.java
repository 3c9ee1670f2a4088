/*
 * Handles the popup buttons on another user's card: the first sends a report for the card's user
 * with argument 0 and closes the popup, and the third only closes it.
 */
package com.galmeto.meshow.main;

import android.view.View;

import com.galmeto.meshow.R;
import com.galmeto.meshow.task2.HttpService;

/**
 * 他人页面弹出菜单的点击事件监听器
 */
final class PopupSecondaryClickListener implements View.OnClickListener
{
    private NameCard nameCard;

    private PopupSecondaryClickListener(NameCard nameCard)
    {
        this.nameCard = nameCard;
    }

    /**
     * This is the only constructor open to the package; the byte argument is ignored.
     */
    PopupSecondaryClickListener(NameCard nameCard, byte unused)
    {
        this(nameCard);
    }

    @Override
    public final void onClick(View v)
    {

        if (v.getId() == R.id.functionone)
        { // 举报
            HttpService.getInstance().requestReport(nameCard.userId, 0);
            nameCard.popupLayout.dismiss();
        }
        else if (v.getId() == R.id.functionthree)
        { // 取消
            nameCard.popupLayout.dismiss();
        }
    }

}
