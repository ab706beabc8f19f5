/*
 * Fills the password box after a saved account is picked from the drop-down; it reads the account
 * text box rather than the clicked row, since the pick has already written the account there.
 */
package com.melvaza.qqfarm;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

/**
 * 从下拉列表选中保存的帐号时填入它的密码；选中的帐号这时已经填进帐号输入框
 */
final class AccountItemClickListener implements AdapterView.OnItemClickListener {
    private LoginActivity activity;

    AccountItemClickListener(LoginActivity instance) {
        activity = instance;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String account = ((TextView) activity.findViewById(R.id.txtQQ)).getText().toString();
        activity.passwordInput.setText((String) activity.savedAccounts.get(account));
    }
}
