package encoding;

import java.io.IOException;

/**
 * Encodes an object as a set of named fields written to the sink.
 */
public interface TypeEncoder {

    /**
     * Write only named fields; the caller opens and closes any object.
     */
    void encode(Object object, FieldValueSink sink) throws IOException;
}
