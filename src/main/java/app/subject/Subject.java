package app.subject;

/**
 * Whom a policy is created for.
 */
public interface Subject {
}
