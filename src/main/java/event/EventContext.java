package event;

/**
 * Context attached to an event.
 */
public abstract class EventContext {
}
