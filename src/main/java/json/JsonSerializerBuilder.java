/*
 * Builds JSON serializers that share the builder's per-class encoder and adapter maps, its
 * fallback encoder and its pretty flag; each serializer hands these to a JsonValueWriter, writes
 * one value and then calls finish. Registering a class as an encoder removes any adapter for it,
 * and the reverse, so a class sits in at most one map. The constructor registers adapters for
 * String, Boolean and Date, and the fallback passed to the writer is the encoder that throws
 * EncodingException naming the object's class.
 */
package json;

import encoding.EncodingException;
import encoding.ObjectEncoder;
import encoding.StructuredWriter;
import encoding.TypeAdapter;
import encoding.TypeEncoder;

import config.Extension;
import config.SerializerFactory;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class JsonSerializerBuilder implements SerializerFactory {
    private static final TypeEncoder unsupportedEncoder = (object, sink) -> {
        throw new EncodingException("Couldn't find encoder for type " + object.getClass().getCanonicalName());
    };
    private static final TypeAdapter stringEncoder = (object, writer) -> writer.name((String) object);
    private static final TypeAdapter booleanEncoder = (object, writer) -> writer.value((Boolean) object);
    /**
     * One shared DateSerializer instance serves every builder, since it holds no per-builder
     * state.
     */
    private static final DateSerializer dateEncoder = new DateSerializer();

    private final Map typeEncoders = new HashMap<Class<?>, TypeEncoder>();
    private final Map typeAdapters = new HashMap<Class<?>, TypeAdapter<?>>();
    private TypeEncoder fallbackEncoder = unsupportedEncoder;
    private boolean pretty = false;

    public JsonSerializerBuilder() {
        this.registerTypeAdapter(String.class, stringEncoder);
        this.registerTypeAdapter(Boolean.class, booleanEncoder);
        this.registerTypeAdapter(Date.class, dateEncoder);
    }

    /**
     * The anonymous serializer reads typeEncoders, typeAdapters, fallbackEncoder and pretty from
     * the builder each time encodeTo runs, so registrations or setPretty calls made after
     * createSerializer still affect serializers already handed out.
     */
    public ObjectEncoder createSerializer() {
        return new ObjectEncoder() {
            @Override
            public String encode(Object object) {
                StringWriter out = new StringWriter();

                // Any IOException is discarded, and whatever had been written to the StringWriter
                // by then is returned.
                try {
                    this.encodeTo(object, out);
                } catch (IOException e) {
                    // No-Op
                }

                return out.toString();
            }

            @Override
            public void encodeTo(Object object, Writer writer) throws IOException {
                JsonValueWriter valueWriter = new JsonValueWriter(writer, typeEncoders, typeAdapters, fallbackEncoder, pretty);
                valueWriter.writeValue(object, false);
                // finish runs only after writeValue returns normally; an exception from writeValue
                // skips it.
                valueWriter.finish();
            }
        };
    }

    /**
     * The extension receives this builder and may register encoders or adapters on it before the
     * builder is returned for chaining.
     */
    public JsonSerializerBuilder applyExtension(Extension extension) {
        extension.apply(this);
        return this;
    }

    public JsonSerializerBuilder setPretty(boolean pretty) {
        this.pretty = pretty;
        return this;
    }

    @Override
    public JsonSerializerBuilder registerTypeEncoder(Class<?> forClass, TypeEncoder encoder) {
        this.typeEncoders.put(forClass, encoder);
        this.typeAdapters.remove(forClass);
        return this;
    }

    public JsonSerializerBuilder registerTypeAdapter(Class<?> forClass, TypeAdapter<?> encoder) {
        this.typeAdapters.put(forClass, encoder);
        this.typeEncoders.remove(forClass);
        return this;
    }

    private static final class DateSerializer implements TypeAdapter<Date> {
        /**
         * Formats in UTC with a literal Z and milliseconds, so the epoch instant becomes
         * "1970-01-01T00:00:00.000Z".
         */
        private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        static {
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public void write(Date value, StructuredWriter output) throws IOException {
            output.name(dateFormat.format(value));
        }
    }
}
