// Stand-in for the AdMob SDK's banner view (the real SDK can't be had): an empty view that loads
// no ad and makes no network request.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
    public AdView(Activity activity, aw size, String publisherId) {
        super(activity);
    }

    /** Loads an ad for the request: nothing, here. */
    public void a(as request) {
    }
}
