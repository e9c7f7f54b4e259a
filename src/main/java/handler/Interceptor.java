package handler;

import kotlin.coroutines.Continuation;

/**
 * Handles a Failure: returns the data to use instead, or throws.
 */
public interface Interceptor {

    /**
     * Throwing ends the read with that exception instead of replacement data.
     */
    Object apply(Failure failure, Continuation continuation);
}
