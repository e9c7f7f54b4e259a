package report;

/**
 * Told about a native crash session once it is opened.
 */
public interface SessionCallback {
}
