package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import com.lanretix.android.auemail.Backup;
import com.lanretix.android.auemail.provider.MailInfoProvider;
import com.lanretix.android.cmail.backup.api.provider.RoomListProvider;
import com.lanretix.android.cmail.backup.api.receiver.BackupRestoreReceiverDangerous;
import com.lanretix.android.cmail.backup.api.receiver.BackupRestoreReceiverNormal;
import com.lanretix.android.cmail.service.SmsBackupRestoreReceiver;

/** Installs the partner apps' stand-ins (stubs/com/lanretix/android/...) as the device would have them. */
public final class PartnerApps {
    public static final String CMAIL = "com.lanretix.android.cmail";
    public static final String AUEMAIL = "com.lanretix.android.auemail";

    private PartnerApps() {
    }

    /** The messaging app at the given version code: launcher activity, its receivers (manifest and running) and its room-list provider. */
    public static void installMessagingApp(int versionCode) {
        install(CMAIL, versionCode, CMAIL + ".ui.MainActivity");
        String vmessage = CMAIL + ".vmessage.backup.";
        // Each permission goes on both the manifest entry and the running registration, as the one
        // a sender must hold.
        receiver(new SmsBackupRestoreReceiver(), CMAIL + ".permission.vmessage",
                vmessage + "export_request", vmessage + "import_request", vmessage + "export_cancel",
                vmessage + "import_cancel", vmessage + "export_last_modified_request");
        String action = CMAIL + ".action.";
        receiver(new BackupRestoreReceiverDangerous(), CMAIL + ".permission.backup_data",
                action + "GET_ROOM_LIST", action + "REQUEST_EXPORT", action + "REQUEST_RESTORE");
        receiver(new BackupRestoreReceiverNormal(), CMAIL + ".permission.backup_action",
                action + "GET_RCS_STATUS", action + "CANCEL_EXPORT", action + "CANCEL_RESTORE");
        // Registered under the provider's own authority, so the app reaches it by its usual
        // content URIs.
        Robolectric.setupContentProvider(RoomListProvider.class, RoomListProvider.AUTHORITY);
    }

    /** The mail app auemail (MailAppRegistry slot 0) at the given version code: its backup receiver and account provider. */
    public static void installMailApp(int versionCode) {
        install(AUEMAIL, versionCode, AUEMAIL + ".MainActivity");
        receiver(new Backup(), AUEMAIL + ".permission.vmessage", AUEMAIL + ".export_size_request",
                AUEMAIL + ".export_request", AUEMAIL + ".export_cancel", AUEMAIL + ".import_request",
                AUEMAIL + ".import_cancel", AUEMAIL + ".export_last_modified_request");
        Robolectric.setupContentProvider(MailInfoProvider.class, MailInfoProvider.AUTHORITY);
    }

    /** The mail app as shipped before the user installs it from the store: a stub package (version 0, "_Stub" name). */
    public static void installMailAppStub() {
        // Version code 0 and the "_Stub" name mark the package that ships before the store
        // install.
        install(AUEMAIL, 0, "1.0_Stub", AUEMAIL + ".MainActivity");
    }

    /** Installs a package with a launcher activity at the given version code. */
    public static void install(String packageName, int versionCode, String launcherClass) {
        // The version name is the code as text, so code 5 gives "5".
        install(packageName, versionCode, String.valueOf(versionCode), launcherClass);
    }

    public static void install(String packageName, int versionCode, String versionName, String launcherClass) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.versionName = versionName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = true;
        info.applicationInfo.targetSdkVersion = Build.VERSION_CODES.TIRAMISU;
        pm.installPackage(info);
        ComponentName launcher = new ComponentName(packageName, launcherClass);
        // IfNotPresent: installing the same package again reuses the activity entry that is
        // already there.
        pm.addActivityIfNotPresent(launcher);
        // MAIN plus LAUNCHER, so a launch-intent lookup for the package finds this activity.
        IntentFilter main = new IntentFilter("android.intent.action.MAIN");
        main.addCategory("android.intent.category.LAUNCHER");
        pm.addIntentFilterForActivity(launcher, main);
    }

    /** A partner receiver: declared in the package manager (for queryBroadcastReceivers) and running (so sent broadcasts reach it). */
    public static void receiver(BroadcastReceiver receiver, String permission, String... actions) {
        Application app = RuntimeEnvironment.getApplication();
        // The owner comes from the receiver's class name. Anything not under the messaging app's
        // package counts as the mail app's, so com.lanretix.android.auemail.Backup maps to
        // AUEMAIL.
        String pkg = receiver.getClass().getName().startsWith(CMAIL) ? CMAIL : AUEMAIL;
        ComponentName name = new ComponentName(pkg, receiver.getClass().getName());
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ActivityInfo info = pm.addReceiverIfNotPresent(name);
        info.permission = permission;
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        pm.addIntentFilterForReceiver(name, filter);
        // RECEIVER_EXPORTED lets broadcasts from other packages reach it, and the app under test
        // is one of them.
        app.registerReceiver(receiver, filter, permission, null, Context.RECEIVER_EXPORTED);
    }
}
