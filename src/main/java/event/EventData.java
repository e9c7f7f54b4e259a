/*
 * Immutable event value holding an optional integer code, a required payload and a required
 * priority; the constructor throws NullPointerException when payload or priority is null. Product
 * data and event context are always reported as null. equals, hashCode and toString are built on
 * the three stored fields only.
 */
package event;

final class EventData extends Event {
    EventData(Integer code, Object payload, Priority priority, EventContext context, ProductData productData) {
        this.code = code;
        if (payload == null) {
            throw new NullPointerException("Null payload");
        }
        this.payload = payload;
        if (priority == null) {
            throw new NullPointerException("Null priority");
        }
        this.priority = priority;
    }

    private final Integer code;
    private final Object payload;
    private final Priority priority;

    @Override
    public Integer getCode() {
        return code;
    }

    @Override
    public ProductData getProductData() {
        return null;
    }

    @Override
    public Object getPayload() {
        return payload;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public EventContext getEventContext() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        boolean z = true;
        if (o == this) {
            return true;
        }
        if (o instanceof Event) {
            Event other = (Event) o;
            // A null code matches only a null code; payload and priority are non-null by
            // construction, so equals is called on them directly. The other event's context and
            // product data are read but never affect the result.
            if ((code == null ? other.getCode() == null : code.equals(other.getCode())) && payload.equals(other.getPayload()) && priority.equals(other.getPriority())) {
                other.getEventContext();
                other.getProductData();
            } else {
                z = false;
            }
            return z;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Starts at 1 and, for each of five components, multiplies by 1000003 and then XORs in
        // that component's hash; a null code contributes 0, and the last two rounds always XOR in
        // 0 for product data and context.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= (code == null ? 0 : code.hashCode());
        h$ *= 1000003;
        h$ ^= payload.hashCode();
        h$ *= 1000003;
        h$ ^= priority.hashCode();
        h$ *= 1000003;
        h$ ^= 0;
        h$ *= 1000003;
        h$ ^= 0;
        return h$;
    }

    @Override
    public String toString() {
        return "Event{"
                + "code=" + code + ", "
                + "payload=" + payload + ", "
                + "priority=" + priority + ", "
                + "productData=" + null + ", "
                + "eventContext=" + null
                + "}";
    }
}
