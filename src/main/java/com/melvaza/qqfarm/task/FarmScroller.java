/*
 * Scrolls the farm log's ScrollView to its bottom, run as a Runnable posted by FarmTask so it
 * executes on the UI thread.
 */
package com.melvaza.qqfarm.task;

import android.widget.ScrollView;

/*
*我的农场滚动条线程
*/
final class FarmScroller implements Runnable 
{
	/**
	 * Owning task; its package-private scrollView field is read directly on each run.
	 */
	private FarmTask task;

	FarmScroller(FarmTask farmtask)
	{
		task = farmtask;
	}
	
	@Override
	public final void run() 
	{ 
		// FOCUS_DOWN scrolls to the end so the newest log line is visible.
		task.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
	}

}
