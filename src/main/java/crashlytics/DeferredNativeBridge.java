package crashlytics;

import report.ReportModel.ReportMetadata;
import report.SessionCallback;
import deferred.DeferredRegistry;
import deferred.Provider;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Forwards to a native bridge that may arrive later. Until then queries answer "absent", and
 * session opens are queued with the registry rather than dropped.
 */
public final class DeferredNativeBridge implements NativeBridge {

    /**
     * Every getter returns null, so callers of getNativeFiles must handle null directories and
     * metadata.
     */
    private static final NativeFiles NO_OP_FILES = new NoOpNativeFiles();

    private final DeferredRegistry deferredProvider;

    /**
     * Null until the registry delivers the provider. The atomic reference lets other threads see
     * the bridge once it is set.
     */
    private final AtomicReference<NativeBridge> nativeBridge = new AtomicReference<>(null);

    public DeferredNativeBridge(DeferredRegistry deferredProvider) {
        this.deferredProvider = deferredProvider;
        deferredProvider.register(this::onNativeAvailable);
    }

    /**
     * Runs when the registry supplies the provider. From then on the getters forward to the real
     * bridge.
     */
    private void onNativeAvailable(Provider<NativeBridge> provider) {
        CrashlyticsLogger.getInstance().debug("Crashlytics native component now available.");
        nativeBridge.set(provider.get());
    }

    private static void openDeferredSession(String sessionId, String sessionName, long startedAtNanos, SessionCallback callback, Provider<NativeBridge> nativeBridgeProvider) {
        nativeBridgeProvider.get().openSession(sessionId, sessionName, startedAtNanos, callback);
    }

    @Override
    public NativeFiles getNativeFiles(String sessionId) {
        NativeBridge bridge = nativeBridge.get();
        return (bridge != null) ? bridge.getNativeFiles(sessionId) : NO_OP_FILES;
    }

    @Override
    public boolean isAvailable() {
        NativeBridge bridge = nativeBridge.get();
        return (bridge != null) && bridge.isAvailable();
    }

    @Override
    public void openSession(String sessionId, String sessionName, long startedAtNanos, SessionCallback callback) {
        CrashlyticsLogger.getInstance().verbose("Deferring native open session: " + sessionId);
        deferredProvider.register(nativeBridgeProvider -> openDeferredSession(sessionId, sessionName, startedAtNanos, callback, nativeBridgeProvider));
    }

    @Override
    public boolean hasNativeSession(String sessionId) {
        NativeBridge bridge = nativeBridge.get();
        return (bridge != null) && bridge.hasNativeSession(sessionId);
    }

    private static final class NoOpNativeFiles implements NativeFiles {
        private NoOpNativeFiles() {
        }

        @Override
        public File getMinidumpDir() {
            return null;
        }

        @Override
        public File getNativeReportsDir() {
            return null;
        }

        @Override
        public File getSessionsDir() {
            return null;
        }

        @Override
        public ReportMetadata getMetadataStore() {
            return null;
        }

        @Override
        public File getMetadataDir() {
            return null;
        }

        @Override
        public File getPrivateLogsDir() {
            return null;
        }

        @Override
        public File getInvalidDir() {
            return null;
        }
    }
}
