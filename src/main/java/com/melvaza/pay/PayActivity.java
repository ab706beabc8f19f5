package com.melvaza.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

/**
 * Base activity offering showAlert, a dialog with one confirm button that cancels it through
 * CancelClickListener; MainActivity extends it and uses it for its help text.
 */
public class PayActivity extends Activity {
    private boolean paid = false;

    public final void showAlert(String title, String message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton("确定", new CancelClickListener(this)).create()
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

}
