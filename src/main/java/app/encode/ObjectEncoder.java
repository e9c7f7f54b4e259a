/*
 * Encodes an object to a stream or a byte array through a DataWriter, using encoders registered
 * per class. The nested Builder collects those encoders and a fallback that by default throws
 * EncodingException. build copies both maps, so registrations made later do not change an
 * ObjectEncoder already built. encode creates a new DataWriter for each call, sharing the maps and
 * the fallback.
 */
package app.encode;

import encoding.TypeEncoder;
import encoding.EncodingException;
import encoding.FieldValueSink;
import encoderconfig.Configurator;
import encoderconfig.EncoderRegistry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class ObjectEncoder {

    public static final class Builder implements EncoderRegistry{

        private final Map objectEncoders;
        private final Map valueEncoders;
        private TypeEncoder fallbackEncoder;

        public Builder() {
            objectEncoders = new HashMap();
            valueEncoders = new HashMap();
            fallbackEncoder = DEFAULT_FALLBACK_ENCODER;
        }

        /**
         * The default fallback throws, naming the canonical class of the object that had no
         * encoder.
         */
        private static final TypeEncoder DEFAULT_FALLBACK_ENCODER = (obj, fieldvaluesink) -> throwNoEncoder(obj, fieldvaluesink);

        private static void throwNoEncoder(Object obj, FieldValueSink fieldvaluesink) {
            throw new EncodingException((new StringBuilder()).append("Couldn't find encoder for type ").append(obj.getClass().getCanonicalName()).toString());
        }

        public ObjectEncoder build() {
            return new ObjectEncoder(new HashMap(objectEncoders), new HashMap(valueEncoders), fallbackEncoder);
        }

        public Builder configure(Configurator configurator) {
            // The configurator registers its encoders through this builder, which is then returned
            // for chaining.
            configurator.configure(this);
            return this;
        }


        @Override
        public Builder registerEncoder(Class clazz, TypeEncoder encoder) {
            objectEncoders.put(clazz, encoder);
            // Removing the class from valueEncoders keeps each class in at most one of the two
            // maps, with the newest registration winning.
            valueEncoders.remove(clazz);
            return this;
        }

    }
;





    private final Map objectEncoders;






    private final Map valueEncoders;


    private final TypeEncoder fallbackEncoder;

    /**
     * Uses the maps as given; Builder.build always passes fresh copies.
     */
    ObjectEncoder(Map objectEncoders, Map valueEncoders, TypeEncoder fallbackEncoder) {
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void encode(Object obj, OutputStream outputstream) throws IOException {
        DataWriter datawriter = new DataWriter(outputstream, objectEncoders, valueEncoders, fallbackEncoder);
        datawriter.writeObject(obj);
    }

    public byte[] encodeToBytes(Object obj) {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        try {
            encode(obj, bytearrayoutputstream);
        } catch (IOException ignored) {}
        return bytearrayoutputstream.toByteArray();
    }
}
