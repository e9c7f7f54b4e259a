// Stand-in for Google Play Services' com.google.android.gms.tasks.Task (play-services-tasks, not served here): only the members the app's code calls.
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

/**
 * The result of an asynchronous operation.
 */
public abstract class Task<TResult> {

    public abstract boolean isComplete();

    public abstract boolean isCanceled();

    public abstract TResult getResult();

    public abstract Exception getException();

    public abstract Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener);
}
