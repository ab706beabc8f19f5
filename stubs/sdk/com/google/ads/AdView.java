// Stand-in for the AdMob SDK's banner view (the real SDK can't be had): a plain green bar of a
// banner's height (50dp) across the width its layout gives; it loads no ad and makes no network
// request.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
    public AdView(Activity activity, aw size, String publisherId) {
        super(activity);
        setBackgroundColor(0xFF2E7D32);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (50 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /** Loads an ad for the request: nothing, here. */
    public void a(as request) {
    }
}
