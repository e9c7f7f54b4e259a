/*
 * Adapts a DataProducer to the Interceptor interface: apply returns the producer's result for the
 * failure and ignores the continuation, and the constructor rejects a null producer.
 */
package di;

import kotlin.coroutines.Continuation;

import function.DataProducer;

public final class ProducerAdapter implements handler.Interceptor {
    private final DataProducer producer;

    public ProducerAdapter(DataProducer produceNewData) {
        kotlin.jvm.internal.Intrinsics.checkNotNull(produceNewData, "produceNewData");
        this.producer = produceNewData;
    }

    @Override public Object apply(handler.Failure failure, Continuation continuation)  {
        return producer.produce(failure);
    }
}
