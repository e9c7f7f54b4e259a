package config;

/**
 * Registers a set of encoders on a SerializerFactory in one call.
 */
public interface Extension {

    /**
     * Implementations register their encoders on factory through registerTypeEncoder.
     */
    void apply(SerializerFactory factory);
}
