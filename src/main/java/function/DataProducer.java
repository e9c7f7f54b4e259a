package function;

import handler.Failure;

/**
 * Produces new data to use in place of data that failed to read.
 */
public interface DataProducer {

    /**
     * Returns the replacement data for what the failure could not read.
     */
    Object produce(Failure failure);
}
