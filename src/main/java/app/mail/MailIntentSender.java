/*
 * Sends explicit broadcasts to the mail-app slot that MailAppRegistry picks, each built from that
 * slot's row: receiver class [2], an action from the row, and calling_package and calling_class
 * extras. Every send first checks row entry [1]. When it is empty, the target is verified with
 * isPackageInstalled, and the requests also register AuMailResultReceiver. Otherwise the broadcast
 * goes out restricted to that permission. A REGISTER result pairs with a later
 * unregisterResultReceiver call.
 */
package app.mail;

import app.contacts.query.FileUtils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanretix.android.ausdbackup.process.mail.AuMailResultReceiver;
import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.commons.StringUtils;

import java.io.File;
import java.util.ArrayList;

public abstract class MailIntentSender {

    private static final String TAG = "d";

    /**
     * Launch intent for the app's permission screen: action from row [4], component from package
     * [0] and activity [3].
     */
    public static Intent createPermissionIntent() {
        String[] info = MailAppRegistry.getCurrentPackageInfo();
        Intent intent = new Intent();
        intent.setAction(info[4]);
        intent.setClassName(info[0], info[3]);
        return intent;
    }

    /**
     * Returns ERROR when an unprotected slot fails verification, with nothing sent. Returns
     * REGISTER after registering the result receiver for it, or NONE when the row names a
     * permission.
     */
    public static SendResult sendExportSizeRequest(Context context) {
        String[] info = MailAppRegistry.getCurrentPackageInfo();
        SendResult result = SendResult.ERROR;
        if (StringUtils.isEmpty(info[1])) {
            if (!MailAppRegistry.isPackageInstalled(context, info[0])) {
                AppLogger.warn(TAG, "[sendExportSizeRequest] Not partner email app=" + info[0]);
                return result;
            }
            AuMailResultReceiver.register();
            result = SendResult.REGISTER;
        } else {
            result = SendResult.NONE;
        }
        Intent intent = new Intent(info[8]);
        intent.setClassName(info[0], info[2]);
        intent.putExtra("calling_package", context.getPackageName());
        intent.putExtra("calling_class", info[18]);
        FileUtils.dumpIntent(TAG, intent);
        // A null permission (slot 1's row) puts no requirement on receivers. When one is set, only
        // receivers holding it get the intent.
        context.sendBroadcast(intent, info[1]);
        return result;
    }

    /**
     * Uses the export-cancel action from row [7]. Unlike the requests, cancels register no
     * receiver and report nothing. They are skipped only when an unprotected slot fails
     * verification.
     */
    public static void sendExportCancel(Context context) {
        AppLogger.debug(TAG, "[sendMailExportCancel] installed au Email APP = " + MailAppRegistry.isNormalState());
        String[] info = MailAppRegistry.getCurrentPackageInfo();
        if (StringUtils.isEmpty(info[1]) && !MailAppRegistry.isPackageInstalled(context, info[0])) {
            AppLogger.warn(TAG, "[sendMailExportCancel] Not partner email app=" + info[0]);
            return;
        }
        Intent intent = new Intent(info[7]);
        intent.setClassName(info[0], info[2]);
        intent.putExtra("calling_package", context.getPackageName());
        intent.putExtra("calling_class", info[18]);
        FileUtils.dumpIntent(TAG, intent);
        context.sendBroadcast(intent, info[1]);
    }

    /**
     * Same as sendExportCancel, but with the import-cancel action from row [14].
     */
    public static void sendImportCancel(Context context) {
        AppLogger.debug(TAG, "[sendMailImportCancel] installed au Email APP = " + MailAppRegistry.isNormalState());
        String[] info = MailAppRegistry.getCurrentPackageInfo();
        if (StringUtils.isEmpty(info[1]) && !MailAppRegistry.isPackageInstalled(context, info[0])) {
            AppLogger.warn(TAG, "[sendMailImportCancel] Not partner email app=" + info[0]);
            return;
        }
        Intent intent = new Intent(info[14]);
        intent.setClassName(info[0], info[2]);
        intent.putExtra("calling_package", context.getPackageName());
        intent.putExtra("calling_class", info[18]);
        FileUtils.dumpIntent(TAG, intent);
        context.sendBroadcast(intent, info[1]);
    }

    /**
     * Export request with action [6]. The URI is set as the intent data, and the path extra is
     * added only when path is non-empty.
     */
    public static SendResult sendExportBroadcast(Context context, String path, Uri uri) {
        AppLogger.debug(TAG, "[sendMaliExportBroadcast] installed au Email APP = " + MailAppRegistry.isNormalState());
        String[] info = MailAppRegistry.getCurrentPackageInfo();
        SendResult result = SendResult.ERROR;
        if (StringUtils.isEmpty(info[1])) {
            if (!MailAppRegistry.isPackageInstalled(context, info[0])) {
                AppLogger.warn(TAG, "[sendMaliExportBroadcast] Not partner email app=" + info[0]);
                return result;
            }
            AuMailResultReceiver.register();
            result = SendResult.REGISTER;
        } else {
            result = SendResult.NONE;
        }
        Intent intent = new Intent();
        intent.setAction(info[6]);
        intent.setClassName(info[0], info[2]);
        intent.setData(uri);
        if (StringUtils.isNotEmpty(path)) {
            intent.putExtra("path", path);
        }
        // Here calling_package is a fixed string rather than context.getPackageName(), which the
        // other sends use.
        intent.putExtra("calling_package", "com.lanretix.android.ausdbackup");
        intent.putExtra("calling_class", info[18]);
        FileUtils.dumpIntent(TAG, intent);
        context.sendBroadcast(intent, info[1]);
        return result;
    }

    /**
     * files is read only when supportsDocumentTree is false, where each file becomes an absolute
     * path in the path extra. With document-tree support, only uriList in the data extra carries
     * the files. permissionString goes out as the format extra.
     */
    public static SendResult sendImportBroadcast(Context context, String permissionString, File[] files, ArrayList uriList) {
        AppLogger.debug(TAG, "[sendMaliImportBroadcast] installed au Email APP = " + MailAppRegistry.isNormalState());
        ArrayList<String> pathList = null;
        if (!FileUtils.supportsDocumentTree) {
            pathList = new ArrayList<>();
            for (File f : files) {
                AppLogger.debug(TAG, "[sendMaliImportBroadcast]" + f);
                pathList.add(f.getAbsolutePath());
            }
        }
        String[] info = MailAppRegistry.getCurrentPackageInfo();
        SendResult result = SendResult.ERROR;
        if (StringUtils.isEmpty(info[1])) {
            if (!MailAppRegistry.isPackageInstalled(context, info[0])) {
                AppLogger.warn(TAG, "[sendMaliImportBroadcast] Not partner email app=" + info[0]);
                return result;
            }
            AuMailResultReceiver.register();
            result = SendResult.REGISTER;
        } else {
            result = SendResult.NONE;
        }
        Intent intent = new Intent();
        intent.setAction(info[13]);
        intent.setClassName(info[0], info[2]);
        intent.putExtra("format", permissionString);
        if (pathList != null) {
            intent.putStringArrayListExtra("path", pathList);
        }
        intent.putParcelableArrayListExtra("data", uriList);
        intent.putExtra("calling_package", context.getPackageName());
        intent.putExtra("calling_class", info[18]);
        FileUtils.dumpIntent(TAG, intent);
        context.sendBroadcast(intent, info[1]);
        return result;
    }

    /**
     * Counterpart to the AuMailResultReceiver.register call behind a REGISTER result.
     */
    public static void unregisterResultReceiver() {
        AuMailResultReceiver.unregister();
    }

    /**
     * NONE means sent under a permission, REGISTER means sent after registering the result
     * receiver, and ERROR means not sent.
     */
    public static enum SendResult {
        NONE,
        REGISTER,
        ERROR;

    }

}
