package json;

import android.util.Base64;

import com.google.gson.stream.JsonWriter;

import encoding.EncodingException;
import encoding.FieldDescriptor;
import encoding.FieldValueSink;
import encoding.StructuredWriter;
import encoding.TypeAdapter;
import encoding.TypeEncoder;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * Writes one value as JSON: null, numbers, arrays, collections and maps directly; other objects
 * through the encoder registered for their class (as a JSON object of their fields) or the adapter
 * registered for it (as one plain value); enums by name; anything else through the fallback
 * encoder. byte[] is written as a Base64 string.
 */
final class JsonValueWriter implements FieldValueSink, StructuredWriter {
    private final JsonWriter jsonWriter;
    private final Map<Class<?>, TypeEncoder> typeEncoders;
    private final Map<Class<?>, TypeAdapter<Object>> typeAdapters;
    private final TypeEncoder fallbackEncoder;

    @SuppressWarnings("unchecked")
    JsonValueWriter(Writer writer, Map typeEncoders, Map typeAdapters, TypeEncoder fallbackEncoder, boolean pretty) {
        this.jsonWriter = new JsonWriter(writer);
        if (pretty) {
            // Two-space indent; without it the JSON is written on one line.
            this.jsonWriter.setIndent("  ");
        }
        // The maps are kept as given, not copied; their keys are compared against exact classes in
        // writeValue.
        this.typeEncoders = typeEncoders;
        this.typeAdapters = typeAdapters;
        this.fallbackEncoder = fallbackEncoder;
    }

    /**
     * Writes the value. With inline set, an object written by a type encoder has its fields written
     * into the object that is open, without braces of its own; values that are not objects cannot
     * be inlined.
     */
    @SuppressWarnings("unchecked")
    JsonValueWriter writeValue(Object o, boolean inline) throws IOException {
        // Checked before anything is written, so a refused inline value leaves no partial output.
        if (inline && cannotBeInline(o)) {
            throw new EncodingException(String.format("%s cannot be encoded inline",
                    o == null ? null : o.getClass()));
        }
        if (o == null) {
            jsonWriter.nullValue();
            return this;
        }
        // Numbers, arrays, collections and maps are handled before the registries, so an encoder
        // or adapter registered for such a class is never used.
        if (o instanceof Number) {
            jsonWriter.value((Number) o);
            return this;
        }
        if (o.getClass().isArray()) {
            if (o instanceof byte[]) {
                // NO_WRAP keeps the Base64 text free of line breaks; the bytes 1, 2, 3 give
                // "AQID".
                jsonWriter.value(Base64.encodeToString((byte[]) o, Base64.NO_WRAP));
                return this;
            }
            jsonWriter.beginArray();
            if (o instanceof int[]) {
                for (int item : (int[]) o) {
                    jsonWriter.value(item);
                }
            } else if (o instanceof long[]) {
                for (long item : (long[]) o) {
                    jsonWriter.value(item);
                }
            } else if (o instanceof double[]) {
                for (double item : (double[]) o) {
                    // JsonWriter rejects NaN and infinite values unless it is lenient.
                    jsonWriter.value(item);
                }
            } else if (o instanceof boolean[]) {
                for (boolean item : (boolean[]) o) {
                    jsonWriter.value(item);
                }
            } else if (o instanceof Number[]) {
                for (Number item : (Number[]) o) {
                    // Recursing writes null elements as JSON null; elements are never inlined.
                    writeValue(item, false);
                }
            } else {
                for (Object item : (Object[]) o) {
                    writeValue(item, false);
                }
            }
            jsonWriter.endArray();
            return this;
        }
        if (o instanceof Collection) {
            jsonWriter.beginArray();
            for (Object item : (Collection<?>) o) {
                writeValue(item, false);
            }
            jsonWriter.endArray();
            return this;
        }
        if (o instanceof Map) {
            jsonWriter.beginObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) o).entrySet()) {
                Object key = entry.getKey();
                // A null or non-String key throws, and entries written before it are already out.
                if (!(key instanceof String)) {
                    throw new EncodingException(String.format(
                            "Only String keys are currently supported in maps, got %s of type %s",
                            key, key == null ? null : key.getClass()));
                }
                jsonWriter.name((String) key);
                writeValue(entry.getValue(), false);
            }
            jsonWriter.endObject();
            return this;
        }
        // Looked up by exact class, so a subclass of a registered class does not match.
        TypeEncoder encoder = typeEncoders.get(o.getClass());
        if (encoder != null) {
            return encodeObject(encoder, o, inline);
        }
        // Adapters are used only when no encoder is registered for the class.
        TypeAdapter<Object> adapter = typeAdapters.get(o.getClass());
        if (adapter != null) {
            adapter.write(o, this);
            return this;
        }
        // Enums come after both registries, so a registered encoder or adapter overrides writing
        // by name.
        if (o instanceof Enum) {
            jsonWriter.value(((Enum<?>) o).name());
            return this;
        }
        // Everything else goes to the fallback encoder, including Date unless its class is
        // registered.
        return encodeObject(fallbackEncoder, o, inline);
    }

    private JsonValueWriter encodeObject(TypeEncoder encoder, Object o, boolean inline) throws IOException {
        // Inline means the fields go into the object already open, so no braces are written here.
        if (!inline) {
            jsonWriter.beginObject();
        }
        encoder.encode(o, this);
        if (!inline) {
            jsonWriter.endObject();
        }
        return this;
    }

    /**
     * None of these has named fields, so none can join an open object.
     */
    private static boolean cannotBeInline(Object o) {
        return o == null || o.getClass().isArray() || o instanceof Collection || o instanceof Date
                || o instanceof Enum || o instanceof Number;
    }

    /**
     * Flushes through to the Writer without closing it.
     */
    void finish() throws IOException {
        jsonWriter.flush();
    }

    /**
     * Field writes are valid only inside an open object, as encodeObject or an inline parent
     * provides.
     */
    @Override
    public FieldValueSink putBoolean(FieldDescriptor field, boolean value) throws IOException {
        jsonWriter.name(field.getName());
        jsonWriter.value(value);
        return this;
    }

    /**
     * The same NaN and infinity rule applies as for double arrays.
     */
    @Override
    public FieldValueSink putDouble(FieldDescriptor field, double value) throws IOException {
        jsonWriter.name(field.getName());
        jsonWriter.value(value);
        return this;
    }

    @Override
    public FieldValueSink putLong(FieldDescriptor field, long value) throws IOException {
        jsonWriter.name(field.getName());
        jsonWriter.value(value);
        return this;
    }

    @Override
    public FieldValueSink putInt(FieldDescriptor field, int value) throws IOException {
        jsonWriter.name(field.getName());
        jsonWriter.value(value);
        return this;
    }

    @Override
    public FieldValueSink putObject(FieldDescriptor field, Object value) throws IOException {
        // A value under a field name is never inlined.
        jsonWriter.name(field.getName());
        return writeValue(value, false);
    }

    /**
     * Writes a string value (the value writer's one value).
     */
    @Override
    public StructuredWriter name(String value) throws IOException {
        jsonWriter.value(value);
        return this;
    }

    @Override
    public StructuredWriter value(boolean value) throws IOException {
        jsonWriter.value(value);
        return this;
    }
}
