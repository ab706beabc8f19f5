// Stand-in for the AdMob SDK's ad request (the real SDK can't be had): it asks for nothing.
package com.google.ads;

import android.content.Context;

public class as {
    /** Whether the context is a test device: never, here. */
    public boolean b(Context context) {
        return false;
    }
}
