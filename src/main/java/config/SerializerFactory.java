package config;

import encoding.TypeEncoder;

/**
 * Takes the encoder to use for a class.
 */
public interface SerializerFactory {

    /**
     * It returns a SerializerFactory, so several registrations can be chained in one expression.
     */
    SerializerFactory registerTypeEncoder(Class<?> forClass, TypeEncoder encoder);
}
