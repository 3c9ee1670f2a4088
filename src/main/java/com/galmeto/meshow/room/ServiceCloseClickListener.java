/*
 * Close button for ServiceCenter. On tab 0 it finishes at once and does not call
 * UserServiceCenter.tryGoBack. On other tabs it finishes only when tryGoBack returns false.
 */
package com.galmeto.meshow.room;

import android.view.View;

final class ServiceCloseClickListener implements View.OnClickListener {

    private ServiceCenter center;

    ServiceCloseClickListener(ServiceCenter center) {
        this.center = center;
    }

    @Override
    public final void onClick(View v) {
        if (center.lastTab == 0 || !UserServiceCenter.tryGoBack()) {
            center.finish();
        }
    }
}
