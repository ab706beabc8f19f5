/*
 * Opens the saved-account drop-down on each click of the account box, so the list shows without
 * typing first.
 */
package com.melvaza.qqfarm;

import android.view.View;
import android.widget.AutoCompleteTextView;

/**
 * 点击帐号输入框时显示保存的帐号
 */
final class DropDownClickListener implements View.OnClickListener {
    private LoginActivity activity;

    DropDownClickListener(LoginActivity instance) {
        activity = instance;
    }

    @Override
    public final void onClick(View view) {
        ((AutoCompleteTextView) view).showDropDown();
    }
}
