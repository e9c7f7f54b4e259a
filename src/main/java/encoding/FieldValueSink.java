/*
 * Receives named field values one typed call at a time; each put returns a sink so calls can be
 * chained, and may throw IOException.
 */
package encoding;

import java.io.IOException;

public interface FieldValueSink {
    FieldValueSink putBoolean(FieldDescriptor field, boolean value) throws IOException;

    FieldValueSink putDouble(FieldDescriptor field, double value) throws IOException;

    FieldValueSink putLong(FieldDescriptor field, long value) throws IOException;

    FieldValueSink putInt(FieldDescriptor field, int value) throws IOException;

    FieldValueSink putObject(FieldDescriptor field, Object value) throws IOException;
}
