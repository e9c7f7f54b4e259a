package events;

import crashlytics.RolloutsSubscriber;

/**
 * A source of rollout events that subscribers attach to by name.
 */
public interface EventSink {

    /**
     * The subscriber is attached under the name given here.
     */
    void subscribe(String name, RolloutsSubscriber subscriber);
}
