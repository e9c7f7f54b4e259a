/*
 * Builds the app's status-bar notifications: a service notification, progress notifications for
 * backup, restore and file-info loading, and result notifications for backup and restore. Each
 * instance carries a context, a channel key and an operation type. createProgressBuilder,
 * applyCountProgress and applyLoadProgress choose their behaviour by operation type, and
 * subclasses supply the tap action through createContentIntent. Every builder path passes through
 * the shared static ChannelBinder, which attaches a notification channel when
 * FileUtils.canCopyFiles is set. nextId and releaseId hand out distinct notification ids from a
 * shared sorted set.
 */
package com.lanretix.android.mamoru.commons;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.preferences.DefaultAppSettings;
import com.lanretix.android.mamoru.services.BackupProcessService;
import com.lanretix.android.mamoru.services.RestoreProcessService;

import java.util.Map;
import java.util.TreeSet;

import app.contacts.query.FileUtils;

public abstract class NotificationBuilder {
    private static final String TAG = "e";

    /**
     * Shared by all instances and the static methods; it must be set before any notification is
     * built, since every builder path calls its setChannel.
     */
    protected static ChannelBinder channelBinder;
    protected final Context context;
    protected final ChannelKey channelKey;
    protected final OperationType operationType;
    protected final String label;

    /**
     * Ids currently handed out, kept sorted so nextId can take one past the largest; guarded by
     * synchronizing on the set itself.
     */
    private static final TreeSet<Integer> usedIds = new TreeSet<>();

    public interface ChannelKey {
        String name();
    }

    public enum ChannelTarget implements ChannelKey {
        SD, APP
    }

    public interface OperationType {
    }

    public enum Operation implements OperationType {
        BACKUP, BACKUP_AUTO, RESTORE, BACKUP_RESULT, RESTORE_RESULT, INFORMATION, LOAD_FILE_INFO
    }

    protected NotificationBuilder(Context context, ChannelKey channelKey, OperationType operationType, String label) {
        this.context = context;
        this.channelKey = channelKey;
        this.operationType = operationType;
        this.label = label;
    }

    static String getTag() {
        return TAG;
    }

    private static PendingIntent createViewIntent(Context context) {

        final DefaultAppSettings settings = DefaultAppSettings.create(context);
        final String url = settings.getAppUrl();
        // Tapping opens the URL from DefaultAppSettings in whatever activity handles ACTION_VIEW.
        final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));

        // Request code 0 with FLAG_UPDATE_CURRENT means a later call with an equal intent updates
        // the existing PendingIntent rather than creating another.
        return PendingIntentFactory.createActivityPendingIntent(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
    }

    public static Notification createServiceNotification(Context context) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        // The title is set only when FileUtils.canScanMedia is false; otherwise the notification
        // shows only the text line.
        if (!FileUtils.canScanMedia) {
            builder.setContentTitle(context.getString(R.string.notification_title_default));
        }

        builder.setContentText(context.getString(R.string.notification_connecting));
        builder.setSmallIcon(R.drawable.ic_stat_mamoru);
        builder.setColor(context.getResources().getColor(R.color.com_lanretix_android_mamoru_redtheme));
        // Visibility 1 is VISIBILITY_PUBLIC and priority 0 is PRIORITY_DEFAULT in
        // NotificationCompat.
        builder.setVisibility(1);
        builder.setPriority(0);
        builder.setAutoCancel(true);
        builder.setCategory("service");

        builder.setContentIntent(createViewIntent(context));

        // The channel is attached before build, so the built notification carries the channel id
        // whenever the binder assigns one.
        postNotification(context, ChannelTarget.APP, builder);

        return builder.build();
    }

    private static PendingIntent createBackupStopIntent(Context context) {
        final Intent intent = new Intent(context, BackupProcessService.class);
        intent.setAction("com.lanretix.android.datadefend.service_PROCESS_STOP");
        intent.putExtra("EXTRA_CLASS", BackupProcessService.class.getName());

        return PendingIntentFactory.createServicePendingIntent(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
    }

    public static int nextId() {
        synchronized (NotificationBuilder.usedIds) {
            // New ids start at 10000 and always exceed the current maximum, so ids freed below the
            // top are not reused. Example: with {10000, 10001, 10005} the next id is 10006; once
            // every id is released, it starts again at 10000.
            int id = usedIds.isEmpty() ? 10000 : usedIds.last() + 1;
            usedIds.add(id);
            return id;
        }
    }

    private static PendingIntent createRestoreStopIntent(Context context) {
        final Intent intent = new Intent(context, RestoreProcessService.class);
        // Same stop action as for backup; the target service class and EXTRA_CLASS tell the two
        // apart.
        intent.setAction("com.lanretix.android.datadefend.service_PROCESS_STOP");
        intent.putExtra("EXTRA_CLASS", RestoreProcessService.class.getName());

        return PendingIntentFactory.createServicePendingIntent(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
    }

    /**
     * Reported as enabled whenever FileUtils.canScanMedia is false, without asking the manager.
     */
    public static boolean isNotificationEnabled(NotificationManager manager) {
        return !FileUtils.canScanMedia || manager.areNotificationsEnabled();
    }

    public static void releaseId(int id) {
        synchronized (NotificationBuilder.usedIds) {
            // Removing an id that was never handed out has no effect; freeing the largest id lets
            // nextId hand it out again.
            NotificationBuilder.usedIds.remove(id);
        }
    }

    protected static void postNotification(Context context, ChannelKey channelKey, NotificationCompat.Builder notificationBuilder) {
        NotificationBuilder.channelBinder.setChannel(context, channelKey, notificationBuilder);
    }

    protected abstract PendingIntent createContentIntent();
    protected NotificationCompat.Builder createBackupProgressBuilder() {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // Settings are applied in a separate protected method, which lets subclasses reuse or
        // change them on an existing builder.
        applyProgressSettings(builder);
        return builder;
    }
    protected void applyProgressSettings(NotificationCompat.Builder builder) {
        if (!FileUtils.canScanMedia) {
            builder.setContentTitle(context.getString(R.string.notification_title_backup));
        }

        builder.setContentText(context.getString(R.string.notification_backup_running));
        builder.setSmallIcon(R.drawable.ic_stat_mamoru);
        builder.setVisibility(1);
        // Priority 1 is PRIORITY_HIGH, above the default used for the service notification.
        builder.setPriority(1);
        builder.setColor(context.getResources().getColor(R.color.com_lanretix_android_mamoru_redtheme));
        // The cancel action targets the backup service whatever this instance's channel key is.
        builder.addAction(0, context.getString(R.string.all_cancel), createBackupStopIntent(context));
        builder.setCategory("progress");
        // createContentIntent is abstract, so each subclass decides what tapping the progress
        // notification opens.
        builder.setContentIntent(createContentIntent());
        postToChannel(channelKey, builder);
    }

    public Notification buildResultNotification(NotificationBuilder.ResultType resultType, String errorCode) {
        String title = null;
        String message = null;
        // Every handled case uses the backup title; only the message varies.
        switch (resultType) {
            case SUCCESS:
                title = context.getString(R.string.notification_title_backup);
                message = context.getString(R.string.notification_backup_complete);
                break;
            case PART_FAILED:
                title = context.getString(R.string.notification_title_backup);
                message = context.getString(R.string.notification_backup_uncomplete);
                break;
            case FAILED:
                title = context.getString(R.string.notification_title_backup);
                if (StringUtils.isEmpty(errorCode)) {
                    message = context.getString(R.string.notification_backup_error);
                } else {
                    // Known codes get their own text; any other non-empty code is inserted into a
                    // generic message. Example: "BU-99" gives
                    // notification_backup_failed_with_error_code formatted with "BU-99".
                    switch (errorCode) {
                        case "BU-01":
                            message = context.getString(R.string.error_backup_process_can_not_run);
                            break;
                        case "BU-03":
                            message = context.getString(R.string.error_backup_space_not_enough);
                            break;
                        case "BU-21":
                            message = context.getString(R.string.error_backup_all_move_failed);
                            break;
                        default:
                            message = context.getString(R.string.notification_backup_failed_with_error_code, errorCode);
                            break;
                    }
                }
                break;
            case STOP:
                title = context.getString(R.string.notification_title_backup);
                message = context.getString(R.string.notification_backup_stop);
                break;
        }

        return buildNotification(title, message, createContentIntent());
    }

    public Notification buildNotification(String title, String message, PendingIntent pendingIntent) {
        // createNotificationBuilder has already attached the APP channel; this adds only the tap
        // intent and builds.
        final NotificationCompat.Builder builder = createNotificationBuilder(title, message);
        builder.setContentIntent(pendingIntent);

        return builder.build();
    }

    public NotificationCompat.Builder createNotificationBuilder(String title, String message) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_stat_mamoru);
        builder.setColor(context.getResources().getColor(R.color.com_lanretix_android_mamoru_redtheme));
        builder.setVisibility(1);
        // Priority -1 is PRIORITY_LOW, so results are quieter than progress notifications.
        builder.setPriority(-1);
        builder.setAutoCancel(true);
        builder.setCategory("service");

        // As elsewhere, the title is set only when FileUtils.canScanMedia is false.
        if (!FileUtils.canScanMedia) {
            builder.setContentTitle(title);
        }

        builder.setContentText(message);
        // BigTextStyle repeats the message so long text can expand past one line.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);
        builder.setStyle(bigTextStyle);

        // These notifications always go to the APP channel, not to this instance's channel key.
        postToChannel(ChannelTarget.APP, builder);
        return builder;
    }

    public NotificationCompat.Builder createLoadInfoBuilder() {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        if (!FileUtils.canScanMedia) {
            builder.setContentTitle(context.getString(R.string.notification_title_default));
        }

        builder.setContentText(context.getString(R.string.notification_info_processing));
        builder.setSmallIcon(R.drawable.ic_stat_mamoru);
        builder.setVisibility(1);
        builder.setPriority(1);
        builder.setColor(context.getResources().getColor(R.color.com_lanretix_android_mamoru_redtheme));
        builder.setCategory("progress");

        postToChannel(channelKey, builder);
        return builder;
    }
    public NotificationCompat.Builder createProgressBuilder() {
        NotificationCompat.Builder b = null;
        // Returns null for operation types with no progress notification, such as the result and
        // information types.
        if (operationType == Operation.BACKUP || operationType == Operation.BACKUP_AUTO) {
            b = createBackupProgressBuilder();
        } else if (operationType == Operation.RESTORE) {
            b = createRestoreProgressBuilder();
        } else if (operationType == Operation.LOAD_FILE_INFO) {
            b = createLoadInfoBuilder();
        }

        return b;
    }

    protected NotificationCompat.Builder createRestoreProgressBuilder() {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        applyRestoreProgressSettings(builder);
        return builder;
    }

    protected void applyRestoreProgressSettings(NotificationCompat.Builder builder) {
        // Unlike the backup and load builders, the restore title is set whatever
        // FileUtils.canScanMedia is.
        builder.setContentTitle(context.getString(R.string.notification_title_restore));
        builder.setContentText(context.getString(R.string.notification_restore_running));
        builder.setSmallIcon(R.drawable.ic_stat_mamoru);
        builder.setVisibility(1);
        builder.setPriority(1);
        builder.setColor(context.getResources().getColor(R.color.com_lanretix_android_mamoru_redtheme));
        builder.addAction(0, context.getString(R.string.notification_restore_cancel), createRestoreStopIntent(context));
        builder.setCategory("progress");
        builder.setContentIntent(createContentIntent());
        postToChannel(channelKey, builder);
    }

    public Notification buildResult(NotificationBuilder.ResultType resultType, String errorCode) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // Builds the restore result; backup results come from buildResultNotification.
        applyResultSettings(resultType, errorCode, builder);

        return builder.build();
    }

    protected void applyResultSettings(NotificationBuilder.ResultType resultType, String errorCode, NotificationCompat.Builder builder) {
        builder.setColor(context.getResources().getColor(R.color.com_lanretix_android_mamoru_redtheme));
        builder.setVisibility(1);
        builder.setPriority(-1);
        builder.setAutoCancel(true);
        builder.setCategory("service");
        int id = -1;
        // FAILED and NO_DATA both fall to default and take their text from errorCode; an empty
        // code gives the unknown-reason text.
        switch (resultType) {
            case SUCCESS:
                id = R.string.notification_restore_complete;
                break;
            case PART_FAILED:
                id = R.string.notification_restore_uncomplete;
                break;
            case STOP:
                id = R.string.notification_restore_stop;
                break;
            default:
                if (StringUtils.isEmpty(errorCode)) {
                    id = R.string.error_reason_unknown;
                } else {
                    switch (errorCode) {
                        case "BU-02":
                            id = R.string.error_backup_process_can_not_load_media;
                            break;
                        case "BU-03":
                            id = R.string.error_reason_not_enough_space;
                            break;
                        case "WIFI_ERROR":
                            id = R.string.notification_restore_failed_reason_wifi;
                            break;
                        default:
                            id = R.string.notification_restore_failed_reason_common;
                            break;
                    }
                }
                break;
        }

        final String message = context.getString(id);
        builder.setContentTitle(context.getString(R.string.notification_title_restore));
        builder.setSmallIcon(R.drawable.ic_stat_mamoru);

        builder.setContentText(message);
        final NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);
        builder.setStyle(bigTextStyle);
        builder.setContentIntent(createContentIntent());

        // Unlike buildResultNotification, restore results use this instance's channel key.
        postToChannel(channelKey, builder);
    }

    protected void postToChannel(ChannelKey channelKey, NotificationCompat.Builder notificationBuilder) {
        channelBinder.setChannel(context, channelKey, notificationBuilder);
    }

    public NotificationCompat.Builder applyCountProgress(NotificationCompat.Builder builder, int current) {
        NotificationCompat.Builder b = null;
        // Returns null for types other than the backup and restore operations, leaving the builder
        // unchanged.
        if (operationType == Operation.BACKUP || operationType == Operation.BACKUP_AUTO) {
            b = setProgressText(builder, context.getString(R.string.notification_progress_backup), current);
        } else if (operationType == Operation.RESTORE) {
            b = setProgressText(builder, context.getString(R.string.notification_progress_restore), current);
        }

        return b;
    }

    public NotificationCompat.Builder applyLoadProgress(NotificationCompat.Builder builder, int current, int total) {
        NotificationCompat.Builder b = null;
        // Only the file-info load type has a counted progress; every other type gets null.
        if (operationType == Operation.LOAD_FILE_INFO) {
            b = setProgressTextWithTotal(builder, context.getString(R.string.notification_progress_info), current, total);
        }

        return b;
    }

    protected NotificationCompat.Builder setProgressText(NotificationCompat.Builder builder, String text, int current) {
        // Bar with a fixed maximum of 100, so current is read as a percentage; the text is
        // formatted with current as its only argument.
        builder.setProgress(100, current, false);
        builder.setContentText(String.format(text, current));
        return builder;
    }

    protected NotificationCompat.Builder setProgressTextWithTotal(NotificationCompat.Builder builder, String text, int current, int total) {
        // Bar scaled to total, and the string resource takes current then total. Example: 3 and 10
        // show the bar 30% full.
        builder.setProgress(total, current, false);
        builder.setContentText(String.format(text, current, total));
        return builder;
    }

    public enum ResultType {
        SUCCESS, FAILED, PART_FAILED, STOP, NO_DATA
    }

    protected abstract static class ChannelBinder {
        /**
         * Channel map that initChannels must fill; it is static, so all binders share it.
         */
        protected static Map<ChannelKey, NotificationChannel> channels;

        protected abstract void initChannels(Context context);

        /**
         * synchronized on the binder, so channel setup and lookup by concurrent callers run one at
         * a time.
         */
        protected synchronized void setChannel(Context context, ChannelKey channelKey, NotificationCompat.Builder notificationBuilder) {
            // Channel work runs only when FileUtils.canCopyFiles is set; otherwise the builder is
            // left without a channel.
            if (FileUtils.canCopyFiles) {
                // setDefaults(0) clears sound, vibration and light defaults, leaving those to the
                // channel's own settings.
                notificationBuilder.setDefaults(0);
                // initChannels runs on every call, before the lookup; channels must be non-null
                // after it.
                initChannels(context);
                Object channel = channels.get(channelKey);

                // A missing entry yields null and is logged as an error with the key name; the
                // builder then gets no channel id.
                if (channel instanceof NotificationChannel) {
                    NotificationChannel c = (NotificationChannel) channel;
                    notificationBuilder.setChannelId(c.getId());
                } else {
                    AppLogger.error(NotificationBuilder.getTag(),
                            "[setChannel] mode=" + channelKey.name() + " channel=" + channel);
                }
            }
        }
    }
}
