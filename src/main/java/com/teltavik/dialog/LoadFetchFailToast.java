/*
 * Runnable that shows the data-fetch failure toast in the context of the owner listener's
 * LoadDialog.
 */
package com.teltavik.dialog;

import android.widget.Toast;

class LoadFetchFailToast implements Runnable {
  final LoadDialogListener owner;

  LoadFetchFailToast(LoadDialogListener owner) {
    this.owner = owner;
  }
  public void run() {
    Toast.makeText(LoadDialog.getContext(this.owner.dialog), "获取数据失败!", 1000).show();
  }
}
