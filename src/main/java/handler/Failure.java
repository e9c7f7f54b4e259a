package handler;

import java.io.IOException;

/**
 * Thrown when stored data cannot be read back; an Interceptor decides what happens then.
 */
public class Failure extends IOException {

    /**
     * Keep the cause: it holds the underlying read error.
     */
    public Failure(String message, Throwable cause) {
        super(message, cause);
    }
}
