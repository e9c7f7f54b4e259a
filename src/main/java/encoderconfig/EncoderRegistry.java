package encoderconfig;

import encoding.TypeEncoder;

/**
 * Takes the encoder to use for a class.
 */
public interface EncoderRegistry {

    /**
     * Returns a registry, so registrations can be chained.
     */
    EncoderRegistry registerEncoder(Class clazz, TypeEncoder encoder);
}
