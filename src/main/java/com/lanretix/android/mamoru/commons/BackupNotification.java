/*
 * Builds notifications for backup and restore processes on top of NotificationBuilder. The static
 * factories use SD as the default channel key and turn a ProcessType into a backup, restore or
 * information operation. Tapping the notification opens LaunchActivity through
 * createContentIntent. initChannels installs a ChannelCreator as NotificationBuilder's shared
 * channelBinder and then registers the APP and SD notification channels. Registered channels are
 * cached in the shared channels map, so a channel already in the map is not created again.
 */
package com.lanretix.android.mamoru.commons;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.contacts.query.FileUtils;
import backup.process.ProcessContract;
import backup.process.ProcessEnums;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.activities.LaunchActivity;

import java.util.HashMap;
import java.util.Map;

public class BackupNotification extends NotificationBuilder{
    private BackupNotification(Context context, NotificationBuilder.ChannelKey channelKey, NotificationBuilder.OperationType operationType, String target) {
        super(context, channelKey, operationType, target);
    }

    /**
     * Builds the tap action: a PendingIntent that starts LaunchActivity with the MAIN action and
     * LAUNCHER category, like a launch from the home screen.
     */
    private static PendingIntent createLaunchPendingIntent(Context context) {
        Intent launchIntent = new Intent(context, LaunchActivity.class);
        launchIntent.setAction("android.intent.action.MAIN");
        launchIntent.setFlags(270532608);
        launchIntent.addCategory("android.intent.category.LAUNCHER");
        return PendingIntentFactory.createActivityPendingIntent(context, 0, launchIntent, 134217728);
    }

    public static NotificationBuilder.ChannelKey getDefaultTarget() {
        return NotificationBuilder.ChannelTarget.SD;
    }

    /**
     * Maps only SD_BACKUP to BACKUP and SD_RESTORE to RESTORE. Every other type, including null,
     * becomes INFORMATION.
     */
    public static NotificationBuilder.OperationType toCategory(ProcessEnums.ProcessType type) {
        if(type == ProcessEnums.ProcessType.SD_BACKUP) {
            return NotificationBuilder.Operation.BACKUP;
        }
        if(type == ProcessEnums.ProcessType.SD_RESTORE) {
            return NotificationBuilder.Operation.RESTORE;
        }
        return NotificationBuilder.Operation.INFORMATION;
    }

    /**
     * Each call replaces the shared binder with a new ChannelCreator before registering, so later
     * NotificationBuilder use goes through this binder.
     */
    public static void initChannels(Context context) {
        NotificationBuilder.channelBinder = new ChannelCreator();
        NotificationBuilder.channelBinder.initChannels(context);
    }

    private static class ChannelCreator extends NotificationBuilder.ChannelBinder {
        private ChannelCreator() {
        }

        @Override
        protected synchronized void initChannels(Context context) {
            // When FileUtils.canCopyFiles is false, nothing is registered and the channels map is
            // left as it was.
            if(FileUtils.canCopyFiles) {
                // Numbers every ChannelTarget by position (0, 1, ...) so the second loop can walk
                // them in declaration order by index.
                Map<Integer, ChannelKey> map = new HashMap();
                int i = 0;
                ChannelKey[] targets = NotificationBuilder.ChannelTarget.values();
                int count = targets.length;

                int index;
                ChannelKey channel;
                for(index = 0; index < count; ++index) {
                    channel = targets[index];
                    map.put(i++, channel);
                }

                // The map is created lazily on first use and reused on later calls, so earlier
                // registrations are kept.
                if(channels ==  null) {
                    channels = new HashMap();
                }

                NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                count = map.size();

                for(index = 0; index < count; ++index) {
                    channel = map.get(index);
                    if(channel != null) {
                        NotificationChannel existedChannel = channels.get(channel);
                        // Skips a target that is already cached, which makes repeated initChannels
                        // calls harmless.
                        if(existedChannel == null) {
                            String name;
                            String description;
                            ChannelTarget target = null;
                            if(NotificationBuilder.ChannelTarget.APP ==  channel) {
                                name = context.getString(R.string.process_notification_app_channel_name);
                                description = context.getString(R.string.process_notification_app_channel_description);
                                target = NotificationBuilder.ChannelTarget.APP;
                            } else if(NotificationBuilder.ChannelTarget.SD ==  channel) {
                                name = context.getString(R.string.process_notification_sd_channel_name);
                                description = context.getString(R.string.process_notification_sd_channel_description);
                                target = NotificationBuilder.ChannelTarget.SD;
                            } else {
                                name = null;
                                description = null;
                            }

                            if(StringUtils.isNotEmpty(name)) {
                                // The channel id is the fixed prefix plus the enum name. Because
                                // only APP and SD reach this point, target is never null here.
                                NotificationChannel newChannel = new NotificationChannel("com.lanretix.android.ausdbackup." + target.name(), name, 2);
                                if(StringUtils.isNotEmpty(description)) {
                                    newChannel.setDescription(description);
                                }

                                // Lights and vibration are switched off for these channels.
                                newChannel.enableLights(false);
                                newChannel.enableVibration(false);
                                manager.createNotificationChannel(newChannel);
                                channels.put(channel, newChannel);
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Always uses the default SD channel key, whatever the process type; only the operation type
     * depends on processType.
     */
    public static BackupNotification createFromCategory(Context context, ProcessEnums.ProcessType processType, ProcessContract.BackupCallback callback, String target) {
        NotificationBuilder.ChannelKey channelKey = getDefaultTarget();
        NotificationBuilder.OperationType category = toCategory(processType);
        return new BackupNotification(context, channelKey, category, target);
    }

    /**
     * Creates a notification with an explicit channel and operation type but no target.
     */
    public static BackupNotification create(Context context, NotificationBuilder.ChannelKey channelKey, NotificationBuilder.OperationType category) {
        return new BackupNotification(context, channelKey, category, null);
    }
    
    /**
     * Hooks the launch intent into the base builder as the action when the notification is tapped.
     */
    @Override
    protected PendingIntent createContentIntent() {
        return createLaunchPendingIntent(context);
    }
}
