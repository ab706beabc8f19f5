/*
 * Disables both farm buttons, then runs FriendVisitTask on the shared client; the tests wait for
 * both buttons to be enabled again as the end of the visit.
 */
package com.melvaza.qqfarm;

import android.view.View;

import com.melvaza.qqfarm.task.FriendVisitTask;

/**
 * 访问好友
 */
final class VisitFriendsClickListener implements View.OnClickListener {
    private MainActivity activity;

    VisitFriendsClickListener(MainActivity instance) {
        activity = instance;
    }

    @Override
    public final void onClick(View view) {
        activity.plantButton.setEnabled(false);
        activity.visitButton.setEnabled(false);
        new FriendVisitTask(activity).execute(AppState.getClient());
    }
}
