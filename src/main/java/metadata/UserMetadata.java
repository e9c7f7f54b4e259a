package metadata;

/**
 * The user's metadata that rollout events are recorded in.
 */
public class UserMetadata {
}
