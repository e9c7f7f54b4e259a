/*
 * Suspends a Kotlin coroutine until a Google Play services Task finishes. It returns the task's
 * result, rethrows its exception, or cancels the caller when the task was cancelled. A task that
 * has already finished is answered at once. Otherwise a cancellable continuation is built, and a
 * completion listener resumes it on the completing thread through DirectExecutor. The method then
 * returns the suspension marker, or a result that was already delivered.
 */
package app.async;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.coroutines.jvm.internal.DebugProbesKt;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CancellableContinuationImpl;

import kotlin.Result;
import kotlin.ResultKt;

public abstract class TaskAwaiter {

    public static Object await(Task task, Continuation $completion) {
        return await(task, (CancellationToken) null, $completion);
    }

    /**
     * Follows the Kotlin suspend-function convention: it returns either the value itself or
     * COROUTINE_SUSPENDED, and the listener later resumes $completion.
     */
    private static Object await(Task task, CancellationToken cancellationToken, Continuation $completion) {
        try {
            if (task.isComplete()) {
                Exception exception = task.getException();
                // The exception is checked before cancellation, so a failed task always reports
                // its own exception rather than a cancellation.
                if (exception != null) {
                    throw exception;
                } else if (task.isCanceled()) {
                    throw new CancellationException("Task " + task + " was cancelled normally.");
                } else {
                    return task.getResult();
                }
            } else {
                Object result;
                // Intercepting $completion makes the later resume dispatch through the caller's
                // coroutine dispatcher instead of running on the task's thread.
                CancellableContinuationImpl cancellable = new CancellableContinuationImpl(IntrinsicsKt.intercepted($completion), 1);
                CancellableContinuation cancellable_ = cancellable;
                // Must run before the listener is added, so that the continuation is bound to the
                // caller's Job and can be cancelled.
                cancellable.initCancellability();
                Executor executor = DirectExecutor.INSTANCE;

                // If the task completed after isComplete was checked, this listener can fire
                // immediately and resume before getResult below is read.
                task.addOnCompleteListener(executor, new OnCompleteListener() {

                    @Override
                    public final void onComplete(Task completedTask) {
                        Exception exception = completedTask.getException();
                        Continuation continuation;
                        Result.Companion companion;


                        CancellableContinuation cancellableContinuation;
                        if (exception == null) {

                            boolean cancelled = completedTask.isCanceled();
                            cancellableContinuation = cancellable_;
                            if (cancelled) {
                                // Cancelling with no cause resumes the waiting caller with a
                                // CancellationException.
                                cancellableContinuation.cancel((Throwable) null);
                            } else {
                                companion = Result.Companion;
                                continuation = cancellableContinuation;
                                Object value = completedTask.getResult();
                                continuation.resumeWith(value);
                            }
                        } else {
                            continuation = cancellable_;
                            companion = Result.Companion;
                            continuation.resumeWith(ResultKt.createFailure(exception));
                        }
                    }
                });

                // Gives COROUTINE_SUSPENDED while the task is still pending. If the listener
                // already resumed, it gives the value or throws the failure.
                result = cancellable.getResult();
                if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    // Notifies the coroutine debug probes that this frame suspended.
                    DebugProbesKt.probeCoroutineSuspended($completion);
                }

                return result;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Because T is erased, the cast is unchecked, so any Throwable, checked or not, escapes
     * without being wrapped or declared. The RuntimeException return type only lets callers write
     * throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
