package app.encode;

import static org.junit.Assert.assertEquals;

import encoding.FieldDescriptor;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ObjectEncoderTest {

    static final class Outer {}

    static final class Inner {}

    enum Color { RED, GREEN }

    /**
     * Builds a descriptor named "f" plus the tag, carrying a Protobuf annotation made in place
     * with the given tag and integer encoding.
     */
    private static FieldDescriptor field(int tag, Protobuf.IntEncoding encoding) {
        return FieldDescriptor.builder("f" + tag).addProperty(new Protobuf() {
            @Override
            public int tag() {
                return tag;
            }

            @Override
            public IntEncoding intEncoding() {
                return encoding;
            }

            @Override
            public Class<Protobuf> annotationType() {
                return Protobuf.class;
            }
        }).build();
    }

    // Each field kind against hand-computed protobuf wire bytes: varint, string, nested message with
    // a sint32, repeated varints, a map entry, a negative int32 (10-byte varint), a default bool
    // (left out) and a fixed32.
    @Test
    public void encodesTheExpectedWireBytes() {
        byte[] bytes = ObjectEncoder.builder()
                .registerEncoder(Outer.class, (o, sink) -> {
                    // The key is 08 (tag 1 << 3, varint). 150 follows as 96 01: the low seven bits
                    // with the continuation bit set, then 1.
                    sink.putLong(field(1, Protobuf.IntEncoding.DEFAULT), 150);
                    sink.putObject(field(2, Protobuf.IntEncoding.DEFAULT), "testing");
                    // Inner writes sint32 -2, which zigzags to 3. The nested message is 08 03, so
                    // its length prefix is 2.
                    sink.putObject(field(3, Protobuf.IntEncoding.DEFAULT), new Inner());
                    // The list is written unpacked, one key per element: 20 01, then 20 ac 02 for
                    // 300.
                    sink.putObject(field(4, Protobuf.IntEncoding.DEFAULT), Arrays.asList(1, 300));
                    // A map entry goes out as a nested message: key "a" as field 1 (0a 01 61),
                    // value 1 as field 2 (10 01).
                    sink.putObject(field(5, Protobuf.IntEncoding.DEFAULT), Collections.singletonMap("a", 1));
                    // An int32 of -1 is sign-extended to 64 bits, so its varint takes ten bytes.
                    sink.putInt(field(6, Protobuf.IntEncoding.DEFAULT), -1);
                    // false is the default, so field 7 writes nothing at all.
                    sink.putBoolean(field(7, Protobuf.IntEncoding.DEFAULT), false);
                    // Fixed encoding: key 45 (tag 8 << 3 | 5), then four little-endian bytes.
                    sink.putInt(field(8, Protobuf.IntEncoding.FIXED), 1);
                })
                .registerEncoder(Inner.class, (o, sink) -> sink.putInt(field(1, Protobuf.IntEncoding.SIGNED), -2))
                .build()
                .encodeToBytes(new Outer());
        // Zero-padding to two hex digits per byte keeps leading zero bytes, which BigInteger would
        // otherwise drop.
        assertEquals("089601" + "120774657374696e67" + "1a020803" + "2001" + "20ac02" + "2a050a01611001"
                + "30ffffffffffffffffff01" + "4501000000",
                String.format("%0" + bytes.length * 2 + "x", new BigInteger(1, bytes)));
    }

    // A repeated enum keeps every element, the first constant (ordinal 0) included.
    @Test
    public void repeatedEnumKeepsTheFirstConstant() {
        byte[] bytes = ObjectEncoder.builder()
                .registerEncoder(Outer.class, (o, sink) ->
                        sink.putObject(field(1, Protobuf.IntEncoding.DEFAULT), Arrays.asList(Color.RED, Color.GREEN)))
                .build()
                .encodeToBytes(new Outer());
        assertEquals("0800" + "0801", String.format("%0" + bytes.length * 2 + "x", new BigInteger(1, bytes)));
    }
}
