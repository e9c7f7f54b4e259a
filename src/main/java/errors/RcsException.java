package errors;

/**
 * A failed request to the messaging partner app, with its error code such as "S52001".
 */
public class RcsException extends Exception {
    public RcsException(String errorCode) {
        // Checked, so callers must handle it; getMessage returns the error code.
        super(errorCode);
    }
}
