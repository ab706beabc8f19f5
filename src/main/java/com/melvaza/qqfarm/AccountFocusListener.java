/*
 * When the account box loses focus and its text is a saved account, fills the password box with
 * that account's saved password; gaining focus or an unknown account changes nothing.
 */
package com.melvaza.qqfarm;

import android.view.View;
import android.widget.TextView;

/**
 * 离开帐号输入框时，输入的是保存的帐号就填入它的密码
 */
final class AccountFocusListener implements View.OnFocusChangeListener {
    private LoginActivity activity;

    AccountFocusListener(LoginActivity instance) {
        activity = instance;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        String account = ((TextView) view).getText().toString();
        if (!hasFocus && activity.savedAccounts.containsKey(account)) {
            activity.passwordInput.setText((String) activity.savedAccounts.get(account));
        }
    }
}
