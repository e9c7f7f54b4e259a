/*
 * Maps a ModuleType to a new module built through that module's callback constructor. Each call
 * creates a fresh object, and nothing is cached between calls. The needAllAccounts flag reaches
 * only ContactsModule, for ADDRESS_BOOK; every other type ignores it.
 */
package app.backup.modules;

import android.content.Context;

import backup.process.ProcessContract.BackupCallback;

public abstract class ModuleFactory {

    public static BackupModule create(Context ctx, ModuleType moduleType, BackupCallback callback, boolean needAllAccounts) {
        // A null moduleType throws NullPointerException here, before any case is tried.
        switch (moduleType) {
            case ADDRESS_BOOK:
                // The only branch that uses needAllAccounts.
                return new ContactsModule(ctx, callback, needAllAccounts);
            case APPS:
                return new AppsModule(ctx, callback);
            case APP_SETTINGS:
                return new AppSettingsModule(ctx, callback);
            case BOOKMARK:
                return new BookmarkModule(ctx, callback);
            case CALENDAR:
                return new CalendarModule(ctx, callback);
            case CALL_HISTORY:
                return new CallHistoryModule(ctx, callback);
            case IMAGE:
                return new ImageModule(ctx, callback);
            case LAUNCHER:
                return new LauncherModule(ctx, callback);
            case MAIL:
                return new MailModule(ctx, callback);
            case NOTIFICATION_TONE:
                return new NotificationToneModule(ctx, callback);
            case RING_TONE:
                return new RingToneModule(ctx, callback);
            case SMS:
                return new SmsModule(ctx, callback);
            case USER_DICTIONARY:
                return new UserDictionaryModule(ctx, callback);
            case VIDEO:
                return new VideoModule(ctx, callback);
            case WALLPAPER:
                return new WallpaperModule(ctx, callback);
            case WIFI_SETTING:
                return new WifiSettingModule(ctx, callback);
            // No current constant reaches this branch, since all sixteen ModuleType values have a
            // case above. A constant added to the enum without a case here makes create return
            // null.
            default:
                return null;
        }
    }
}
