package crashlytics;

import report.SessionCallback;

/**
 * Native crash support; DeferredNativeBridge stands in for it until the real implementation
 * arrives.
 */
public interface NativeBridge {

    NativeFiles getNativeFiles(String sessionId);

    boolean isAvailable();

    void openSession(String sessionId, String sessionName, long startedAtNanos, SessionCallback callback);

    boolean hasNativeSession(String sessionId);
}
