package com.melvaza.qqfarm;

import android.view.View;
import android.widget.AdapterView;

/**
 * 从下拉列表选中保存的帐号时填入它的密码
 */
final class AccountItemClickListener implements AdapterView.OnItemClickListener {
    private LoginActivity activity;

    AccountItemClickListener(LoginActivity instance) {
        activity = instance;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.passwordInput.setText((String) activity.savedAccounts.get(parent.getItemAtPosition(position)));
    }
}
