// Stand-in for the Youmi SDK's banner view (the real SDK can't be had): a plain blue bar of a
// banner's height (50dp) across the width its layout gives, no ads.
package net.youmi.android;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
        setBackgroundColor(0xFF1565C0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (50 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }
}
