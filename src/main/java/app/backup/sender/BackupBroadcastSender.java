/*
 * Builds explicit intents aimed at receivers in one fixed messaging package and broadcasts them to
 * start, cancel or query SMS and RCS message backup and restore. One method instead returns an
 * activity intent for that package's permission check screen. Each sender fills the intent, dumps
 * it through dumpIntent, then sends it with a receiver permission, so only a target holding that
 * permission receives it. SMS requests name SmsResultReceiver as the component to answer, while
 * RCS requests carry only this app's package name and go out as ordered broadcasts. No state is
 * kept, and every member is static.
 */
package app.backup.sender;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.contacts.query.FileUtils;
import backup.process.ProcessEnums;

import com.lanretix.android.ausdbackup.process.sms.SmsResultReceiver;
import com.lanretix.android.mamoru.commons.AppLogger;

import java.io.File;
import java.util.ArrayList;

/**
 * Declared abstract and holding only static members, so it is used through the class name rather
 * than through instances.
 */
public abstract class BackupBroadcastSender {

    /** ログのタグ */
    private static final String logTag = "d";

    /**
     * 指定されたインテントをダンプする
     *
     * @param intent ダンプするインテント
     */
    private static void dumpIntent(Intent intent)
    {
        // Every sender calls this after its last extra is set and before sending, so the dump
        // shows exactly what is broadcast.
        FileUtils.dumpIntent(logTag, intent);
    }

    /**
     * au SMS のバックアップ権限確認画面を開くインテントを生成する
     *
     * @return 権限確認画面を開くインテント
     */
    public static Intent createPermissionCheckIntent()
    {
        Intent intent = new Intent();
        intent.setAction("com.lanretix.android.cmail.vmessage.comfirm_permission");
        // setClassName makes the intent explicit, so only that activity can handle it; the method
        // only builds the intent, and nothing is shown until the caller starts it.
        intent.setClassName("com.lanretix.android.cmail",
                "com.lanretix.android.cmail.ui.dialog.BackupPermissionCheckActivity");

        return intent;
    }

    /**
     * au SMS バックアップ キャンセルイベント通知ブロードキャスト 送信
     *
     * @param context 現在のコンテキスト
     */
    public static void sendExportCancel(Context context)
    {
        // The log string is built before the call, so isBackupNormal runs every time even though
        // its result is only logged and does not change what is sent.
        AppLogger.debug(logTag, "[sendExportCancel] installed Acme SMS APP = " + DeviceInfo.isBackupNormal(context, ProcessEnums.ProcessType.SD_BACKUP));

        Intent intent = new Intent("com.lanretix.android.cmail.vmessage.backup.export_cancel");
        // Naming the class makes the broadcast explicit: only that receiver in that package gets
        // it, not any app that matches the action.
        intent.setClassName("com.lanretix.android.cmail", "com.lanretix.android.cmail.service.SmsBackupRestoreReceiver");
        intent.putExtra("calling_package", context.getPackageName());
        // calling_package and calling_class tell the receiver which component of this app to
        // answer, here SmsResultReceiver; every SMS request in this class sends the same pair.
        intent.putExtra("calling_class", SmsResultReceiver.class.getName());
        dumpIntent(intent);

        // With a receiver permission, sendBroadcast delivers only to receivers holding that
        // permission; the broadcast is unordered and this call returns no result to the sender.
        context.sendBroadcast(intent, "com.lanretix.android.cmail.permission.vmessage");
    }

    /**
     * au SMS バックアップ ファイルの最終更新日時取得ブロードキャスト 送信
     * @param context 現在のコンテキスト
     */
    public static void sendExportLastModifiedRequest(Context context)
    {
        // Same target and caller extras as the cancel requests, but no installation check is
        // logged before sending.
        Intent intent = new Intent("com.lanretix.android.cmail.vmessage.backup.export_last_modified_request");
        intent.setClassName("com.lanretix.android.cmail", "com.lanretix.android.cmail.service.SmsBackupRestoreReceiver");
        intent.putExtra("calling_package", context.getPackageName());
        intent.putExtra("calling_class", SmsResultReceiver.class.getName());
        dumpIntent(intent);

        context.sendBroadcast(intent, "com.lanretix.android.cmail.permission.vmessage");
    }

    /**
     * au SMS リストア キャンセルイベント通知ブロードキャスト 送信
     *
     * @param context 現在のコンテキスト
     */
    public static void sendImportCancel(Context context)
    {
        AppLogger.debug(logTag, "[sendImportCancel] installed au SMS APP = " + DeviceInfo.isBackupNormal(context, ProcessEnums.ProcessType.SD_RESTORE));

        // Restore cancel mirrors sendExportCancel, differing only in the action and in logging the
        // restore process type.
        Intent intent = new Intent("com.lanretix.android.cmail.vmessage.backup.import_cancel");
        intent.setClassName("com.lanretix.android.cmail", "com.lanretix.android.cmail.service.SmsBackupRestoreReceiver");
        intent.putExtra("calling_package", context.getPackageName());
        intent.putExtra("calling_class", SmsResultReceiver.class.getName());
        dumpIntent(intent);

        context.sendBroadcast(intent, "com.lanretix.android.cmail.permission.vmessage");
    }

    /**
     * RCS メッセージ バックアップ 一覧
     *
     * @param context 現在のコンテキスト
     */
    public static void sendGetRoomList(Context context)
    {
        Intent intent = new Intent("com.lanretix.android.cmail.action.GET_ROOM_LIST");
        // RCS requests address the receiver by ComponentName, which gives the same explicit
        // delivery; room list, export and restore go to the Dangerous receiver under backup_data,
        // while cancel and status go to the Normal receiver under backup_action.
        intent.setComponent(new ComponentName("com.lanretix.android.cmail", "com.lanretix.android.cmail.backup.api.receiver.BackupRestoreReceiverDangerous"));
        // RCS requests identify the caller only by this package-name extra, with no calling class.
        intent.putExtra("com.lanretix.android.cmail.EXTRA_PACKAGE_NAME", context.getPackageName());
        dumpIntent(intent);

        // Ordered broadcast with no result receiver: receivers run one at a time, but nothing is
        // returned to this call.
        context.sendOrderedBroadcast(intent, "com.lanretix.android.cmail.permission.backup_data");
    }

    /**
     * RCSのバックアップ要求ブロードキャストを送信
     *
     * @param context        現在のコンテキスト
     * @param roomId         RoomIdの一覧
     * @param BackupFilePath バックアップファイル
     * @param rcsFolder      インテントのデータに設定するUri
     */
    public static void sendRcsExportBroadcast(Context context, String[] roomId, File BackupFilePath, Uri rcsFolder)
    {
        AppLogger.debug(logTag, "[sendRcsExportBroadcast] installed RCS APP = " + DeviceInfo.isBackupNormal(context, ProcessEnums.ProcessType.SD_BACKUP));

        Intent intent = new Intent("com.lanretix.android.cmail.action.REQUEST_EXPORT");
        intent.setComponent(new ComponentName("com.lanretix.android.cmail", "com.lanretix.android.cmail.backup.api.receiver.BackupRestoreReceiverDangerous"));
        intent.putExtra("com.lanretix.android.cmail.EXTRA_PACKAGE_NAME", context.getPackageName());

        // A null file leaves the extra out instead of reaching Uri.fromFile; a non-null file is
        // sent as a file-scheme Uri.
        if (BackupFilePath != null) {
            intent.putExtra("com.lanretix.android.cmail.EXTRA_URI_BACKUP_FILE", Uri.fromFile(BackupFilePath));
        }

        // Set even when rcsFolder is null, which leaves the intent with no data.
        intent.setData(rcsFolder);

        // Null and empty arrays both skip the extra: a roomId of length 0 sends no room list,
        // while {"a","b"} sends both ids.
        if(roomId != null && roomId.length > 0){
            intent.putExtra("com.lanretix.android.cmail.EXTRA_ROOM_LIST", roomId);
        }

        dumpIntent(intent);

        context.sendOrderedBroadcast(intent, "com.lanretix.android.cmail.permission.backup_data");
    }

    /**
     * RCSのメッセージバックアップ中止ブロードキャストを送信
     *
     * @param context 現在のコンテキスト
     */

    public static void sendRcsExportCancel(Context context){
        AppLogger.debug(logTag, "[sendRcsExportCancel] installed RCS APP = " + DeviceInfo.isBackupNormal(context, ProcessEnums.ProcessType.SD_BACKUP));

        Intent intent = new Intent("com.lanretix.android.cmail.action.CANCEL_EXPORT");
        // Cancels go to the Normal receiver under backup_action, unlike the export request, which
        // went to the Dangerous receiver.
        intent.setComponent(new ComponentName("com.lanretix.android.cmail", "com.lanretix.android.cmail.backup.api.receiver.BackupRestoreReceiverNormal"));
        intent.putExtra("com.lanretix.android.cmail.EXTRA_PACKAGE_NAME", context.getPackageName());
        dumpIntent(intent);

        context.sendOrderedBroadcast(intent, "com.lanretix.android.cmail.permission.backup_action");
    }

    /**
     * RCSのメッセージリストア要求ブロードキャストを送信
     *
     * @param context      現在のコンテキスト
     * @param paths        選択されたファイルのUri文字列の一覧
     * @param RcsDocFile   インテントのデータに設定するUri
     */
    public static void sendRcsImportBroadcast(Context context, ArrayList paths , Uri RcsDocFile)
    {
        AppLogger.debug(logTag, "[sendRcsImportBroadcast] installed RCS APP = " + DeviceInfo.isBackupNormal(context, ProcessEnums.ProcessType.SD_RESTORE));

        Intent intent = new Intent("com.lanretix.android.cmail.action.REQUEST_RESTORE");
        intent.setComponent(new ComponentName("com.lanretix.android.cmail", "com.lanretix.android.cmail.backup.api.receiver.BackupRestoreReceiverDangerous"));
        intent.putExtra("com.lanretix.android.cmail.EXTRA_PACKAGE_NAME", context.getPackageName());
        // paths must not be null, because isEmpty is called on it. Only the first element is sent,
        // and it must be a String or the cast throws; with two selected entries, the second is
        // dropped.
        if (!paths.isEmpty()) {
            intent.putExtra("com.lanretix.android.cmail.EXTRA_URI_RESTORE_FILE", Uri.parse((String) paths.get(0)));
        }
        intent.setData(RcsDocFile);

        dumpIntent(intent);

        context.sendOrderedBroadcast(intent, "com.lanretix.android.cmail.permission.backup_data");
    }

    /**
     * RCSのメッセージリストア中止ブロードキャストを送信
     *
     * @param context 現在のコンテキスト
     */
    public static void sendRcsImportCancel(Context context){
        AppLogger.debug(logTag, "[sendRcsImportCancel] installed RCS APP = " + DeviceInfo.isBackupNormal(context, ProcessEnums.ProcessType.SD_RESTORE));

        Intent intent = new Intent("com.lanretix.android.cmail.action.CANCEL_RESTORE");
        intent.setComponent(new ComponentName("com.lanretix.android.cmail", "com.lanretix.android.cmail.backup.api.receiver.BackupRestoreReceiverNormal"));
        intent.putExtra("com.lanretix.android.cmail.EXTRA_PACKAGE_NAME", context.getPackageName());
        dumpIntent(intent);

        context.sendOrderedBroadcast(intent, "com.lanretix.android.cmail.permission.backup_action");
    }

    /**
     * RCSの状態取得要求ブロードキャストを送信
     *
     * @param context 現在のコンテキスト
     */
    public static void sendRcsStatusRequest(Context context){
        Intent intent = new Intent("com.lanretix.android.cmail.action.GET_RCS_STATUS");
        intent.setComponent(new ComponentName("com.lanretix.android.cmail", "com.lanretix.android.cmail.backup.api.receiver.BackupRestoreReceiverNormal"));
        intent.putExtra("com.lanretix.android.cmail.EXTRA_PACKAGE_NAME", context.getPackageName());
        // Lets the broadcast reach the target even when its package is in the stopped state, for
        // example after a force stop; no other sender here sets this flag.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        dumpIntent(intent);

        context.sendOrderedBroadcast(intent, "com.lanretix.android.cmail.permission.backup_action");
    }

    /**
     * au SMS バックアップ 要求ブロードキャスト 送信
     *
     * @param context 現在のコンテキスト
     */
    public static void sendSmsExportBroadcast(Context context)
    {
        AppLogger.debug(logTag, "[sendSmsExportBroadcast] installed Acme SMS APP = " + DeviceInfo.isBackupNormal(context, ProcessEnums.ProcessType.SD_BACKUP));

        Intent intent = new Intent();
        intent.setAction("com.lanretix.android.cmail.vmessage.backup.export_request");
        intent.setClassName("com.lanretix.android.cmail", "com.lanretix.android.cmail.service.SmsBackupRestoreReceiver");
        // The target path comes from DeviceInfo.getExportTempDirPath() when the broadcast is sent, not
        // from the caller.
        intent.putExtra("path", DeviceInfo.getExportTempDirPath());
        intent.putExtra("calling_package", context.getPackageName());
        intent.putExtra("calling_class", SmsResultReceiver.class.getName());
        dumpIntent(intent);

        context.sendBroadcast(intent, "com.lanretix.android.cmail.permission.vmessage");
    }

    /**
     * au SMS バックアップ ダイアログ表示 ブロードキャストを送信
     *
     * @param context  現在のコンテキスト
     * @param smsResultReceiver 結果受け取り用のレシーバ
     */
    public static void sendSmsExportDialogBroadcast(Context context, BroadcastReceiver smsResultReceiver)
    {
        AppLogger.debug(logTag, "[sendSmsExportDialogBroadcast] installed au Sms APP = " + DeviceInfo.isBackupNormal(context, ProcessEnums.ProcessType.SD_BACKUP));

        Intent intent = new Intent();
        intent.setAction("com.lanretix.android.ausdbackup.process.sms.show_export_dialog");
        intent.setClassName("com.lanretix.android.cmail", "com.lanretix.android.cmail.service.SmsBackupRestoreReceiver");

        intent.putExtra("calling_package", context.getPackageName());
        intent.putExtra("calling_class", SmsResultReceiver.class.getName());
        dumpIntent(intent);

        // Ordered broadcast with a final receiver: smsResultReceiver runs after the target and
        // sees a result code that starts at Activity.RESULT_OK unless the target changes it. The
        // null scheduler runs it on the main thread, and the null data and extras start the result
        // empty.
        context.sendOrderedBroadcast(intent, "com.lanretix.android.cmail.permission.vmessage", smsResultReceiver, null, Activity.RESULT_OK, null, null);
    }

    /**
     * au SMS リストア 要求ブロードキャスト 送信
     *
     * @param context  現在のコンテキスト
     * @param format   リストアファイルのフォーマット
     * @param paths    選択されたファイルパス
     */
    public static void sendSmsImportBroadcast(Context context, String format,
                                                  ArrayList paths)
    {
        AppLogger.debug(logTag, "[sendSmsImportBroadcast] installed au SMS APP = " + DeviceInfo.isBackupNormal(context, ProcessEnums.ProcessType.SD_RESTORE));

        Intent intent = new Intent();
        intent.setAction("com.lanretix.android.cmail.vmessage.backup.import_request");
        intent.setClassName("com.lanretix.android.cmail", "com.lanretix.android.cmail.service.SmsBackupRestoreReceiver");
        // format is stored as given, with no check; a null value is stored as null.
        intent.putExtra("format", format);
        // Unlike the RCS restore, which sends only the first path, the whole raw ArrayList is
        // sent; putStringArrayListExtra is typed for Strings, so its elements are expected to be
        // Strings.
        intent.putStringArrayListExtra("path", paths);
        intent.putExtra("calling_package", context.getPackageName());
        intent.putExtra("calling_class", SmsResultReceiver.class.getName());
        dumpIntent(intent);

        // Plain broadcast like the other SMS requests; among them, only the export dialog request
        // is ordered.
        context.sendBroadcast(intent, "com.lanretix.android.cmail.permission.vmessage");
    }

}
