package crashlytics;

import metadata.UserMetadata;

/**
 * Subscribes a user's metadata to rollout events.
 */
public class RolloutsSubscriber {
    private final UserMetadata userMetadata;

    public RolloutsSubscriber(UserMetadata userMetadata) {
        // The metadata is stored as given, and null is not rejected here.
        this.userMetadata = userMetadata;
    }
}
