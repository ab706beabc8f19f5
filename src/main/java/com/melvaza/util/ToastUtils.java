package com.melvaza.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Static helper that shows a short toast; the private constructor stops anyone from instantiating
 * it.
 */
public final class ToastUtils {
    private ToastUtils() {
    }

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

}
