/*
 * Starts LoginActivity over the main screen; a successful login reaches the main screen through
 * its message handler.
 */
package com.melvaza.qqfarm;

import android.content.Intent;
import android.view.View;

/**
 * 打开登陆界面
 */
final class StartLoginClickListener implements View.OnClickListener {
    private MainActivity activity;

    StartLoginClickListener(MainActivity instance) {
        activity = instance;
    }

    @Override
    public final void onClick(View view) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }
}
