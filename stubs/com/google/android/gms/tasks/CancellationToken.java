// Stand-in for Google Play Services' com.google.android.gms.tasks.CancellationToken (play-services-tasks, not served here).
package com.google.android.gms.tasks;

/**
 * Propagates notice that an operation should be cancelled.
 */
public abstract class CancellationToken {
}
