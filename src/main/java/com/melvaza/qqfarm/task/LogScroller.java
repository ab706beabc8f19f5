/*
 * Scrolls the friend-visit log's ScrollView to its bottom, as a Runnable that reads the scroll
 * view from the FriendVisitTask it was given.
 */
package com.melvaza.qqfarm.task;

import android.widget.ScrollView;

/*
*好友访问滚动条线程
*/
final class LogScroller implements Runnable 
{
	/**
	 * Task whose package-private scrollView field is scrolled each time this runs.
	 */
	private FriendVisitTask task;

	LogScroller(FriendVisitTask visittask)
	{
		task = visittask;
	}
	
	@Override
	public final void run() 
	{ 
		// FOCUS_DOWN moves the view to its last line.
		task.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
	}

}
