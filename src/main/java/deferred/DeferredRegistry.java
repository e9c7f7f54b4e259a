package deferred;

import java.util.ArrayList;
import java.util.List;

/**
 * A component that may become available later. Handlers registered before it arrives are kept and
 * run, in order, when set is called; handlers registered after run at once.
 */
public class DeferredRegistry<T> {

    /**
     * Run with the component's provider once it is available.
     */
    public interface Handler<T> {
        void handle(Provider<T> provider);
    }

    private final List<Handler<T>> pending = new ArrayList<>();
    private volatile Provider<T> provider = null;

    public void register(Handler<T> handler) {
        Provider<T> available;
        synchronized (this) {
            available = provider;
            if (available == null) {
                pending.add(handler);
                return;
            }
        }
        // Runs outside the lock, so a slow handler never blocks other registrations or set.
        handler.handle(available);
    }

    public void set(Provider<T> provider) {
        List<Handler<T>> handlers;
        synchronized (this) {
            if (this.provider != null) {
                throw new IllegalStateException("provider already set");
            }
            this.provider = provider;
            // Copied and cleared under the lock; the handlers then run after it is released, in
            // registration order, on the thread calling set.
            handlers = new ArrayList<>(pending);
            pending.clear();
        }
        for (Handler<T> handler : handlers) {
            handler.handle(provider);
        }
    }
}
