/*
 * Records the key of the picked fish spinner item as the shared fish id in AppState; unlike the
 * seed choice it is not written to preferences.
 */
package com.melvaza.qqfarm;

import android.view.View;
import android.widget.AdapterView;

/**
 * 选择鱼苗：记下养殖和购买的鱼苗
 */
final class ItemSelectListener implements AdapterView.OnItemSelectedListener {
    private MainActivity activity;

    ItemSelectListener(MainActivity instance) {
        activity = instance;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        AppState.setFishId(((SpinnerItem) parent.getItemAtPosition(position)).getKey());
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
