package com.melvaza.pay;

import android.content.DialogInterface;

/**
 * Dialog button listener that cancels the dialog it was clicked in, whichever button was pressed.
 */
final class CancelClickListener implements DialogInterface.OnClickListener {
    private PayActivity activity;

    CancelClickListener(PayActivity instance) {
        activity = instance;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
    }
}
