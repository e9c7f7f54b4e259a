package com.lanretix.android.ausdbackup;

/**
 * What the background wait of a run screen reads and sets.
 */
interface ProcessStateListener {

	/**
	 * Sets or clears the signal that ends the wait.
	 *
	 * @param stopWaiting true ends the wait
	 */
	public abstract void setStopWaiting(boolean stopWaiting);

	/**
	 * Whether the signal that ends the wait is set.
	 */
	public abstract boolean isStopWaiting();

	/**
	 * Whether the user has confirmed the stop of the run.
	 */
	public abstract boolean isStopRequested();

	/**
	 * Whether the wait has not been cancelled.
	 */
	public abstract boolean isNotCancelled();

}
