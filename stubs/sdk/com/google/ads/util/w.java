// Stand-in for the AdMob SDK's logger (the real SDK can't be had): it writes to the Android log.
package com.google.ads.util;

import android.util.Log;

public final class w {
    public static void b(String msg) {
        Log.d("Ads", msg);
    }

    public static void a(String msg, Throwable t) {
        Log.e("Ads", msg, t);
    }
}
