package di;

import kotlin.coroutines.Continuation;

/**
 * Interceptor that never recovers: every failure passed in is rethrown to the caller unchanged.
 */
public final class ExceptionRethrower implements handler.Interceptor {
    @Override public Object apply(handler.Failure failure, Continuation continuation) {
        throw sneakyThrow(failure);
    }

    // Rethrows the failure without declaring it as a checked exception.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates as-is; the
        // return type only lets callers write "throw".
        throw (T) thrown;
    }
}
