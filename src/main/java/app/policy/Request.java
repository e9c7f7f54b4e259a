package app.policy;

/**
 * The kind of request a Policy is asked about.
 */
public interface Request {
}
