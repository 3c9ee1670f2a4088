/*
 * Runnable that shows the data-fetch failure toast in the context of the owner MessageDialog's
 * personalMessage.
 */
package com.teltavik.dialog;

import android.widget.Toast;

class ProfileFetchFailToast implements Runnable {
  final MessageDialog owner;

  ProfileFetchFailToast(MessageDialog owner) {
    this.owner = owner;
  }
  public void run() {
    Toast.makeText(PersonalMessage.getContext(this.owner.personalMessage), "获取数据失败!", 1000).show();
  }
}
