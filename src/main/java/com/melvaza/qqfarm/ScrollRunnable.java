/*
 * Scrolls the log view to its bottom so the newest log line stays in view.
 */
package com.melvaza.qqfarm;

import android.widget.ScrollView;

/*
*主界面日志滚动条线程
*/
final class ScrollRunnable implements Runnable {
    private MainActivity activity;

    ScrollRunnable(MainActivity instance) {
        activity = instance;
    }

    @Override
    public final void run() {
        activity.logScroll.fullScroll(ScrollView.FOCUS_DOWN);
    }
}
