package errors;

/**
 * Ends a running process with an error code such as "S52001".
 */
public class ProcessException extends RuntimeException {
    /**
     * The error code becomes the message, so getMessage returns it.
     */
    public ProcessException(String errorCode) {
        super(errorCode);
    }
}
