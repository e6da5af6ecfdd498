package com.branovia.mobile;

/**
 * A window showing the progress of work done by a background thread; the thread is joined before
 * the window closes.
 */
public interface ProgressWindow
{
	void setBackgroundThread(Thread backgroundThread);

	/**
	 * The thread last set, which the window joins before it closes.
	 */
	Thread getBackgroundThread();
}
