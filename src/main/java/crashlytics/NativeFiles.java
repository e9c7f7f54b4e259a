package crashlytics;

import report.ReportModel.ReportMetadata;

import java.io.File;

/**
 * Per-session native crash file locations; implementations may return null.
 */
public interface NativeFiles {
    File getMinidumpDir();

    File getNativeReportsDir();

    File getSessionsDir();

    ReportMetadata getMetadataStore();

    File getMetadataDir();

    File getPrivateLogsDir();

    File getInvalidDir();
}
