/*
 * Checks the phone number typed into a text field and, when it passes, requests a password. The
 * number is stored on the load dialog and a GET to MultimodeConfig.GETPASSWD_URL is sent with the
 * dialog's request headers. A new LoadDialogListener receives the reply. The dialog's password
 * button shows the pressed image on down and move and the normal image otherwise; image failures
 * are printed and validation problems are reported by toast.
 */
package com.teltavik.dialog;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.teltavik.tools.MultimodeConfig;

import java.io.IOException;

class PasswordPhoneTouchListener implements View.OnTouchListener {
    final LoadDialog dialog;
    final EditText text;

    PasswordPhoneTouchListener(LoadDialog loadDialog, EditText editText) {
        this.dialog = loadDialog;
        this.text = editText;
    }

    public boolean onTouch(View v, MotionEvent event) {
        try {
            switch (event.getAction()) {
                case 0:
                case 2:
                    LoadDialog.getPasswdButton(this.dialog).setBackgroundDrawable(SdkViews.asset(LoadDialog.getContext(this.dialog), "unicom_extend/passwddown.png", "passwddown.png"));
                    break;
                case 1:
                    try {
                        LoadDialog.getPasswdButton(this.dialog).setBackgroundDrawable(SdkViews.asset(LoadDialog.getContext(this.dialog), "unicom_extend/passwd.png", "passwd.png"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Blank input after trimming gets the enter-a-number toast; otherwise the
                    // trimmed text must be exactly 11 characters. " 12345678901 " trims to 11 and
                    // is accepted, while "123 4567 8901" has 13 and gets the wrong-length toast.
                    if (!this.text.getText().toString().trim().equals("")) {
                        if (this.text.getText().toString().trim().length() != 11) {
                            Toast.makeText(LoadDialog.getContext(this.dialog), "手机号位数不对", 1000).show();
                            break;
                        } else {
                            // The number is stored on the dialog before the request is made; the
                            // dialog is not dismissed here, so it stays open while the reply is
                            // pending.
                            LoadDialog.setPhoneNumber(this.dialog, this.text.getText().toString().trim());
                            LoadDialog.getRequester(this.dialog).requestWithHead(MultimodeConfig.GETPASSWD_URL, "GET", LoadDialog.getRequestHeaders(this.dialog), new LoadDialogListener(this.dialog));
                            break;
                        }
                    } else {
                        Toast.makeText(LoadDialog.getContext(this.dialog), "请输入手机号", 1000).show();
                        break;
                    }
                // ACTION_OUTSIDE (4) only puts the normal image back; its own catch keeps an
                // IOException from reaching the outer handler.
                case 4:
                    try {
                        LoadDialog.getPasswdButton(this.dialog).setBackgroundDrawable(SdkViews.asset(LoadDialog.getContext(this.dialog), "unicom_extend/passwd.png", "passwd.png"));
                        break;
                    } catch (IOException e2) {
                        e2.printStackTrace();
                        break;
                    }
                default:
                    LoadDialog.getPasswdButton(this.dialog).setBackgroundDrawable(SdkViews.asset(LoadDialog.getContext(this.dialog), "unicom_extend/passwd.png", "passwd.png"));
                    break;
            }
        } catch (IOException e3) {
            e3.printStackTrace();
        }
        // Returns false, so the touched view's own touch handling also sees each event.
        return false;
    }
}
