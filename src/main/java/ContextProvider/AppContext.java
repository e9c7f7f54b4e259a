/*
 * Application base class that stores itself as a static context and runs the process start-up
 * sequence in onCreate: logging, crash reporting, optional Stetho debugging, preferences,
 * notification channels, permission groups, the user agent and a series of service initializers.
 * Subclasses can change single steps by overriding the protected hooks initCommons, logBuildInfo,
 * initSdBackup and setupExtra. The static context and the user-agent base are filled in only
 * during onCreate, so getAppContext and buildUserAgent depend on it having run.
 */
package ContextProvider;

import app.contacts.query.DataDefenderBootstrap;
import app.contacts.query.DeviceSupport;
import app.contacts.query.PermissionChecker;

import app.logsave.LogContextProvider;

import app.mail.MailAppConfig;

import app.backup.sender.RcsBackupInitializer;

import appbase.ApplicationSupport;
import appbase.BaseApplication;

import android.content.Context;
import android.os.Build;

import com.facebook.stetho.Stetho;
import com.lanretix.android.ausdbackup.process.sdbackup.SdBackupManager;
import com.lanretix.android.ausdbackup.process.sdbackup.SdBackupState;
import com.lanretix.android.mamoru.commons.AppInitializer;
import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.commons.BackupNotification;
import com.lanretix.android.mamoru.commons.CrashReportInitializer;
import com.lanretix.android.mamoru.commons.DummyAnalytics;
import com.lanretix.android.mamoru.commons.DummyInitializer;
import com.lanretix.android.mamoru.commons.MetaDataUtils;
import com.lanretix.android.mamoru.commons.NetworkUtils;
import com.lanretix.android.mamoru.commons.ObfuscatedStrings;
import com.lanretix.android.mamoru.preferences.BaseProcessPreferences;
import com.lanretix.android.mamoru.preferences.EnvironmentSettings;
import com.lanretix.android.mamoru.preferences.ProcessPreferences;
import com.lanretix.android.mamoru.provider.ProviderSetup;

import java.io.OutputStream;
import java.io.PrintStream;

import setup.EarlySetup;

public abstract class AppContext extends BaseApplication implements LogContextProvider {
    private static final String TAG = "a";
    protected static Context appContext;
    private static String userAgentBase;
    // Discards everything written to it.
    private final PrintStream nullStream = new PrintStream(new OutputStream() {
        @Override
        public void write(int b) {
        }
    });

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Appends the current network type to the stored base, giving
     * model_release_suffix_networktype; if initUserAgent has not run yet, userAgentBase is null
     * and the result starts with "null".
     */
    public static String buildUserAgent() {
        String str = "_" + NetworkUtils.getNetworkType(appContext);
        AppLogger.debug(TAG, "UA:" + userAgentBase + str);
        return userAgentBase + str;
    }

    /**
     * Replaces both standard streams for the whole process, so anything printed to System.out or
     * System.err afterwards is lost.
     */
    private void silenceStdStreams() {
        System.setOut(this.nullStream);
        System.setErr(this.nullStream);
    }

    static void setAppContext(Context context) {
        appContext = context;
    }

    static void initUserAgent() {
        userAgentBase = Build.MODEL + "_" + Build.VERSION.RELEASE + "_datamamoru_8.09.94";
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Called after super so the base context is already attached when ApplicationSupport
        // receives this instance.
        ApplicationSupport.attach(this);
    }

    protected void logBuildInfo() {
        AppLogger.info("BuildConfig\n\tAPPLICATION_ID=com.lanretix.android.ausdbackup\n\tFLAVOR=sdSpSduiSdlMinRNotCloudVSd\n\tVERSION=8.09.94/80994\n\tBUILD_VERSION=jenkins-exampleMamoru-android_July24Development-release-123-123");
        AppLogger.info("Model name=" + DeviceSupport.getDeviceModel());
    }

    protected void initSdBackup() {
        SdBackupManager.setup(this);
    }

    /**
     * Empty by default; it runs as the very last step of onCreate, after the standard streams are
     * silenced.
     */
    protected void setupExtra() {
    }

    protected void initCommons() {
        AppLogger.init(this, false, false);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the other initializers so that any of them reading getAppContext gets this
        // instance rather than null.
        setAppContext(this);
        initCommons();
        CrashReportInitializer.init(this);
        // Stetho is set up only when the debug_db metadata flag is true; a missing flag defaults
        // to false.
        if (MetaDataUtils.getMetaBoolean("debug_db", false)) {
            Stetho.initialize(Stetho.newInitializerBuilder(this).enableDumpapp(Stetho.defaultDumperPluginsProvider(this)).enableWebKitInspector(Stetho.defaultInspectorModulesProvider(this)).build());
        }
        EarlySetup.run();
        EnvironmentSettings.init(this);
        DataDefenderBootstrap.install();
        BaseProcessPreferences preferences = ProcessPreferences.create(this);
        preferences.setBackupProcessRunning(4);
        preferences.setRestoreProcessRunning(4);
        try {
            // An IllegalArgumentException from this step is only logged as a warning, and start-up
            // carries on.
            ObfuscatedStrings.setKeyParts(new ObfuscatedStrings.EncodedText(getPackageName()));
        } catch (IllegalArgumentException e) {
            AppLogger.warn(TAG, "onCreate", e);
        }
        logBuildInfo();
        BackupNotification.initChannels(this);
        PermissionChecker.requestPlatformGroups(this);
        AppInitializer.init(this);
        // Must run before buildUserAgent is used; the debug line after it logs only the base part,
        // without a network type.
        initUserAgent();
        AppLogger.debug(TAG, "generate UserAgent : " + userAgentBase);
        MailAppConfig.applyDefaults();
        RcsBackupInitializer.initialize();
        DummyAnalytics.initialize(this);
        DummyInitializer.initialize(this);
        SdBackupState.init(this);
        initSdBackup();
        ProviderSetup.init(this);
        // Placed after every initializer, so their output to the standard streams is still
        // printed; only setupExtra and later code are silenced.
        silenceStdStreams();
        setupExtra();
    }
}
