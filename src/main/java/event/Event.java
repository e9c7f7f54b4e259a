package event;

/**
 * An event to send: an optional code, a payload and a priority, with optional product data and
 * context.
 */
public abstract class Event {

    /**
     * Null when the event has no code, which Integer allows.
     */
    public abstract Integer getCode();

    public abstract Object getPayload();

    public abstract Priority getPriority();

    public abstract ProductData getProductData();

    public abstract EventContext getEventContext();
}
