package app.encode;

import encoding.EncodingException;
import encoding.FieldDescriptor;
import encoding.FieldValueSink;
import encoding.TypeAdapter;
import encoding.TypeEncoder;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

/**
 * Writes objects in the protobuf wire format. Each field's number and integer encoding come from
 * the Protobuf property of its FieldDescriptor. Nested objects are written length-delimited; their
 * length is found first by encoding them into a CountingOutputStream. Fields put through the sink
 * methods are left out when they hold the default value (0, false, empty).
 */
final class DataWriter implements FieldValueSink {
    /**
     * Not final: measure swaps in a counting stream and puts this one back.
     */
    private OutputStream output;
    private final Map<Class<?>, TypeEncoder> objectEncoders;
    private final Map<Class<?>, TypeAdapter<Object>> valueEncoders;
    private final TypeEncoder fallbackEncoder;
    /**
     * One context serves every adapter write; reset points it at the current field before each.
     */
    private final ValueEncoderContext valueEncoderContext = new ValueEncoderContext(this);

    @SuppressWarnings("unchecked")
    DataWriter(OutputStream output, Map objectEncoders, Map valueEncoders, TypeEncoder fallbackEncoder) {
        this.output = output;
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }

    /**
     * Writes the fields of a top-level message; null writes nothing.
     */
    void writeObject(Object obj) throws IOException {
        if (obj == null) {
            return;
        }
        // A top-level object gets no tag or length and needs a registered encoder; the fallback
        // serves only nested values.
        TypeEncoder encoder = objectEncoders.get(obj.getClass());
        if (encoder == null) {
            throw new EncodingException("No encoder for " + obj.getClass());
        }
        encoder.encode(obj, this);
    }

    @Override
    public FieldValueSink putBoolean(FieldDescriptor field, boolean value) throws IOException {
        return writeBoolean(field, value, true);
    }

    @Override
    public FieldValueSink putDouble(FieldDescriptor field, double value) throws IOException {
        return writeDouble(field, value, true);
    }

    @Override
    public FieldValueSink putLong(FieldDescriptor field, long value) throws IOException {
        return writeLong(field, value, true);
    }

    @Override
    public FieldValueSink putInt(FieldDescriptor field, int value) throws IOException {
        return writeInt(field, value, true);
    }

    @Override
    public FieldValueSink putObject(FieldDescriptor field, Object value) throws IOException {
        return write(field, value, true);
    }

    DataWriter writeString(FieldDescriptor field, String value, boolean skipDefault) throws IOException {
        return write(field, value, skipDefault);
    }

    DataWriter writeBoolean(FieldDescriptor field, boolean value, boolean skipDefault) throws IOException {
        return writeInt(field, value ? 1 : 0, skipDefault);
    }

    @SuppressWarnings("unchecked")
    private DataWriter write(FieldDescriptor field, Object obj, boolean skipDefault) throws IOException {
        // A null writes nothing, even with skipDefault false, e.g. a null element of a collection.
        if (obj == null) {
            return this;
        }
        if (obj instanceof CharSequence) {
            CharSequence seq = (CharSequence) obj;
            if (skipDefault && seq.length() == 0) {
                return this;
            }
            // The length counts UTF-8 bytes, not chars: "é" is written as 2 bytes.
            return writeBytes(field, seq.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (obj instanceof Collection) {
            // A repeated field: each element is written as its own field, empty ones included.
            for (Object item : (Collection<?>) obj) {
                write(field, item, false);
            }
            return this;
        }
        if (obj instanceof Map) {
            // A map field: each entry is a nested message with key as field 1 and value as field 2.
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) obj).entrySet()) {
                // Entries are written even when empty, each as its own repeated entry message.
                writeNested(MAP_ENTRY_ENCODER, field, entry, false);
            }
            return this;
        }
        // Double and Float are checked before Number, which would otherwise truncate them to a
        // long.
        if (obj instanceof Double) {
            return writeDouble(field, (Double) obj, skipDefault);
        }
        if (obj instanceof Float) {
            return writeFloat(field, (Float) obj, skipDefault);
        }
        // Integer, Short, Byte and Long go through writeLong; with DEFAULT encoding a negative one
        // takes 10 bytes.
        if (obj instanceof Number) {
            return writeLong(field, ((Number) obj).longValue(), skipDefault);
        }
        if (obj instanceof Boolean) {
            return writeBoolean(field, (Boolean) obj, skipDefault);
        }
        if (obj instanceof byte[]) {
            byte[] bytes = (byte[]) obj;
            if (skipDefault && bytes.length == 0) {
                return this;
            }
            return writeBytes(field, bytes);
        }
        // Lookups match the exact class, so a subclass of a registered type is not found. Encoders
        // win over value adapters, and both over the enum ordinal.
        TypeEncoder encoder = objectEncoders.get(obj.getClass());
        if (encoder != null) {
            return writeNested(encoder, field, obj, skipDefault);
        }
        TypeAdapter<Object> adapter = valueEncoders.get(obj.getClass());
        if (adapter != null) {
            valueEncoderContext.reset(field, skipDefault);
            adapter.write(obj, valueEncoderContext);
            return this;
        }
        // An enum constant with its own body has an anonymous class, so it misses both maps and
        // lands here.
        if (obj instanceof Enum) {
            return writeInt(field, ((Enum<?>) obj).ordinal(), skipDefault);
        }
        return writeNested(fallbackEncoder, field, obj, skipDefault);
    }

    private DataWriter writeBytes(FieldDescriptor field, byte[] bytes) throws IOException {
        // The key is (field number << 3) | wire type; wire type 2 is length-delimited, so field 1
        // gives 0x0A.
        writeVarInt32((getTag(field) << 3) | 2);
        writeVarInt32(bytes.length);
        output.write(bytes);
        return this;
    }

    private DataWriter writeDouble(FieldDescriptor field, double value, boolean skipDefault) throws IOException {
        // -0.0 == 0 is true, so negative zero is left out too; NaN is always written.
        if (skipDefault && value == 0) {
            return this;
        }
        writeVarInt32((getTag(field) << 3) | 1);
        output.write(littleEndian(8).putDouble(value).array());
        return this;
    }

    private DataWriter writeFloat(FieldDescriptor field, float value, boolean skipDefault) throws IOException {
        if (skipDefault && value == 0) {
            return this;
        }
        writeVarInt32((getTag(field) << 3) | 5);
        output.write(littleEndian(4).putFloat(value).array());
        return this;
    }

    private DataWriter writeInt(FieldDescriptor field, int value, boolean skipDefault) throws IOException {
        if (skipDefault && value == 0) {
            return this;
        }
        Protobuf protobuf = getProtobuf(field);
        switch (protobuf.intEncoding()) {
            case SIGNED:
                writeVarInt32(protobuf.tag() << 3);
                // Zigzag maps -1 to 1, 1 to 2, -2 to 3, so small negative numbers stay short.
                writeVarInt32((value << 1) ^ (value >> 31));
                break;
            case FIXED:
                // Wire type 5 is a 32-bit little-endian value.
                writeVarInt32((protobuf.tag() << 3) | 5);
                output.write(littleEndian(4).putInt(value).array());
                break;
            case DEFAULT:
            default:
                writeVarInt32(protobuf.tag() << 3);
                // A negative int32 is sign-extended to 64 bits, as the wire format requires.
                writeVarInt64(value);
                break;
        }
        return this;
    }

    private DataWriter writeLong(FieldDescriptor field, long value, boolean skipDefault) throws IOException {
        if (skipDefault && value == 0) {
            return this;
        }
        Protobuf protobuf = getProtobuf(field);
        switch (protobuf.intEncoding()) {
            case SIGNED:
                writeVarInt32(protobuf.tag() << 3);
                writeVarInt64((value << 1) ^ (value >> 63));
                break;
            case FIXED:
                // Wire type 1 is a 64-bit little-endian value.
                writeVarInt32((protobuf.tag() << 3) | 1);
                output.write(littleEndian(8).putLong(value).array());
                break;
            case DEFAULT:
            default:
                writeVarInt32(protobuf.tag() << 3);
                writeVarInt64(value);
                break;
        }
        return this;
    }

    /**
     * Writes obj as a length-delimited nested message; with skipDefault an empty message is left
     * out.
     */
    private DataWriter writeNested(TypeEncoder encoder, FieldDescriptor field, Object obj, boolean skipDefault) throws IOException {
        // The object is encoded twice, once to count and once to write, so its encoder must give
        // the same bytes both times. Each nesting level repeats the count for everything beneath
        // it.
        long size = measure(encoder, obj);
        if (skipDefault && size == 0) {
            return this;
        }
        writeVarInt32((getTag(field) << 3) | 2);
        writeVarInt64(size);
        encoder.encode(obj, this);
        return this;
    }

    private long measure(TypeEncoder encoder, Object obj) throws IOException {
        CountingOutputStream counter = new CountingOutputStream();
        OutputStream original = output;
        output = counter;
        try {
            encoder.encode(obj, this);
        } finally {
            // Restored in finally so a failing encoder does not leave later writes going to the
            // counter.
            output = original;
        }
        return counter.getCount();
    }

    private void writeVarInt32(int value) throws IOException {
        // Seven bits per byte, low bits first, high bit set on all but the last: 300 becomes 0xAC
        // 0x02. The unsigned shift ends a negative value after 5 bytes.
        while ((value & 0xFFFFFF80) != 0) {
            output.write((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        output.write(value & 0x7F);
    }

    private void writeVarInt64(long value) throws IOException {
        // A negative long always takes 10 bytes.
        while ((value & 0xFFFFFFFFFFFFFF80L) != 0L) {
            output.write(((int) value & 0x7F) | 0x80);
            value >>>= 7;
        }
        output.write((int) value & 0x7F);
    }

    private static ByteBuffer littleEndian(int length) {
        return ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static int getTag(FieldDescriptor field) {
        return getProtobuf(field).tag();
    }

    /**
     * Every written field needs the Protobuf property; without it writing fails with
     * EncodingException.
     */
    private static Protobuf getProtobuf(FieldDescriptor field) {
        Protobuf protobuf = (Protobuf) field.getAnnotation(Protobuf.class);
        if (protobuf == null) {
            throw new EncodingException("Field has no @Protobuf config");
        }
        return protobuf;
    }

    /**
     * Map keys use field 1 and values field 2, both DEFAULT; written through putObject, a key or
     * value holding the default is left out.
     */
    private static final FieldDescriptor MAP_KEY = FieldDescriptor.builder("key").addProperty(protobuf(1)).build();
    private static final FieldDescriptor MAP_VALUE = FieldDescriptor.builder("value").addProperty(protobuf(2)).build();
    private static final TypeEncoder MAP_ENTRY_ENCODER = (entry, sink) -> {
        sink.putObject(MAP_KEY, ((Map.Entry<?, ?>) entry).getKey());
        sink.putObject(MAP_VALUE, ((Map.Entry<?, ?>) entry).getValue());
    };

    /**
     * Builds the annotation at runtime so the map-entry descriptors can carry it without a
     * declared field.
     */
    private static Protobuf protobuf(int tag) {
        return new Protobuf() {
            @Override
            public int tag() {
                return tag;
            }

            @Override
            public IntEncoding intEncoding() {
                return IntEncoding.DEFAULT;
            }

            @Override
            public Class<Protobuf> annotationType() {
                return Protobuf.class;
            }
        };
    }
}
