package encoderconfig;

/**
 * Registers a set of encoders on an EncoderRegistry in one call.
 */
public interface Configurator {

    /**
     * Each call adds its encoders to the registry it is given.
     */
    void configure(EncoderRegistry registry);
}
