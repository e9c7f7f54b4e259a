package config;

/**
 * Folder names of the SD backup, each relative to a backup root (which ends without a separator),
 * so each starts and ends with '/'. The modules' folders lie under auBackupApps: a backup writes
 * them in the app's files folder on the card, and FileUtils.migrateSdBackupData moves that
 * auBackupApps to the card root, where restore and delete find it.
 */
public final class PathConstants {
    private PathConstants() {
    }

    /** Extra debug output of the storage and SD-backup code. */
    public static final boolean DEBUG = false;

    /** Skips counting the targets' sizes before a run. */
    public static final boolean skipSizeCalc = false;

    /**
     * File names are appended directly to these folders. Renaming a folder here changes where
     * restore and delete look, so backups written under the old name are no longer found.
     */
    public static final String CONTACTS_DIR = "/auBackupApps/Contacts/";
    public static final String CALENDAR_DIR = "/auBackupApps/Calendar/";
    public static final String SMS_DIR = "/auBackupApps/SMS/";
    public static final String RCS_DIR = "/auBackupApps/RCS/";
    /**
     * The Image folder's Image.json list is matched by the imagePath "*.json" status pattern.
     */
    public static final String imagePath = "/auBackupApps/Image/";
    public static final String VIDEO_BACKUP_DIR = "/auBackupApps/Video/";
    public static final String MAIL_DIR = "/auBackupApps/Mail/";

    /**
     * Mail backups left on the SD card root by the earlier devices' mail apps; the second is the
     * folder FileUtils checks as "PRIVATE/SHARP/BACKUP/MAIL".
     */
    public static final String PRIMARY_MAIL_BACKUP_DIR = "/PRIVATE/AU/BACKUP/MAIL/";
    public static final String SECONDARY_MAIL_BACKUP_DIR = "/PRIVATE/SHARP/BACKUP/MAIL/";
    /**
     * These three mail folders lie outside auBackupApps, so the migration to the card root leaves
     * them in place. They appear in modulePaths but not in statusPaths, so their files never set
     * the last backup time.
     */
    public static final String TERTIARY_MAIL_BACKUP_DIR = "/PRIVATE/AU/BACKUP/SUBMAIL/";

    /**
     * The files whose newest time tells when the last backup was made: "<dir>*.<ext>" stands for
     * the files with that extension directly in the folder.
     */
    public static final String[] statusPaths = {
            CONTACTS_DIR + "*.json",
            CALENDAR_DIR + "*.json",
            imagePath + "*.json",
            VIDEO_BACKUP_DIR + "*.json",
            SMS_DIR + "*.zip",
            RCS_DIR + "*.zip",
            RCS_DIR + "*.backup",
            MAIL_DIR + "*.zip"
    };

    /** Every folder a backup can leave data in. */
    public static final String[] modulePaths = {
            CONTACTS_DIR,
            CALENDAR_DIR,
            SMS_DIR,
            RCS_DIR,
            imagePath,
            VIDEO_BACKUP_DIR,
            MAIL_DIR,
            PRIMARY_MAIL_BACKUP_DIR,
            SECONDARY_MAIL_BACKUP_DIR,
            TERTIARY_MAIL_BACKUP_DIR
    };
}
