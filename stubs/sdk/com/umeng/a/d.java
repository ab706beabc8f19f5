// Stand-in for the Umeng update SDK (the real SDK can't be had): no update check, no network.
package com.umeng.a;

import android.content.Context;

public final class d {
    public static void a(Context context) {
    }

    public static void a() {
    }
}
