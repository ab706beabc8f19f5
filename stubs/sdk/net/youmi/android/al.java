// Stand-in for the Youmi SDK's setup (the real SDK can't be had): it keeps nothing and calls no
// server.
package net.youmi.android;

import android.content.Context;

public final class al {
    /** Sets the app id and secret: nothing to do, here. */
    public static void a(Context context, String appId, String appSecret) {
    }
}
