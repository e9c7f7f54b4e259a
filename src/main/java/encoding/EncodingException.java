package encoding;

/**
 * Thrown when a value cannot be encoded, for example when no encoder is registered for its type.
 */
public final class EncodingException extends RuntimeException {

    /**
     * Unchecked, so encoders can throw it through IOException-only signatures.
     */
    public EncodingException(String message) {
        super(message);
    }
}
