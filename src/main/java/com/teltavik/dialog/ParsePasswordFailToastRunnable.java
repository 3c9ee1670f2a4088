/*
 * Shows a fixed failure toast on the context of the LoadDialog held by the given listener; Toast
 * needs a Looper thread.
 */
package com.teltavik.dialog;

import android.widget.Toast;

class ParsePasswordFailToastRunnable implements Runnable {
    final LoadDialogListener handler;

    ParsePasswordFailToastRunnable(LoadDialogListener loadDialogListener) {
        this.handler = loadDialogListener;
    }

    @Override
    public void run() {
        Toast.makeText(LoadDialog.getContext(this.handler.dialog), "解析密码数据失败!", 1000).show();
    }
}
