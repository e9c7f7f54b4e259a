package errors;

import java.io.IOException;

/**
 * Thrown when the storage has too little free space for the data to be written.
 */
public class StorageSpaceException extends IOException {
    /**
     * An IOException, so existing IOException handlers also catch it.
     */
    public StorageSpaceException(String message) {
        super(message);
    }
}
