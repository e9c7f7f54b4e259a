/*
 * Enumerates the items that can be backed up or restored, each tying a preference key, an icon and
 * label resource, and a ModuleType. isSDTarget decides for each process type which items apply,
 * partly by asking DeviceSupport at call time. The static valuesOfSD helpers filter values()
 * through isSDTarget and keep declaration order. getIcon and getName look up the MAIL and SMS
 * resources at call time from MailAppRegistry and DeviceInfo rather than from stored ids, and
 * valueOfModuleType maps back from a ModuleType.
 */
package com.lanretix.android.mamoru.preferences;

import com.lanretix.android.mamoru.R;

import app.contacts.query.DeviceSupport;
import app.mail.MailAppRegistry;
import app.backup.modules.ModuleType;
import app.backup.sender.DeviceInfo;

import java.util.ArrayList;

public enum BackupTarget implements TargetItem {
  ADDRESS_BOOK("target_address",       R.drawable.radio_adress, R.string.radio_adress, ModuleType.ADDRESS_BOOK),
  IMAGE("target_image",                R.drawable.radio_image, R.string.radio_image, ModuleType.IMAGE),
  VIDEO("target_video",                R.drawable.radio_video, R.string.radio_video, ModuleType.VIDEO),
  CALENDAR("target_calendar",          R.drawable.radio_calendar, R.string.radio_calendar, ModuleType.CALENDAR),
  /**
   * SMS and MAIL pass 0 for icon and name because getIcon() and getName() never read those fields
   * for these two items.
   */
  SMS("target_sms",                    0, 0, ModuleType.SMS),
  MAIL("target_mail",                  0, 0, ModuleType.MAIL),
  BOOKMARK("target_bookmark",          R.drawable.radio_bookmark, R.string.radio_bookmark, ModuleType.BOOKMARK),
  CALL_HISTORY("target_call_history",  R.drawable.radio_history, R.string.radio_history, ModuleType.CALL_HISTORY),
  USER_DICTIONARY("target_user_dictionary",    R.drawable.radio_dictionary, R.string.radio_dictionary, ModuleType.USER_DICTIONARY),
  APP_LIST("target_apps",               R.drawable.radio_app_list, R.string.radio_app_apk, ModuleType.APPS),
  LAUNCHER("target_launcher",           R.drawable.radio_launcher, R.string.radio_launcher, ModuleType.LAUNCHER),
  WALLPAPER("target_wallpaper",         R.drawable.radio_wallpaper, R.string.radio_wallpaper, ModuleType.WALLPAPER),
  RING_TONE("target_ringtone",          R.drawable.radio_ringtone, R.string.radio_ringtone, ModuleType.RING_TONE),
  NOTIFICATION_TONE("target_notification", R.drawable.radio_notification, R.string.radio_notification, ModuleType.NOTIFICATION_TONE),
  WIFI_SETTING("target_wifi_setting",      R.drawable.radio_wifi_setting, R.string.radio_wifi_setting, ModuleType.WIFI_SETTING),
  APP_SETTINGS("target_app_settings",      R.drawable.radio_app_settings, R.string.radio_app_settings, ModuleType.APP_SETTINGS),
  ;

  /**
   * Icon drawable id given at construction; getIcon() reads it only for items other than MAIL and
   * SMS.
   */
  private final int icon;
  private final int name;
  /**
   * Preference key string returned by getKey(), e.g. "target_sms" for SMS.
   */
  private final String mKey;
  private final ModuleType mModuleType;


  BackupTarget(String key, int icon, int setView, ModuleType moduleType) {
    this.mKey = key;
    this.icon = icon;
    this.name = setView;
    this.mModuleType = moduleType;
  }

  public String getKey() {
    return mKey;
  }

  @Override
  public int getIcon() {
    int icon;
    if(this == MAIL) {
      icon = MailAppRegistry.getIconRes();
    } else if(this == SMS) {
      icon = DeviceInfo.getIconResId(false);
    } else{
      icon = this.icon;
    }
    return icon;
  }

  @Override
  public int getName() {
   int name;
    if(this == MAIL) {
      name = MailAppRegistry.getAppLabelRes();
    } else if(this == SMS) {
      name = DeviceInfo.getTitleResId(false);
    } else{
      name = this.name;
    }

    return name;
  }

  /**
   * Gives the same answer whichever constant it is called on: every item returns DeviceInfo's icon
   * for the given flag, the same source getIcon() uses for SMS with false.
   */
  public int getIcon(boolean isRequiredPackageData) {
    return DeviceInfo.getIconResId(isRequiredPackageData);
  }

  public int getName(boolean isRequiredPackageData) {
    return DeviceInfo.getTitleResId(isRequiredPackageData);
  }


  /**
   * Keeps, in declaration order, each item for which isSDTarget(processType) is true; returns an
   * empty array when none match.
   */
  public static BackupTarget[] valuesOfSD(ProcessType processType) {
    ArrayList<BackupTarget> values = new ArrayList<>();

    for(BackupTarget target: values()) {
      if(target.isSDTarget(processType)) {
        values.add(target);
      }
    }

    return values.toArray(new BackupTarget[0]);
  }

  /**
   * Items that qualify both for Main and for the given type, through the two-type overload.
   */
  public static BackupTarget[] valuesOfSDMain(ProcessType processType) {
    return valuesOfSD(ProcessType.Main, processType);
  }

  public static BackupTarget[] valuesOfSDSub(ProcessType processType) {
    return valuesOfSD(ProcessType.Sub, processType);
  }

  /**
   * Intersection of two isSDTarget checks; e.g. Main with Backup keeps ADDRESS_BOOK, IMAGE, VIDEO
   * and SMS, plus CALENDAR, MAIL and WIFI_SETTING when their DeviceSupport checks pass for backup.
   */
  public static BackupTarget[] valuesOfSD(ProcessType processType1, ProcessType processType2) {
    ArrayList<BackupTarget> values = new ArrayList<>();

    for(BackupTarget target: values()) {
      if(target.isSDTarget(processType1) && target.isSDTarget(processType2)) {
        values.add(target);
      }
    }

    return values.toArray(new BackupTarget[0]);
  }

  /**
   * Deprecated and Restore overlap only at WIFI_SETTING. Deprecated accepts only the default group
   * and WIFI_SETTING, and Restore refuses the default group, so the array holds WIFI_SETTING when
   * DeviceSupport.dispatch(false) is true and is empty otherwise.
   */
  public static BackupTarget[] valuesOfSDRestoreOnlyWhenDataExist() {
    return valuesOfSD(ProcessType.Deprecated, ProcessType.Restore);
  }

  /**
   * Linear search in declaration order; returns null for a ModuleType that no constant carries.
   */
  public static BackupTarget valueOfModuleType(ModuleType moduleType) {
    for(BackupTarget target: values()) {
      if(target.mModuleType == moduleType) {
        return target;
      }
    }
    return null;
  }

  /**
   * 指定の処理で対象にするモジュールを判定します
   * @param processType 処理種別
   * @return 対象にするモジュールのとき、true
   */
  public boolean isSDTarget(ProcessType processType) {
    // The first switch turns the process type into two flags: Backup sets isBackupProcess,
    // Deprecated sets forSingleProcess, and Restore, Main, InList and Wizard set neither. Repeal
    // answers at once, true only for WIFI_SETTING, and every other type, such as Sub or Delete,
    // rejects all items.
    boolean isBackupProcess;
    boolean forSingleProcess;
    switch (processType) {
      case Backup:
        isBackupProcess = true;
        forSingleProcess = false;
        break;
      case Restore:
      case Main:
      case InList:
      case Wizard:
        isBackupProcess = false;
        forSingleProcess = false;
        break;
      case Deprecated:
        isBackupProcess = false;
        forSingleProcess = true;
        break;
      case Repeal:
        return this == WIFI_SETTING;
      default:
        return false;
    }

    // The second switch decides for each item from those flags. The comparisons with Restore tell
    // it apart from Main, InList and Wizard, which share the same flags.
    switch (this) {
      case ADDRESS_BOOK:
      case IMAGE:
      case VIDEO:
      case SMS:
        // These four items apply to every accepted type except Deprecated.
        return !forSingleProcess;
      case CALENDAR:
        // For Backup and Restore, calendar support depends on the device; for Main, InList and
        // Wizard the calendar is always included.
        if(isBackupProcess || processType == ProcessType.Restore) {
          return DeviceSupport.isSupportedForDevice();
        } else if(forSingleProcess) {
          return false;
        } else {
          return true;
        }
      case MAIL:
        if(isBackupProcess || processType == ProcessType.Restore) {
          return DeviceSupport.isDataDefenderEnabled();
        } else if(forSingleProcess) {
          return false;
        } else {
          return true;
        }
      case WIFI_SETTING:
        // バックアップ・復元時のみ条件付きで対象とする
        if(isBackupProcess || processType == ProcessType.Restore) {
          // The backup flag is passed on, so backup and restore may get different answers from
          // DeviceSupport.
          return DeviceSupport.dispatch(isBackupProcess);
        } else if(processType == ProcessType.Wizard) {
          return false;
        } else {
          return true;
        }

      // BOOKMARK, CALL_HISTORY, USER_DICTIONARY, APP_LIST, LAUNCHER, WALLPAPER, RING_TONE,
      // NOTIFICATION_TONE and APP_SETTINGS apply only when the process type is Deprecated.
      default: return forSingleProcess;
    }
  }

  @Override
  public ModuleType toModuleType() {
    return mModuleType;
  }
}
