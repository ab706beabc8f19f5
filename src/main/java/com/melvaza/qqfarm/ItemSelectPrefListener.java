/*
 * Stores the picked seed item's key in AppState and also under "cId" in the activity's private
 * preferences, so the choice outlasts the process.
 */
package com.melvaza.qqfarm;

import android.view.View;
import android.widget.AdapterView;

/**
 * 选择种子：记下种植和购买的种子，下次启动时默认选中
 */
final class ItemSelectPrefListener implements AdapterView.OnItemSelectedListener {
    private MainActivity activity;

    ItemSelectPrefListener(MainActivity instance) {
        activity = instance;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String cId = ((SpinnerItem) parent.getItemAtPosition(position)).getKey();
        AppState.setSeedId(cId);
        // commit writes at once; FarmTaskTest reads this value back right after a selection.
        activity.getPreferences(MainActivity.MODE_PRIVATE).edit().putString("cId", cId).commit();
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
