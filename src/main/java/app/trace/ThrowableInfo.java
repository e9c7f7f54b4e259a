package app.trace;

import java.util.Stack;

/**
 * Defines an immutable representation of an exception (Throwable) and its stack.
 * Note that a chain of exceptions can consist of several elements,
 * linked from an exception to its cause.
 */
public class ThrowableInfo {
    public final String message;
    public final String className;
    public final StackTraceElement[] stackTrace;
    public final ThrowableInfo cause;

    private ThrowableInfo(String message, String className, StackTraceElement[] stackTrace, ThrowableInfo cause) {
        this.message = message;
        this.className = className;
        this.stackTrace = stackTrace;
        this.cause = cause;
    }

    /**
     * Builds an immutable exception chain (Throwable) from top to bottom,
     * with each cause stored in the cause field.
     *
     * The stack trace of each exception is modified by the given filter object.
     *
     * @param throwable the exception to capture, together with its causes.
     * @param filter the object that edits each stack trace.
     * @return the captured exception chain, or null if throwable is null.
     */
    public static ThrowableInfo fromThrowable(Throwable throwable, TraceFilter filter) {
        // The stack reverses the chain, so the deepest cause is built first and each outer
        // exception can link to it.
        Stack<Throwable> chain = new Stack<>();
        // This loop follows getCause() until it returns null, so a cycle of causes would never
        // end.
        for (Throwable rootCause = throwable; rootCause != null; rootCause = rootCause.getCause()) {
            chain.push(rootCause);
        }

        // Stays null when throwable is null, which is the null that gets returned.
        ThrowableInfo t = null;
        while (!chain.isEmpty()) {
            var cause = chain.pop();
            t = new ThrowableInfo(
                    cause.getLocalizedMessage(),
                    cause.getClass().getName(),
                    filter.filter(cause.getStackTrace()),
                    t);
        }
        return t;
    }
}
