package app.encode;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The protobuf field number and integer encoding of a field; added to its FieldDescriptor as a
 * property so DataWriter can write the field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.ANNOTATION_TYPE)
public @interface Protobuf {

    /**
     * Field number, written as (tag << 3) | wire type, so tag 1 with a length-delimited value
     * gives the key byte 0x0A.
     */
    int tag();

    IntEncoding intEncoding() default IntEncoding.DEFAULT;

    /**
     * DEFAULT: varint (int32/int64); SIGNED: zigzag varint (sint32/sint64); FIXED: fixed32/fixed64.
     */
    enum IntEncoding {
        DEFAULT,
        SIGNED,
        FIXED
    }
}
