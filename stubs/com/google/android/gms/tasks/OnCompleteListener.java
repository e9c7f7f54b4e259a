// Stand-in for Google Play Services' com.google.android.gms.tasks.OnCompleteListener (play-services-tasks, not served here).
package com.google.android.gms.tasks;

/**
 * Called when a Task completes.
 */
public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
