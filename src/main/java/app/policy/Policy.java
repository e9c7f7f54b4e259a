package app.policy;

/**
 * Decides whether a request of the given type on a resource is accepted.
 */
public interface Policy {

    /**
     * The resource is passed as a plain Object, and the request kind as a Request.
     */
    boolean accepts(Object resource, Request type);
}
