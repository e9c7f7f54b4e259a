package listeners;

/**
 * A source of analytics events that listeners attach to.
 */
public interface ListenerSource {

    /**
     * Callback attached to a ListenerSource.
     */
    interface Listener {
    }
}
