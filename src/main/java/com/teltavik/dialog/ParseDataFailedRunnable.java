/*
 * Shows a parse-failure toast in the load dialog's context, reaching that dialog through the
 * LoadDialogListener it was built with.
 */
package com.teltavik.dialog;

import android.widget.Toast;

class ParseDataFailedRunnable implements Runnable {
    final LoadDialogListener callback;

    ParseDataFailedRunnable(LoadDialogListener loadDialogListener) {
        this.callback = loadDialogListener;
    }

    public void run() {
        Toast.makeText(LoadDialog.getContext(this.callback.dialog), "解析数据失败!", 1000).show();
    }
}
