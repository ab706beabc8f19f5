// Stand-in for the Umeng analytics SDK (the real SDK can't be had): no reports, no network. The
// online setting is answered from the Java system property of the same name, so that a run can
// set it (-Dad_rate=50).
package com.umeng.b;

import android.content.Context;
import android.util.Log;

public final class e {
    public static void b(Context context) {
    }

    public static void a(Context context) {
    }

    /** Custom event: written to the Android log only. */
    public static void a(Context context, String event, String label) {
        Log.i("Umeng", event + ":" + label);
    }

    /** Online setting. */
    public static String a(Context context, String name) {
        return System.getProperty(name);
    }
}
