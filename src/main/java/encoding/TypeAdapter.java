package encoding;

import java.io.IOException;

/**
 * Encodes a value of type T as one plain value written to the writer.
 */
public interface TypeAdapter<T> {

    /**
     * Write exactly one value: the caller adds no brackets around it.
     */
    void write(T value, StructuredWriter writer) throws IOException;
}
