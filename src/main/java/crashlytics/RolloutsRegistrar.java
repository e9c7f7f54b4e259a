package crashlytics;

import metadata.UserMetadata;
import deferred.DeferredRegistry;
import deferred.Provider;
import events.EventSink;

/**
 * Subscribes user metadata to rollout events once the event sink becomes available.
 */
public class RolloutsRegistrar {
    private final DeferredRegistry deferredProvider;

    public RolloutsRegistrar(DeferredRegistry deferredProvider) {
        this.deferredProvider = deferredProvider;
    }

    private static void registerSubscriber(RolloutsSubscriber subscriber, Provider<EventSink> eventSink) {
        eventSink.get().subscribe("firebase", subscriber);
        CrashlyticsLogger.getInstance().debug("Registering RemoteConfig Rollouts subscriber");
    }

    /**
     * A null metadata only logs a warning; no subscriber is created.
     */
    public void register(UserMetadata userMetadata) {
        if (userMetadata == null) {
            CrashlyticsLogger.getInstance().warn("Didn't successfully register with UserMetadata for rollouts listener");
            return;
        }
        RolloutsSubscriber subscriber = new RolloutsSubscriber(userMetadata);

        // The subscription waits for the registry to supply the event sink.
        deferredProvider.register(eventSinkProvider -> registerSubscriber(subscriber, eventSinkProvider));
    }
}
