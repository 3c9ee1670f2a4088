/*
 * Handles the buttons of the popup on the user's own profile. Each click first checks for an SD
 * card, a login token and a network, in that order. On the first failed check it closes the popup
 * and shows a toast. Otherwise the first button opens the camera, the second opens the gallery and
 * the third only closes the popup.
 */
package com.galmeto.meshow.main;

import android.view.View;

import com.galmeto.meshow.R;
import com.galmeto.meshow.UserSession;
import com.galmeto.meshow.util.MeshowUtils;

/**
 * 自己页面拍照或选取照片的弹出菜单点击事件监听器
 */
final class PopupFunctionClickListener implements View.OnClickListener
{
    private NameCard nameCard;

    private PopupFunctionClickListener(NameCard nameCard)
    {
        this.nameCard = nameCard;
    }

    /**
     * This is the only constructor open to the package; the byte argument is ignored.
     */
    PopupFunctionClickListener(NameCard nameCard, byte unused)
    {
        this(nameCard);
    }

    @Override
    public final void onClick(View v)
    {
        if (!MeshowUtils.isSdCardMounted())
        {
            nameCard.popupLayout.dismiss();
            MeshowUtils.showToast(nameCard, R.string.kk_no_sdcard);
            return;
        }

        if (UserSession.getInstance().getToken() == null)
        {
            nameCard.popupLayout.dismiss();
            MeshowUtils.showToast(nameCard, R.string.kk_login_not_yet);
            return;
        }

        if (MeshowUtils.getNetworkType(nameCard) == 0)
        {
            nameCard.popupLayout.dismiss();
            MeshowUtils.showToast(nameCard, R.string.kk_error_no_network);
            return;
        }

        // A view with any other id passes the checks but does nothing and leaves the popup open.
        if (v.getId() == R.id.functionone)
        { // 拍照
            NameCard.openCamera(nameCard);
            nameCard.popupLayout.dismiss();
        }
        else if (v.getId() == R.id.functiontwo)
        { // 相册
            NameCard.openGallery(nameCard);
            nameCard.popupLayout.dismiss();
        } else if (v.getId() == R.id.functionthree){
        	nameCard.popupLayout.dismiss();
    	}
    }

}
