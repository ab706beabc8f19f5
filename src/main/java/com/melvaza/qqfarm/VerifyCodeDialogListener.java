/*
 * Reads the typed captcha from the dialog's own view and hands it to LoginClickListener.login,
 * which reuses the salt stored by the earlier check.
 */
package com.melvaza.qqfarm;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

/**
 * 用输入的验证码登陆
 */
final class VerifyCodeDialogListener implements DialogInterface.OnClickListener {
    private LoginActivity activity;

    VerifyCodeDialogListener(LoginActivity instance) {
        activity = instance;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        TextView code = (TextView) ((Dialog) dialog).findViewById(R.id.txtVerifyCode);
        LoginClickListener.login(activity, code.getText().toString());
    }
}
