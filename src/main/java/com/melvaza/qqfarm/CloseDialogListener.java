/*
 * Dismisses the login-failure dialog when its button is tapped, leaving the login screen open for
 * another try.
 */
package com.melvaza.qqfarm;

import android.content.DialogInterface;

/**
 * 关闭登陆失败的提示
 */
final class CloseDialogListener implements DialogInterface.OnClickListener {
    private LoginActivity activity;

    CloseDialogListener(LoginActivity instance) {
        activity = instance;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }
}
