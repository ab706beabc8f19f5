/*
 * Disables both farm buttons, then runs FarmTask on the shared client; the tests take both buttons
 * being enabled again as the end of the run.
 */
package com.melvaza.qqfarm;

import android.view.View;

import com.melvaza.qqfarm.task.FarmTask;

/**
 * 处理我的农场
 */
final class PlantMyFarmClickListener implements View.OnClickListener {
    private MainActivity activity;

    PlantMyFarmClickListener(MainActivity instance) {
        activity = instance;
    }

    @Override
    public final void onClick(View view) {
        activity.plantButton.setEnabled(false);
        activity.visitButton.setEnabled(false);
        new FarmTask(activity).execute(AppState.getClient());
    }
}
