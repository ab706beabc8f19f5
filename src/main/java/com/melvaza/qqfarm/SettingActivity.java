/*
 * Shows the setting checkboxes and keeps each one's state in this activity's private preferences
 * under the checkbox's resource entry name, committing every change at once.
 */
package com.melvaza.qqfarm;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * 设置界面：每个勾选框的 id 就是它保存的设置名，MainActivity 启动时读取这些设置
 */
public class SettingActivity extends Activity implements CompoundButton.OnCheckedChangeListener {
    private static final int[] SETTINGS = {R.id.bSteal, R.id.bStealNoExp, R.id.bDog, R.id.bBeast};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        SharedPreferences p = getPreferences(MODE_PRIVATE);
        for (int id : SETTINGS) {
            CheckBox box = (CheckBox) findViewById(id);
            // A setting that was never saved shows as checked.
            box.setChecked(p.getBoolean(getResources().getResourceEntryName(id), true));
            // The listener is attached after setChecked, so restoring the saved state does not
            // write it back.
            box.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton box, boolean checked) {
        getPreferences(MODE_PRIVATE).edit()
                .putBoolean(getResources().getResourceEntryName(box.getId()), checked).commit();
    }
}
