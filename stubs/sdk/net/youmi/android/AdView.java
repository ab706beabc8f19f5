// Stand-in for the Youmi SDK's banner view (the real SDK can't be had): an empty view, no ads.
package net.youmi.android;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }
}
