/*
 * Gates the app on runtime permissions before it continues. Static builders check which
 * permissions in a group bitmask are still denied. Only if some are, they start this activity with
 * a packed mode, the denied list and an optional PendingIntent to fire on success. onCreate splits
 * the mode into process bits (check, re-agree, re-engage, options, no-UI and the battery-check
 * flag) and data bits (launch or app settings), lets saved state override them, and then shows an
 * inflated settings screen, a PermissionDialog over an empty frame, or the system request alone.
 * onRequestPermissionsResult and onResume re-evaluate the denied set and feed updateModeViews,
 * which swaps panes or dialogs, and finishWithResult delivers the result. The static
 * PermissionDialog.current field is the shared state that stops a second dialog from being
 * stacked.
 */
package com.lanretix.android.mamoru.activities.commons;

import app.contacts.query.PermissionChecker;
import app.contacts.query.PermissionMapper;
import app.contacts.query.DeviceSupport;
import app.contacts.query.FileUtils;

import app.dialog.BaseActivity;

import app.ui.binding.OptionsPanelBinding;

import app.ui.binding.SettingsBinding;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.StringRes;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.commons.DummyAnalytics;
import com.lanretix.android.mamoru.commons.PendingIntentFactory;
import com.lanretix.android.mamoru.commons.StringUtils;
import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.preferences.DefaultAppSettings;
import com.lanretix.android.mamoru.views.DataDefenderToolbar;

import java.util.ArrayList;
import java.util.Arrays;

public class PermissionCheckActivity extends BaseActivity implements
    DataDefenderToolbar.ToolbarListener
{
  /**
   * The process mask 0xfff also covers the flag nibble 0xf00, so mModeProcess keeps
   * MODE_FLAG_BATTERY_CHECK. For example mode 6146 (REAGREE 2 | battery 2048 | app settings 4096)
   * splits into process 2050 and data 4096. Exact tests such as mModeProcess ==
   * MODE_PROCESS_REAGREE are then false, while bit tests with & still match.
   */
  private static final int MODE_PROCESS_MASK  = 0xfff;
  private static final int MODE_FLAG_MASK     = 0xf00;
  private static final int MODE_DATA_MASK     = 0xf000;

  /**
   * Process values are single bits. CHECK, OPTIONS and NO_UI are tested with &, but REAGREE and
   * REENGAGE are mostly compared with ==, so adding any other bit to them changes which screens
   * appear.
   */
  private static final int MODE_PROCESS_CHECK       = 1;
  private static final int MODE_PROCESS_REAGREE     = 2;
  private static final int MODE_PROCESS_REENGAGE    = 4;
  private static final int MODE_PROCESS_OPTIONS     = 8;
  private static final int MODE_PROCESS_NO_UI       = 0x20;

  /**
   * Lies inside both MODE_FLAG_MASK and MODE_PROCESS_MASK. When set, no settings layout is
   * inflated and all UI appears as PermissionDialog pop-ups over an empty frame.
   */
  private static final int MODE_FLAG_BATTERY_CHECK  = 2048;

  /**
   * Data mode selects the first-launch flow (0) or the flow shown from app settings (4096), which
   * also enables the back key and the toolbar back button.
   */
  private static final int MODE_DATA_LAUNCH         = 0;
  private static final int MODE_DATA_APP_SETTINGS   = 4096;

  // 権限グループのビットマスク
  private static final int PERMISSION_GROUP_REQUIRED   = 1;
  /**
   * Wider group mask, used only while the first permission check has not yet been recorded; later
   * checks narrow to PERMISSION_GROUP_REQUIRED.
   */
  private static final int PERMISSION_GROUPS_FIRST_RUN = 59;

  // request codes
  private static final int PROCESS_KIND = 20547;
  /**
   * Only results with this code are handled in onRequestPermissionsResult; any other code goes to
   * the superclass. PROCESS_KIND is the request code used when startPermissionCheck has no launch
   * intent.
   */
  private static final int REQUEST_PERMISSIONS = 1347569988;

  /**
   * Extras written by createPermissionCheckIntent and read in onCreate. EXTRA_PERMISSIONS_DENIED
   * and EXTRA_FINISH_ACTIVITY are instead put onto this activity's own intent.
   */
  private static final String EXTRA_CHECK_PERMISSIONS    = "check_permissions";
  private static final String EXTRA_PROCESS_MODE         = "mode";
  private static final String EXTRA_NEXT_START           = "launch";
  private static final String EXTRA_NEXT_FLAGS           = "launch_flags";
  private static final String EXTRA_FINISH_ACTIVITY      = "finish";
  private static final String EXTRA_IGNORE_DOZE_CHAIN    = "ignore_doze_backup";

  private static final String EXTRA_PROCESS_ITEMS        = "items";
  private static final String EXTRA_IS_BACKUP            = "is_backup";
  private static final String EXTRA_PERMISSIONS_DENIED   = "denied_permissions";

  private static final String EXTRA_STATE_PERMISSIONS_DENIED = "permission_check_denied"; // NOSONAR

  /**
   * Saved-state keys, several reusing the extra names. onSaveInstanceState writes every field
   * onCreate reads back with them, so a restored Bundle overrides what the intent supplied.
   */
  private static final String EXTRA_STATE_PROCESS_MODE       = "mode_process";
  private static final String EXTRA_STATE_DATA_MODE          = "mode_data";
  private static final String EXTRA_STATE_CLICKED_PERMISSION = "click_agree_permissions";
  private static final String EXTRA_STATE_CHECK_PERMISSIONS  = EXTRA_CHECK_PERMISSIONS;
  private static final String EXTRA_STATE_NEXT_START         = "next_start";
  private static final String EXTRA_STATE_NEXT_FLAGS         = "next_flags";
  private static final String EXTRA_STATE_IGNORE_DOZE_CHAIN  = EXTRA_IGNORE_DOZE_CHAIN;
  private static final String EXTRA_STATE_IS_BACKUP          = EXTRA_IS_BACKUP;

  /**
   * Stays null when the battery flag or the no-UI bit is set, because onCreate inflates nothing
   * then; each method that touches views checks it first.
   */
  SettingsBinding binding = null;

  /**
   * Picks between two wordings for the labels and descriptions in setupLayout and the Doze dialog.
   * Defaults to true unless EXTRA_IGNORE_DOZE_CHAIN says otherwise.
   */
  private boolean mIgnoringDozeNextButtonRes = true;
  private int     mModeProcess               = MODE_PROCESS_CHECK;
  private int     mModeData                  = MODE_DATA_LAUNCH;
  /**
   * Set just before each requestPermissions call and cleared when the result arrives. Because it
   * is saved in state, a recreated activity does not fire a second system request while one is
   * pending.
   */
  private boolean mClickAgreePermissions     = false;
  /**
   * Permissions that were still denied when the intent was built; null in options mode, which
   * carries no permission list.
   */
  private String[] mCheckPermissions         = null;

  /**
   * Fired only when the activity finishes with RESULT_OK. mNextFlags keeps the launch intent's
   * flags so finishWithResult can test FLAG_ACTIVITY_NEW_DOCUMENT.
   */
  private PendingIntent mNextStart           = null;
  private int           mNextFlags           = 0;

//true: バックアップ チェーン
//false: リストア チェーン
  private boolean mIsBackup                  = true;
  /**
   * Non-null once a permission result or a trip to app settings has happened. onCreate then goes
   * straight to updateModeViews, and onResume re-checks this list each time the user comes back.
   */
  private String[] mPermissionCheckDenied    = null;

  /**
   * バッテリー最適化許可パネルの同意チェック状態を保存
   * @param checkBox チェックボックス
   */
  private void onAgreeCheckedChanged(View checkBox) {
    // Stored on every click, so the preference matches the box even if the activity closes right
    // after.
    DefaultAppSettings.create(this).setBatteryLimitConfirm(((CheckBox)checkBox).isChecked());
  }

  /**
   * バッテリー最適化許可パネル表示
   */
  private void setupLayout() {
    // With the battery flag the panel is a Doze PermissionDialog; otherwise it is the inflated
    // section four. onResume calls this again while battery optimization is still not ignored, so
    // the current check below keeps dialogs from stacking.
    if ((mModeProcess & MODE_FLAG_MASK) == MODE_FLAG_BATTERY_CHECK ) {
      // if the panel is already showing, then return
      if (PermissionDialog.current != null) {
        return;
      }
      AppLogger.debug("layout_doze_information popup");
      // The dialog shows itself from its constructor, so the reference is not kept. A non-zero
      // help text selects the three-button body: primary finishes RESULT_OK, secondary opens
      // battery settings and leaves this activity open, and cancel finishes RESULT_CANCELED.
      @SuppressWarnings("unused")
      PermissionDialog dialog = new PermissionDialog(this, PermissionDialog.DialogType.Doze,
          R.string.permission_check_title_doze_settings_for_android,
          R.string.permission_check_btn_no,
          R.string.permission_check_description_doze_settings_for_android_short,
          R.string.permission_check_description_doze_settings_for_android,
          new PermissionDialog.DialogCallback() {

            @Override
            public void bindContent(OptionsPanelBinding optionsRoot) {
              // bindContent runs inside the dialog constructor after the Doze type has shown the
              // middle layout. The label follows mIgnoringDozeNextButtonRes through the static
              // accessor.
              optionsRoot.firstLabel.setText(isIgnoreDozeBackup(PermissionCheckActivity.this) ?
                R.string.permission_check_item_setting_title_doze_mode_for_android_addition_1
                : R.string.permission_check_item_setting_title_doze_mode_for_android_addition_3);
              optionsRoot.topRowLayout.setOnClickListener((v) -> {
                toggleCheckBox(optionsRoot, v);
              });
              // The box starts from isDefaultEnabled, while toggling saves setBatteryLimitConfirm.
              optionsRoot.checkBox.setChecked(DefaultAppSettings.create
                  (PermissionCheckActivity.this).isDefaultEnabled());
            }

            private void toggleCheckBox(OptionsPanelBinding optionsRoot, View v) {
              // A click anywhere in the top row flips the box and saves the new value at once.
              optionsRoot.checkBox.setChecked(!optionsRoot.checkBox.isChecked());
              // change the check now
              DefaultAppSettings.create(PermissionCheckActivity.this).setBatteryLimitConfirm
                (optionsRoot.checkBox.isChecked());
            }

            @Override
            public void onPrimaryAction() {
              //スリープ設定
              finishActivityWithResult(PermissionCheckActivity.this,
                  Activity.RESULT_OK);
            }

            @Override
            public void onSecondaryAction() {
              //端末設定
              PermissionChecker.startBatterySettings(
                  PermissionCheckActivity.this);
            }

            @Override
            public void onCancelled() {
              finishActivityWithResult(PermissionCheckActivity.this,
                  Activity.RESULT_CANCELED);
            }

          });
    } else {
      // Options mode without the battery flag uses the inflated screen. With the no-UI bit there
      // is no binding, so nothing is shown.
      if (binding == null) {
          return;
      }
      binding.sectionFourLayout.setVisibility(View.VISIBLE);
      // All three texts choose their string from mIgnoringDozeNextButtonRes, so that one value
      // switches the whole panel between its two wordings.
      binding.labelNine.setText(mIgnoringDozeNextButtonRes ?
          R.string.permission_check_item_setting_title_doze_mode_for_android_addition_1
          : R.string.permission_check_item_setting_title_doze_mode_for_android_addition_3);
      binding.widget.getRootView().setTitle(R.string.permission_check_title_doze_mode_for_android);
      binding.widget.getRootView().setBackButtonVisible(true);
      binding.labelTen.setText(mIgnoringDozeNextButtonRes ?
          R.string.permission_check_description_doze_mode_for_android :
          R.string.permission_check_description_doze_settings_for_android_short);
      // Close finishes RESULT_OK and so also sends any next intent. Refresh opens battery settings
      // without finishing, so onResume can re-check. The menu button cancels.
      binding.settingsButton.setOnClickListener((v) -> onCloseClick(v));
      binding.labelEight.setText(mIgnoringDozeNextButtonRes ?
          R.string.app_desc_supervise_android_battery_limit :
              R.string.permission_check_description_doze_settings_for_android);
      binding.refreshButton.setOnClickListener((v) -> onOpenPermissionSettingsClick(v));
      binding.menuButton.setOnClickListener((v) -> onDismissClick(v));

      // チェックボックスクリック
      binding.enableCheckBox.setOnClickListener((v) -> onAgreeCheckedChanged(v));
    }
  }

  /**
   * Returns false when none of the chosen group's permissions is denied, so the caller should go
   * on directly. With a launch intent the check runs detached and the launch intent starts through
   * the PendingIntent on success. Without one, the caller gets the outcome in onActivityResult
   * under PROCESS_KIND.
   */
  public static boolean startPermissionCheck(Activity activity, Intent launchIntent) {
    Intent checkIntent = buildCheckIntent(activity, launchIntent);
    if (checkIntent == null) {
      return false;
    }
    if (launchIntent != null) {
      activity.startActivity(checkIntent);
    } else {
      activity.startActivityForResult(checkIntent, PROCESS_KIND);
    }
    return true;
  }

  /**
   * The caller picks the group mask, mode bits and request code. No next intent is attached, so
   * the outcome comes only through the activity result; false means nothing needed asking.
   */
  public static boolean startPermissionCheckForResult(Activity activity, int permissionGroup,
      int mode, int requestCode) {
    Intent checkIntent = createPermissionCheckIntent(activity, permissionGroup, mode, null);
    if (checkIntent == null) {
      return false;
    }
    activity.startActivityForResult(checkIntent, requestCode);
    return true;
  }

  /**
   * These static accessors let the anonymous PermissionDialog callbacks read and change this
   * activity's private state through an explicit instance.
   */
  static boolean isIgnoreDozeBackup(PermissionCheckActivity activity) {
    return activity.mIgnoringDozeNextButtonRes;
  }

  static void setClickAgreePermissions(PermissionCheckActivity activity, boolean value) {
    activity.mClickAgreePermissions = value;
  }

  static void finishActivityWithResult(PermissionCheckActivity activity, int result) {
    activity.finishWithResult(result);
  }

  /**
   * Redraws for a known denied set: permissionDenied is a group bitmask and permissionDeniedGroup
   * the joined names inserted into the description strings. It is called from onCreate when a
   * denied list was restored, from onRequestPermissionsResult and from onResume.
   */
  private void updateModeViews(int permissionDenied,
                               String permissionDeniedGroup) {

    if ((mModeProcess & MODE_FLAG_MASK) == MODE_FLAG_BATTERY_CHECK) {
      // Returns while a dialog is up, so repeated onResume calls do not stack another.
      if (PermissionDialog.current != null) { //popup show
        return;
      }
      //権限チェック変更
      if (mModeData == MODE_DATA_LAUNCH) {
        //権限が不許可
        if ((permissionDenied & PERMISSION_GROUP_REQUIRED) != 0) {
          // The required group is still denied. The Launch dialog offers app details settings, and
          // the activity stays open so onResume re-checks; cancelling ends with RESULT_FIRST_USER.
          AppLogger.debug("layout_launch popup");
          @SuppressWarnings("unused")
          PermissionDialog dialog = new PermissionDialog(this, PermissionDialog.DialogType.Launch,
              R.string.permission_check_title_storage_denied_for_launch,
              R.string.permission_check_btn_no,
              R.string.app_info_title,
              0,
              new PermissionDialog.DialogCallback() {

                @Override
                public void bindContent(OptionsPanelBinding optionsRoot) {
                  // bindContent runs after the constructor made the actions layout visible for the
                  // Launch type, so these calls override that and show the extra layout instead.
                  optionsRoot.actionsLayout.setVisibility(View.GONE);
                  optionsRoot.extraLayout.setVisibility(View.VISIBLE);
                  optionsRoot.secondLabel.setText(getString(
                      R.string.permission_check_description_storage_denied_for_launch,
                      permissionDeniedGroup));
                  optionsRoot.thirdLabel.setText(getString(
                      R.string.permission_check_description_storage_denied_for_launch2,
                      permissionDeniedGroup));
                  optionsRoot.thirdLabel.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPrimaryAction() {
                  PermissionChecker.startAppDetailsSettings(PermissionCheckActivity.this);
                }

                @Override
                public void onSecondaryAction() {
                }

                @Override
                public void onCancelled() {
                  // Marks this activity's own intent with EXTRA_FINISH_ACTIVITY before finishing.
                  PermissionCheckActivity.this.getIntent()
                                             .putExtra(EXTRA_FINISH_ACTIVITY, true);
                  finishActivityWithResult(PermissionCheckActivity.this, Activity.RESULT_FIRST_USER);
                }
          });
        } else {
          // Only optional groups are denied, so the launch continues; RESULT_OK also fires the
          // pending next intent.
          finishWithResult(Activity.RESULT_OK);
        }
      }
      //権限変更
      if (mModeData == MODE_DATA_APP_SETTINGS) {
        // In app-settings mode the Individual dialog appears whatever groups are denied.
        // Cancelling here returns RESULT_CANCELED rather than RESULT_FIRST_USER.
        AppLogger.debug("layout_individual popup");
        @SuppressWarnings("unused")
        PermissionDialog dialog = new PermissionDialog(this, PermissionDialog.DialogType.Individual,
            R.string.permission_check_title_storage_denied_for_launch,
            R.string.permission_check_btn_no,
            R.string.app_info_title,
            0,
            new PermissionDialog.DialogCallback() {

              @Override
              public void bindContent(OptionsPanelBinding optionsRoot) {
                optionsRoot.extraLayout.setVisibility(View.VISIBLE);
                optionsRoot.secondLabel.setText(getString(
                    R.string.permission_check_description_storage_denied_for_launch,
                    permissionDeniedGroup));
                optionsRoot.thirdLabel.setText(getString(
                    R.string.permission_check_description_storage_denied_for_launch2,
                    permissionDeniedGroup));
                optionsRoot.thirdLabel.setVisibility(View.VISIBLE);
              }

              @Override
              public void onPrimaryAction() {
                PermissionChecker.startAppDetailsSettings(PermissionCheckActivity.this);
              }

              @Override
              public void onSecondaryAction() {
              }

              @Override
              public void onCancelled() {
                PermissionCheckActivity.this.getIntent()
                  .putExtra(EXTRA_FINISH_ACTIVITY, true);
                finishActivityWithResult(PermissionCheckActivity.this, Activity.RESULT_CANCELED);
              }
        });
      }
    } else {
      // The blocks below are separate ifs, so app-settings data combines with whichever process
      // block also matches.
      if (binding == null) {
          return;
      }
      //権限チェック変更
      if (mModeProcess == MODE_PROCESS_CHECK && mModeData == MODE_DATA_LAUNCH) {
        //権限が不許可
        if ((permissionDenied & PERMISSION_GROUP_REQUIRED) != 0) {
          // Swaps the first-run pane (section nine) for the denied pane (section eight) and hides
          // section five. onResume's screen-view event then reports the second screen, since
          // section nine is no longer visible.
          binding.sectionNineLayout.setVisibility(View.GONE);
          binding.sectionEightLayout.setVisibility(View.VISIBLE);
          binding.labelTwelve.setText(getString(
              R.string.permission_check_description_storage_denied_for_launch,
              permissionDeniedGroup));
          binding.labelThirteen.setText(getString(
              R.string.permission_check_description_storage_denied_for_launch2,
              permissionDeniedGroup));
          binding.labelThirteen.setVisibility(View.VISIBLE);

          // valueTwo opens app settings and logs the click; valueOne ends the flow with
          // RESULT_FIRST_USER.
          binding.valueTwo.setVisibility(View.VISIBLE);
          // 権限設定で解除する
          binding.valueTwo.setOnClickListener((v) -> onSettingsLoggedClick(v));
          binding.sectionFiveLayout.setVisibility(View.GONE);
          // アプリを終了する
          binding.valueOne.setOnClickListener((v) -> onExitClick(v));
        } else {
          // The required group is granted, so the flow finishes RESULT_OK even if optional groups
          // remain denied.
          finishWithResult(Activity.RESULT_OK);
        }
      }

      //権限再パーミッション
      if (mModeProcess == MODE_PROCESS_REAGREE && mModeData == MODE_DATA_LAUNCH) {
        // Re-agree shows the same denied pane. Its settings button also records mCheckPermissions
        // as the list for onResume to re-check.
        binding.sectionEightLayout.setVisibility(View.VISIBLE);
        binding.labelTwelve.setText(getString(
            R.string.permission_check_description_storage_denied_for_launch,
            permissionDeniedGroup));
        binding.labelThirteen.setText(getString(
            R.string.permission_check_description_storage_denied_for_launch2,
            permissionDeniedGroup));
        binding.labelThirteen.setVisibility(View.VISIBLE);

        binding.valueTwo.setVisibility(View.VISIBLE);
        // 設定に進む
        binding.valueTwo.setOnClickListener((v) -> onReagreeSettingsClick(v));
        binding.sectionFiveLayout.setVisibility(View.GONE);
        // アプリを終了する
        binding.valueOne.setOnClickListener((v) -> onAgreeAndExitClick(v));
      }

      //権限変更
      if (mModeData == MODE_DATA_APP_SETTINGS) {
        // App-settings data shows section seven with a settings button; this block only changes
        // views and never finishes.
        binding.labelEleven.setText(getString(
            R.string.permission_check_description_storage_denied_for_launch,
            permissionDeniedGroup));
        binding.labelFourteen.setText(getString(
            R.string.permission_check_description_storage_denied_for_launch2,
            permissionDeniedGroup));
        binding.labelFourteen.setVisibility(View.VISIBLE);
        binding.sectionSevenLayout.setVisibility(View.VISIBLE);
        // 権限設定
        binding.closeButton.setOnClickListener((v) -> onAppSettingsClick(v));
      }
      if (mModeProcess == MODE_PROCESS_REENGAGE) {
        // Re-engage reports the denied groups with the restore wording and shows section five
        // again, which the other blocks hide.
        binding.labelOne.setText(getString(
            R.string.permission_check_description_contacts_denied_for_restore,
            permissionDeniedGroup));
        binding.labelTwo.setText(getString(
            R.string.permission_check_description_contacts_denied_for_restore2,
            permissionDeniedGroup));
        binding.labelTwo.setVisibility(View.VISIBLE);
        binding.sectionTwoLayout.setVisibility(View.VISIBLE);
        binding.backButton.setOnClickListener((v) -> onPermissionSettingsClick(v));
        binding.sectionFiveLayout.setVisibility(View.VISIBLE);
      }

      // case 設定
      if ((mModeProcess & MODE_PROCESS_NO_UI) != 0) {
        // case 権限チェック
        if ((permissionDenied & PERMISSION_GROUP_REQUIRED) != 0) {
          finishWithResult(Activity.RESULT_CANCELED);
        } else {
          finishWithResult(Activity.RESULT_OK);
        }
      }
    }
  }

  /**
   * Sets the result, then on RESULT_OK sends mNextStart, hiding section ten so the old screen is
   * not seen during the hand-off. With FLAG_ACTIVITY_NEW_DOCUMENT in the launch flags, the whole
   * task is removed instead of a plain finish. A failed send is only logged and the activity still
   * finishes. Any result other than RESULT_OK never sends the next intent.
   */
  private void finishWithResult(int result) {
    setResult(result);

    if (result == Activity.RESULT_OK && mNextStart != null) {
      try {
        if (binding != null) {
          binding.sectionTenLayout.setVisibility(View.INVISIBLE);
        }
        AppLogger.debug("Next Flag = " + Integer.toHexString(mNextFlags));
        mNextStart.send();
        if ((mNextFlags & Intent.FLAG_ACTIVITY_NEW_DOCUMENT) != 0) {
          finishAndRemoveTask();
          return;
        }
      } catch (Throwable t) {
        AppLogger.error(t);
      }
    }

    finish();
  }

  /**
   * Joins the names of each group in the mask with the separator string, dropping a trailing
   * suffix from each name. For example, names "A"+suffix and "B" give "A", separator, "B".
   */
  private String getDeniedPermissionNames(int permissionDenied) {
    StringBuilder permissionDeniedGroup = new StringBuilder();
    String suffix = getString(R.string.permission_suffix);
    for (Object groupName :
        PermissionChecker.getPermissionGroupNames(this,
          permissionDenied)) {

      if (permissionDeniedGroup.length() > 0) {
        permissionDeniedGroup.append(getString(R.string.permission_separator));
      }

      String pg = groupName.toString();
      if(pg.endsWith(suffix)) {
        pg = pg.substring(0, (pg.length() - suffix.length()));
      }
      permissionDeniedGroup.append(pg);
    }
    return permissionDeniedGroup.toString();
  }

  /**
   * Until setFirstPermissionCheckDone has been stored after a permission result, the check asks
   * for the wider first-run groups in CHECK mode. After that it covers only the required group in
   * REAGREE mode.
   */
  private static Intent buildCheckIntent(Context context, Intent launchIntent) {
    int permissionGroup;
    int mode;

    boolean isFirstRun = DefaultAppSettings.create(context).isFirstPermissionCheck();
    if (isFirstRun) {
      //初回処理
      permissionGroup = PERMISSION_GROUPS_FIRST_RUN;
      mode = MODE_PROCESS_CHECK;
    } else {
      //権限チェック
      permissionGroup = PERMISSION_GROUP_REQUIRED;
      mode = MODE_PROCESS_REAGREE;
    }
    return createPermissionCheckIntent(context, permissionGroup, mode, launchIntent);
  }

  /**
   * Returns null when there is nothing to ask, which the start helpers turn into false. Options
   * mode skips permission filtering and needs only isDefaultEnabled to be false. The other modes
   * keep just the group's still-denied permissions and pass them along for onCreate to re-filter.
   */
  public static Intent createPermissionCheckIntent(Context context, int permissionGroup,
      int mode, Intent launchIntent) {

    String[] permissions = null;
    if ((mode & PermissionCheckActivity.MODE_PROCESS_OPTIONS) != 0) {

      // チェック項目なし
      if (DefaultAppSettings.create(context).isDefaultEnabled()) {
        return null;
      }

    } else {
      permissions = PermissionChecker.filterDeniedPermissions(context,
          PermissionMapper.getPermissionsForMask(permissionGroup));

      //すべての権限許可
      if (permissions == null || permissions.length == 0) {
        return null;
      }
    }

    Intent checkIntent = new Intent();
    checkIntent.setClass(context, PermissionCheckActivity.class);

    if (permissions != null) {
      checkIntent.putExtra(EXTRA_CHECK_PERMISSIONS, permissions);
    }

    checkIntent.putExtra(EXTRA_PROCESS_MODE, mode);
    checkIntent.putExtra(EXTRA_PROCESS_ITEMS, permissionGroup);

    // The launch intent is wrapped in a PendingIntent with request code 0 and FLAG_UPDATE_CURRENT.
    // Its flags are copied separately so finishWithResult can test FLAG_ACTIVITY_NEW_DOCUMENT
    // without opening the PendingIntent.
    if (launchIntent != null) {
      // 権限チェック後に起動するインテント
      checkIntent.putExtra(EXTRA_NEXT_START, PendingIntentFactory.createActivityPendingIntent
        (context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT));
      checkIntent.putExtra(EXTRA_NEXT_FLAGS, launchIntent.getFlags());
    }

    return checkIntent;
  }

  /**
   * Logs the click, marks the own intent with EXTRA_FINISH_ACTIVITY and ends with
   * RESULT_FIRST_USER; onExitClick does the same.
   */
  private void onAgreeAndExitClick(View button) {
    // [アプリを終了する]
    DummyAnalytics.sendClick("\u3010Click\u3011\u30d1\u30fc\u30df\u30c3\u30b7\u30e7\u30f3\u518d\u540c\u610f\u4fc3\u9032\uff08Android\u306e\u307f\uff09",
        "\u3010\u30a2\u30d7\u30ea\u3092\u7d42\u4e86\u3059\u308b\u3011", null);
    getIntent().putExtra(EXTRA_FINISH_ACTIVITY, true);
    finishWithResult(Activity.RESULT_FIRST_USER);
  }

  /**
   * Opens app details settings without finishing. onResume re-checks on return because
   * mPermissionCheckDenied is already set whenever updateModeViews has bound this button.
   */
  private void onAppSettingsClick(View button) {
    // [権限設定]
    PermissionChecker.startAppDetailsSettings(this);
  }

  private void onPermissionSettingsClick(View button) {
    // [設定]
    PermissionChecker.startAppDetailsSettings(this);
  }

  /**
   * Like the other settings handlers but also logs the click. Every caller of updateModeViews has
   * set mPermissionCheckDenied first, so onResume re-checks on return.
   */
  private void onSettingsLoggedClick(View button) {
    // [設定]
    DummyAnalytics.sendClick("\u3010Click\u3011\u30d1\u30fc\u30df\u30c3\u30b7\u30e7\u30f3\u518d\u540c\u610f\u4fc3\u9032\uff08Android\u306e\u307f\uff09",
        "\u3010\u8a2d\u5b9a\u3011", null);
    PermissionChecker.startAppDetailsSettings(this);
  }

  private void onExitClick(View button) {
    // [アプリを終了する]
    DummyAnalytics.sendClick("\u3010Click\u3011\u30d1\u30fc\u30df\u30c3\u30b7\u30e7\u30f3\u518d\u540c\u610f\u4fc3\u9032\uff08Android\u306e\u307f\uff09",
        "\u3010\u30a2\u30d7\u30ea\u3092\u7d42\u4e86\u3059\u308b\u3011", null);
    getIntent().putExtra(EXTRA_FINISH_ACTIVITY, true);
    finishWithResult(Activity.RESULT_FIRST_USER);
  }

  /**
   * Replaces the recorded list with mCheckPermissions before opening settings, so on return
   * onResume re-checks all originally requested permissions, not just the required group.
   */
  private void onReagreeSettingsClick(View button) {
    // [設定]
    DummyAnalytics.sendClick("\u3010Click\u3011\u30d1\u30fc\u30df\u30c3\u30b7\u30e7\u30f3\u518d\u540c\u610f\u4fc3\u9032\uff08Android\u306e\u307f\uff09",
        "\u3010\u8a2d\u5b9a\u3011", null);
    mPermissionCheckDenied = mCheckPermissions;
    PermissionChecker.startAppDetailsSettings(this);
  }

  /**
   * Bound to the help button on every inflated non-battery screen; it ends with RESULT_CANCELED.
   */
  private void onCancelClick(View button) {
    getIntent().putExtra(EXTRA_FINISH_ACTIVITY, true);
    finishWithResult(Activity.RESULT_CANCELED);
  }

  /**
   * Starts the system request from the first-run pane. The flag lets a recreated activity skip a
   * repeat request.
   */
  private void onNextRequestPermissions(String[] permissions, View button) {
    // [次へ：パーミッション]
    DummyAnalytics.sendClick("\u3010Click\u3011\u30d7\u30ec\u30d1\u30fc\u30df\u30c3\u30b7\u30e7\u30f3\uff08Android\u306e\u307f\uff09",
        "\u3010\u6b21\u3078\u3011", null);
    mClickAgreePermissions = true;
    requestPermissions(permissions, REQUEST_PERMISSIONS);
  }

  /**
   * The re-engage settings button. Recording the full list before leaving lets onResume re-check
   * it on return.
   */
  private void onSettingsBackClick(View button) {
    mPermissionCheckDenied = mCheckPermissions;
    // 端末設定
    PermissionChecker.startAppDetailsSettings(PermissionCheckActivity.this);
  }

  /**
   * Battery panel close: RESULT_OK also sends the pending next intent.
   */
  private void onCloseClick(View button) {
    finishWithResult(Activity.RESULT_OK);
  }

  /**
   * Leaves the activity open; this button is bound only in options mode, where onResume finishes
   * once battery optimization is ignored.
   */
  private void onOpenPermissionSettingsClick(View button) {
   //バッテリー最適化設定
    PermissionChecker.startBatterySettings(this);
  }

  private void onDismissClick(View button) {
    //キャンセル
    finishWithResult(Activity.RESULT_CANCELED);
  }

  @Override
  public void onToolbarButton(DataDefenderToolbar.ToolbarButton button) {
    // Only the back button is handled. It goes through onBackPressed, so the toolbar follows the
    // same rule as the back key.
    if (button == DataDefenderToolbar.ToolbarButton.BACK) {
      onBackPressed();
    }
  }

  /**
   * Back is swallowed unless the data mode is app settings or the options or no-UI bit is set.
   * Launch screens must therefore be left through an explicit button; allowed cases finish through
   * the superclass with the last result set.
   */
  @Override
  public void onBackPressed() {
    // 権限変更、バッテリー最適化、画面なしの場合のみバックキー利用可能
    boolean canBack = mModeData == MODE_DATA_APP_SETTINGS || ((mModeProcess
    & MODE_PROCESS_OPTIONS) != 0) || ((mModeProcess & MODE_PROCESS_NO_UI) != 0);

    if (canBack) {
      super.onBackPressed();
    }
  }

  /**
   * Runs in a fixed order: unpack the intent, let saved state override it, compute the denied set,
   * build the window, then pick one of four flows (options, battery dialog, no-UI, inflated
   * screen). super.onCreate is called before any finishWithResult or setContentView.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) { // NOSONAR
    AppLogger.logStart();

    if (DeviceSupport.isUnsupportedDevice()) {
      AppLogger.info("this device not supported!! activity finish");
      finish();
    }

    // The static dialog reference outlives activity instances. Clearing it here lets setupLayout
    // and updateModeViews show a dialog for this instance.
    PermissionDialog.current = null;

    //端末チェック
    if (!FileUtils.canWriteExternal) {
      // Without external write access the flow continues as granted, which also fires the next
      // intent.
      super.onCreate(savedInstanceState);
      finishWithResult(Activity.RESULT_OK);
      return;
    }

    Intent intent = getIntent();
    if (intent.hasExtra(EXTRA_PROCESS_MODE)) {
      int mode = intent.getIntExtra(EXTRA_PROCESS_MODE, 0);
      mModeProcess = (mode & MODE_PROCESS_MASK);
      mModeData = (mode & MODE_DATA_MASK);

      // 初回起動時
      if ((mode & MODE_PROCESS_CHECK) != 0) {
        boolean isFirstRun = DefaultAppSettings.create(this).isFirstPermissionCheck();
        if (!isFirstRun) {
          // Once the first check is recorded, a CHECK request is treated as REAGREE. 2049 (CHECK |
          // battery) becomes 2050 with the battery flag kept, while any other bits, such as no-UI,
          // are dropped.
          mModeProcess = (mModeProcess & MODE_FLAG_MASK) == MODE_FLAG_BATTERY_CHECK ?
              MODE_PROCESS_REAGREE | MODE_FLAG_BATTERY_CHECK : MODE_PROCESS_REAGREE;
        }
      }
    }

    if (intent.hasExtra(EXTRA_CHECK_PERMISSIONS)) {
      mCheckPermissions = intent.getStringArrayExtra(EXTRA_CHECK_PERMISSIONS);
    }

    if (intent.hasExtra(EXTRA_NEXT_START)) {
      // Read only when present, so mNextFlags stays 0 without a next intent.
      mNextStart = intent.getParcelableExtra(EXTRA_NEXT_START);
      mNextFlags = intent.getIntExtra(EXTRA_NEXT_FLAGS, 0);
    }

    if (intent.hasExtra(EXTRA_IGNORE_DOZE_CHAIN)) {
      mIgnoringDozeNextButtonRes = intent.getBooleanExtra(EXTRA_IGNORE_DOZE_CHAIN, true);
    }

    if (intent.hasExtra(EXTRA_IS_BACKUP)) {
      mIsBackup = intent.getBooleanExtra(EXTRA_IS_BACKUP, true);
    }

    // Saved state overrides the intent, including mCheckPermissions and mNextStart.
    if (savedInstanceState != null) {
      AppLogger.debug("savedInstanceState != null");
      mPermissionCheckDenied = savedInstanceState.getStringArray
          (EXTRA_STATE_PERMISSIONS_DENIED);
      mModeProcess = savedInstanceState.getInt(EXTRA_STATE_PROCESS_MODE, mModeProcess);
      mModeData = savedInstanceState.getInt(EXTRA_STATE_DATA_MODE, mModeData);
      mClickAgreePermissions = savedInstanceState.getBoolean(EXTRA_STATE_CLICKED_PERMISSION,
          mClickAgreePermissions);

      mCheckPermissions = savedInstanceState.getStringArray(EXTRA_STATE_CHECK_PERMISSIONS);
      mNextStart = savedInstanceState.getParcelable(EXTRA_STATE_NEXT_START);
      mNextFlags = savedInstanceState.getInt(EXTRA_STATE_NEXT_FLAGS);

      mIgnoringDozeNextButtonRes = savedInstanceState.getBoolean(EXTRA_STATE_IGNORE_DOZE_CHAIN);
      mIsBackup = savedInstanceState.getBoolean(EXTRA_STATE_IS_BACKUP);
    }

    AppLogger.debug("mPermissionCheckDenied=" + Arrays.toString(mPermissionCheckDenied) +
        "\nmModeProcess=" + mModeProcess +
        "\nmModeData=" + mModeData +
        "\nmClickAgreePermissions=" + mClickAgreePermissions +
        "\nmCheckPermissions=" + Arrays.toString(mCheckPermissions) +
        "\nmNextStart=" + mNextStart +
        "\nmNextFlags=" + Integer.toHexString(mNextFlags) +
        "\nmIgnoringDozeNextButtonRes=" + mIgnoringDozeNextButtonRes +
        "\nmIsBackup=" + mIsBackup);

    String[] permissionCheckTarget = null;
    int permissionDenied = 0;
    String permissionDeniedGroup = null;

    // Options mode checks battery optimization instead of permissions, so the mask stays 0 and the
    // names null.
    if ((mModeProcess & MODE_PROCESS_OPTIONS) == 0) {
      // A restored denied list is re-filtered as it is. Otherwise the intent's list is filtered,
      // and a null result means everything is granted, so the flow finishes RESULT_OK before any
      // layout is built.
      if (mPermissionCheckDenied != null) {
        permissionCheckTarget = PermissionChecker.filterDeniedPermissions(this, mPermissionCheckDenied);
      } else {
        permissionCheckTarget = PermissionChecker.filterDeniedPermissions(this, mCheckPermissions);
        if (permissionCheckTarget == null) {
          super.onCreate(savedInstanceState);
          //すべて許可されている場合、設定処理を行わない
          finishWithResult(Activity.RESULT_OK);
          return;
        }
      }
      // The mask of denied groups drives which panes and texts appear; the joined names fill the
      // description strings.
      permissionDenied = PermissionMapper.getPermissionMask(permissionCheckTarget);
      permissionDeniedGroup = getDeniedPermissionNames(permissionDenied);
    }

    // Battery mode needs only an empty LinearLayout as the frame behind its dialogs, and the no-UI
    // bit skips inflation entirely.
    if ((mModeProcess & MODE_FLAG_MASK) != MODE_FLAG_BATTERY_CHECK) {
      super.onCreate(savedInstanceState);

      // 同意パネル
      if ((mModeProcess & MODE_PROCESS_NO_UI) == 0) {
        setTheme(R.style.AppTheme);
        binding = SettingsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.widget.getRootView().setRefreshButtonVisible(false);
        binding.widget.getRootView().setOnToolbarListener(this);
        // The splash message string is parsed as HTML before display.
        binding.labelThree.setText(Html.fromHtml(getString(R.string.permission_check_description_splash_message)));
      }

    } else {
      super.onCreate(savedInstanceState);
      // バッテリー最適化許可パネル
      // フレームだけ作る
      setContentView(new LinearLayout(this));
    }

    // Options mode is tested before the battery flag; setupLayout itself then chooses between the
    // Doze dialog and the inflated panel.
    if ((mModeProcess & MODE_PROCESS_OPTIONS) != 0) {
      setupLayout();

    } else if ((mModeProcess & MODE_FLAG_MASK) == MODE_FLAG_BATTERY_CHECK) {
      // バッテリー最適化許可用ダイアログを表示する

      // 初回表示時
      if (mModeData == MODE_DATA_LAUNCH) {
        // バッテリー パーミッション未許可状態でここに来るので、即ダイアログを表示させる
        final String[] fPermissionCheckTarget = permissionCheckTarget;
        // A restored denied list goes straight to the result view. Otherwise, unless a request is
        // already pending, a Launch dialog with just a cancel and a next button asks first; next
        // requests the permissions.
        if (mPermissionCheckDenied != null) {
          updateModeViews(permissionDenied, permissionDeniedGroup);

        } else if (!mClickAgreePermissions) {
          AppLogger.debug("layout_launch popup");
          @SuppressWarnings("unused")
          PermissionDialog dialog = new PermissionDialog(this, PermissionDialog.DialogType.Launch,
              R.string.permission_check_title_storage_denied_for_launch,
              R.string.permission_check_btn_no,
              R.string.permission_check_btn_next,
              0,
              new PermissionDialog.DialogCallback() {

                @Override
                public void bindContent(OptionsPanelBinding optionsRoot) {
                  // nothing to do
                }

                @Override
                public void onPrimaryAction() {
                  setClickAgreePermissions(PermissionCheckActivity.this, true);
                  PermissionCheckActivity.this.requestPermissions(fPermissionCheckTarget,
                      REQUEST_PERMISSIONS);
                }

                @Override
                public void onSecondaryAction() {
                }

                @Override
                public void onCancelled() {
                  // Cancelling ends the flow with RESULT_FIRST_USER, the same code as the explicit
                  // exit buttons.
                  PermissionCheckActivity.this.getIntent()
                    .putExtra(EXTRA_FINISH_ACTIVITY, true);
                  finishActivityWithResult(PermissionCheckActivity.this,
                      Activity.RESULT_FIRST_USER);
                }

          });
        }
      }

      // パーミッション許可変更から再表示時
      if (mModeData == MODE_DATA_APP_SETTINGS) {
        // バッテリー パーミッションの許可状態を確認
        if (mPermissionCheckDenied != null) {
          // Returning from app settings: a restored list goes to the result view; otherwise the
          // permissions are requested at once without a dialog.
          updateModeViews(permissionDenied, permissionDeniedGroup);
        } else if (!mClickAgreePermissions) {
          mClickAgreePermissions = true;
          requestPermissions(permissionCheckTarget, REQUEST_PERMISSIONS);
        }
      }

    } else if ((mModeProcess & MODE_PROCESS_NO_UI) != 0) {
        // No-UI requests the permissions right away and returns before any view setup.
        if (mPermissionCheckDenied != null) {
          updateModeViews(permissionDenied, permissionDeniedGroup);
        } else {
          requestPermissions(permissionCheckTarget, REQUEST_PERMISSIONS);
        }
        return;
    } else if (binding == null) {
        return;
    } else {
      // Common setup for the inflated screen. The back button shows only in app-settings mode, in
      // line with onBackPressed.
      binding.widget.getRootView().setTitle(R.string.app_setting_title);
      binding.widget.getRootView().setBackButtonVisible(mModeData == MODE_DATA_APP_SETTINGS);
      binding.sectionFiveLayout.setVisibility(View.GONE);
      binding.helpButton.setOnClickListener((v) -> onCancelClick(v));

      // 開始画面（初回起動時）
      if (mModeProcess == MODE_PROCESS_CHECK && mModeData == MODE_DATA_LAUNCH) {
        // First run shows section nine, and the system request waits until the user taps its next
        // button.
        if (mPermissionCheckDenied != null) {
          updateModeViews(permissionDenied, permissionDeniedGroup);
        } else {
          binding.sectionNineLayout.setVisibility(View.VISIBLE);
          binding.widget.getRootView().setTitle(R.string.permission_check_title_for_launch);
          // 次へ
          final String[] fPermissionCheckTarget = permissionCheckTarget;
          binding.titleText.setOnClickListener((v) -> onNextRequestPermissions(fPermissionCheckTarget, v));
        }
      }
      // 再同意
      if (mModeProcess == MODE_PROCESS_REAGREE && mModeData == MODE_DATA_LAUNCH) {
        // Re-agree requests immediately. The denied pane shows only the first description line
        // until the result arrives.
        binding.sectionNineLayout.setVisibility(View.GONE);
        if (mPermissionCheckDenied != null) {
          updateModeViews(permissionDenied, permissionDeniedGroup);
        } else {
          binding.sectionEightLayout.setVisibility(View.VISIBLE);
          binding.labelTwelve.setText(getString(
              R.string.permission_check_description_storage_denied_for_launch,
              permissionDeniedGroup));
          binding.labelThirteen.setVisibility(View.GONE);
          binding.valueTwo.setVisibility(View.GONE);
          if (!mClickAgreePermissions) {
            mClickAgreePermissions = true;
            requestPermissions(permissionCheckTarget, REQUEST_PERMISSIONS);
          }
        }

      } else if (mModeData == MODE_DATA_APP_SETTINGS) {
        // App-settings data shows section six and requests at once, keeping section seven hidden
        // until a result reports denials.
        binding.sectionSixLayout.setVisibility(View.VISIBLE);
        if (mPermissionCheckDenied != null) {
          updateModeViews(permissionDenied, permissionDeniedGroup);
        } else {
          binding.labelEleven.setText(getString(
              R.string.permission_check_description_storage_denied_for_launch,
              permissionDeniedGroup));
          binding.labelFourteen.setVisibility(View.GONE);
          binding.sectionSevenLayout.setVisibility(View.GONE);
          if (!mClickAgreePermissions) {
            mClickAgreePermissions = true;
            requestPermissions(permissionCheckTarget, REQUEST_PERMISSIONS);
          }
        }
      }

      // 再遷移
      if (mModeProcess == MODE_PROCESS_REENGAGE) {
        // Re-engage shows section one. Its button records the requested list before opening
        // settings, so onResume re-checks it.
        binding.sectionOneLayout.setVisibility(View.VISIBLE);
        if (mPermissionCheckDenied != null) {
          updateModeViews(permissionDenied, permissionDeniedGroup);
        } else {
          binding.labelOne.setText(getString(
              R.string.permission_check_description_contacts_denied_for_restore,
              permissionDeniedGroup));
          binding.labelTwo.setVisibility(View.GONE);
          binding.sectionTwoLayout.setVisibility(View.GONE);
          // (設定に進む)←アイコン
          binding.backButton.setOnClickListener((v) -> onSettingsBackClick(v));

          if (!mClickAgreePermissions) {
            mClickAgreePermissions = true;
            requestPermissions(permissionCheckTarget, REQUEST_PERMISSIONS);
          }
        }

      }
    }
  }

  /**
   * When the CHECK bit is set, marks the first check done. Collects the denied permissions that
   * StringUtils does not ignore, then either finishes RESULT_OK or sets RESULT_FIRST_USER with the
   * denied list and redraws. An interrupted request delivers empty arrays, which takes the
   * all-granted path.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    AppLogger.logStart();
    if (requestCode != REQUEST_PERMISSIONS) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      return;
    }
    mClickAgreePermissions = false;
    Intent intent = getIntent();

    if ((mModeProcess & MODE_PROCESS_CHECK) != 0) {
      DefaultAppSettings.create(this).setFirstPermissionCheckDone();

      // Only the intent's mode extra is rewritten; mModeProcess keeps the CHECK bit for the rest
      // of this instance.
      intent.putExtra(EXTRA_PROCESS_MODE, MODE_PROCESS_REAGREE | mModeData);
    }

    ArrayList<String> permissionCheckDenied = new ArrayList<>();
    // permissions and grantResults are parallel arrays, so index i pairs each name with its
    // outcome.
    for (int i = 0; i < permissions.length; i++) {
      String permission = permissions[i];
      if (!StringUtils.isIgnored(permission) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
        permissionCheckDenied.add(permission);
      }
    }
    if (!permissionCheckDenied.isEmpty()) {
        String[] result = new String[permissionCheckDenied.size()];
        result = permissionCheckDenied.toArray(result);
        intent.putExtra(EXTRA_PERMISSIONS_DENIED, result);
        // The result data is this activity's own intent, now carrying EXTRA_PERMISSIONS_DENIED.
        setResult(Activity.RESULT_FIRST_USER, intent);

        int permissionDenied;
        // Outside re-engage, launch data records the whole required group and takes its mask from
        // PermissionChecker, so updateModeViews reacts only to the required group. The other cases
        // record the requested list and use the mask of what was just denied.
        if (mModeProcess == MODE_PROCESS_REENGAGE) {
          mPermissionCheckDenied = mCheckPermissions;
          permissionDenied = PermissionMapper.getPermissionMask(result);
        } else if(mModeData == MODE_DATA_LAUNCH) {
          mPermissionCheckDenied = PermissionMapper.getPermissionsForMask
              (PERMISSION_GROUP_REQUIRED);
          permissionDenied = PermissionChecker.getDeniedPermissionMask(this,
              PERMISSION_GROUP_REQUIRED);
        } else {
          mPermissionCheckDenied = mCheckPermissions;
          permissionDenied = PermissionMapper.getPermissionMask(result);
        }

        String permissionDeniedGroup = getDeniedPermissionNames(permissionDenied);
        updateModeViews(permissionDenied, permissionDeniedGroup);
    } else {
      // すべて許可
      if (intent.hasExtra(EXTRA_PERMISSIONS_DENIED)) {
          // A denied list from an earlier round is removed, so the intent no longer reports
          // denials.
          intent.removeExtra(EXTRA_PERMISSIONS_DENIED);
      }
      finishWithResult(Activity.RESULT_OK);
    }
  }

  /**
   * Runs after onCreate and after each return from the settings screens the buttons open, so a
   * changed permission or battery setting is noticed here.
   */
  @Override
  protected void onResume() {
    super.onResume();

    AppLogger.logStart();

    // The screen-view event follows whichever of section nine or section eight is visible, checked
    // in that order.
    if (binding == null) {
      // no inflated screen to report
    } else if (binding.sectionNineLayout.getVisibility() == View.VISIBLE) {
      DummyAnalytics.sendScreenView("\u30d7\u30ec\u30d1\u30fc\u30df\u30c3\u30b7\u30e7\u30f3\uff08Android\u306e\u307f\uff09");

    } else if (binding.sectionEightLayout.getVisibility() == View.VISIBLE) {
      DummyAnalytics.sendScreenView("\u30d1\u30fc\u30df\u30c3\u30b7\u30e7\u30f3\u518d\u540c\u610f\u4fc3\u9032\uff08Android\u306e\u307f\uff09");
    }

    // バッテリー最適化の除外が許可済みなら終了
    if ((mModeProcess & MODE_PROCESS_OPTIONS) != 0) {
        // Options mode finishes RESULT_OK as soon as battery optimization is ignored. Otherwise
        // only the battery flag re-shows its dialog, and the current guard in setupLayout keeps it
        // from stacking.
        if (PermissionChecker.isBatteryOptimizationIgnored(this)) {
            finishWithResult(Activity.RESULT_OK);
        } else {
            if ((mModeProcess & MODE_FLAG_MASK) == MODE_FLAG_BATTERY_CHECK) {
                setupLayout();
            }
        }
    } else {
      // Nothing is re-checked until a denied list has been recorded or restored.
      if (mPermissionCheckDenied != null && mPermissionCheckDenied.length > 0) {
        Intent intent = getIntent();

        // 権限確認
        String[] permissions = PermissionChecker.filterDeniedPermissions(this, mPermissionCheckDenied);
        // Every recorded permission is now granted, so the denied extra is dropped and the flow
        // finishes RESULT_OK.
        if (permissions == null || permissions.length == 0) {
          if (intent.hasExtra(EXTRA_PERMISSIONS_DENIED)) {
            intent.removeExtra(EXTRA_PERMISSIONS_DENIED);
          }
          finishWithResult(Activity.RESULT_OK);
        } else {
          // The remaining denied list becomes the result data, and the mask is rebuilt from it.
          // For example, if two of three recorded permissions are now granted, only the third's
          // group stays in the mask.
          intent.putExtra(EXTRA_PERMISSIONS_DENIED, permissions);
          setResult(Activity.RESULT_FIRST_USER, intent);

          int permissionDenied = PermissionMapper.getPermissionMask(permissions);
          String permissionDeniedGroup = getDeniedPermissionNames(permissionDenied);

          // In battery mode the launch flow finishes once the required group is granted, while the
          // app-settings flow keeps showing its dialog.
          if ((mModeProcess & MODE_FLAG_MASK) == MODE_FLAG_BATTERY_CHECK) {
            if (mModeData == MODE_DATA_LAUNCH) {
              if ((permissionDenied & PERMISSION_GROUP_REQUIRED) != 0) {
                updateModeViews(permissionDenied, permissionDeniedGroup);
              } else {
                finishWithResult(Activity.RESULT_OK);
              }
            }
            if (mModeData == MODE_DATA_APP_SETTINGS) {
              updateModeViews(permissionDenied, permissionDeniedGroup);
            }
          } else if (binding != null) {
            // On the inflated screen only the texts are refreshed and the panes stay as
            // updateModeViews left them; the one exception is first run, which finishes once the
            // required group is granted.
            if (mModeProcess == MODE_PROCESS_CHECK && mModeData == MODE_DATA_LAUNCH) {
              //許可されていない項目がある場合、変更
              if ((permissionDenied & PERMISSION_GROUP_REQUIRED) != 0) {
                binding.labelTwelve.setText(getString(
                    R.string.permission_check_description_storage_denied_for_launch,
                    permissionDeniedGroup));
                binding.labelThirteen.setText(getString(
                    R.string.permission_check_description_storage_denied_for_launch2,
                    permissionDeniedGroup));
              } else {
                finishWithResult(Activity.RESULT_OK);
              }
            }

            // The re-agree launch screen shows labelTwelve/labelThirteen; the app-settings screen
            // shows labelEleven/labelFourteen, whatever the process mode is.
            if (mModeProcess == MODE_PROCESS_REAGREE && mModeData == MODE_DATA_LAUNCH) {
              binding.labelTwelve.setText(getString(
                  R.string.permission_check_description_storage_denied_for_launch,
                  permissionDeniedGroup));
              binding.labelThirteen.setText(getString(
                  R.string.permission_check_description_storage_denied_for_launch2,
                  permissionDeniedGroup));
            }
            if (mModeData == MODE_DATA_APP_SETTINGS) {
              binding.labelEleven.setText(getString(
                  R.string.permission_check_description_storage_denied_for_launch,
                  permissionDeniedGroup));
              binding.labelFourteen.setText(getString(
                  R.string.permission_check_description_storage_denied_for_launch2,
                  permissionDeniedGroup));
            }
            if (mModeProcess == MODE_PROCESS_REENGAGE) {
              binding.labelOne.setText(getString(
                  R.string.permission_check_description_contacts_denied_for_restore,
                  permissionDeniedGroup));
              binding.labelTwo.setText(getString(
                  R.string.permission_check_description_contacts_denied_for_restore2,
                  permissionDeniedGroup));
            }
          }
        }
      }
    }

    AppLogger.logEnd();
  }

  /**
   * Saves every field onCreate reads back, including the pending-request flag and the next intent.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    AppLogger.logStart();

    outState.putStringArray(EXTRA_STATE_PERMISSIONS_DENIED, mPermissionCheckDenied);
    outState.putInt(EXTRA_STATE_PROCESS_MODE, mModeProcess);
    outState.putInt(EXTRA_STATE_DATA_MODE, mModeData);
    outState.putBoolean(EXTRA_STATE_CLICKED_PERMISSION, mClickAgreePermissions);
    outState.putStringArray(EXTRA_STATE_CHECK_PERMISSIONS, mCheckPermissions);
    outState.putParcelable(EXTRA_STATE_NEXT_START, mNextStart);
    outState.putInt(EXTRA_STATE_NEXT_FLAGS, mNextFlags);
    outState.putBoolean(EXTRA_STATE_IGNORE_DOZE_CHAIN, mIgnoringDozeNextButtonRes);
    outState.putBoolean(EXTRA_STATE_IS_BACKUP, mIsBackup);
  }

  /**
   * Builds and shows itself in its constructor. Every way out runs the callback first, then clears
   * current and dismisses.
   */
  private static class PermissionDialog extends Dialog {

    /**
     * The type only decides which of the middle, actions or extra layouts is made visible first;
     * bindContent runs afterwards and may change that.
     */
    enum DialogType{
      Doze,
      Launch,
      Individual
    }

    public interface DialogCallback {
      void bindContent(OptionsPanelBinding binding);
      void onCancelled();
      void onSecondaryAction();
      void onPrimaryAction();
    }

    /**
     * Static, so it is shared across activity instances. It is set before show() and cleared by
     * every button and cancel handler, and tells the activity whether a dialog is up.
     */
    public static PermissionDialog current;

    public PermissionDialog(final PermissionCheckActivity activity, final PermissionDialog.DialogType type,
      @StringRes int titleRes, @StringRes int cancelBtnRes,
      @StringRes int okBtnRes, @StringRes int helpBtnRes, final DialogCallback callback) {

      super(activity);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      OptionsPanelBinding optionsRoot = OptionsPanelBinding.inflate(activity.getLayoutInflater());
      setContentView(optionsRoot.getRoot());

      switch(type) {
        case Doze:
          optionsRoot.middleLayout.setVisibility(View.VISIBLE);
          break;
        case Launch:
          optionsRoot.actionsLayout.setVisibility(View.VISIBLE);
          break;
        case Individual:
        default:
          optionsRoot.extraLayout.setVisibility(View.VISIBLE);
      }

      callback.bindContent(optionsRoot);
      optionsRoot.fourthLabel.setText(titleRes);
      // A non-zero helpBtnRes selects the three-button body (primary, secondary, cancel). Zero
      // selects the header with a positive button and a negative button, which is hidden when
      // cancelBtnRes is 0.
      if (helpBtnRes != 0) {
        optionsRoot.headerLayout.setVisibility(View.GONE);
        optionsRoot.bodyLayout.setVisibility(View.VISIBLE);
        optionsRoot.fourthButton.setText(okBtnRes);
        optionsRoot.fourthButton.setOnClickListener((v) -> onPrimaryClick(callback, v));
        optionsRoot.thirdButton.setText(helpBtnRes);
        optionsRoot.thirdButton.setOnClickListener((v) -> onSecondaryClick(callback, v));
        optionsRoot.secondButton.setText(cancelBtnRes);
        optionsRoot.secondButton.setOnClickListener((v) -> onCancelClick(callback, v));
      } else {
        optionsRoot.headerLayout.setVisibility(View.VISIBLE);
        optionsRoot.bodyLayout.setVisibility(View.GONE);
        if (cancelBtnRes == 0) {
          optionsRoot.firstButton.setVisibility(View.GONE);
        } else {
          optionsRoot.firstButton.setText(cancelBtnRes);
          optionsRoot.firstButton.setOnClickListener((v) -> onNegativeClick(callback, v));
        }
        optionsRoot.fifthButton.setText(okBtnRes);
        optionsRoot.fifthButton.setOnClickListener((v) -> onPositiveClick(callback, v));
      }

      // A back key or outside touch counts as cancel and runs onCancelled.
      setOnCancelListener((d) -> onDismissCancel(callback, d));

      // The width is the display width minus the option_margin dimension; a 1080-pixel display
      // with a 48-pixel margin gives 1032. All other attributes keep the window's own values.
      WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
      layoutParams.copyFrom(getWindow().getAttributes());

      WindowManager mWm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
      Display display = mWm.getDefaultDisplay();
      @SuppressWarnings("deprecation")
      Point size = new Point();
      display.getSize(size);

      float marginLeft = activity.getResources().getDimension(R.dimen.option_margin);
      layoutParams.width = (int)(size.x - marginLeft);

      getWindow().setAttributes(layoutParams);

      // Recorded before show(), so the activity's guards see the dialog as soon as it exists.
      current = this;
      AppLogger.debug("create");

      show();
    }

    /**
     * The callback runs while current still points at this dialog, so any setupLayout or
     * updateModeViews call made inside it returns without showing another.
     */
    private void onPrimaryClick(final DialogCallback callback, View v) {
      AppLogger.debug("button ok");
      callback.onPrimaryAction();
      current = null;
      dismiss();
    }

    private void onSecondaryClick(final DialogCallback callback, View v) {
      AppLogger.debug("button ok2");
      callback.onSecondaryAction();
      current = null;
      dismiss();
    }

    private void onCancelClick(final DialogCallback callback, View v) {
      AppLogger.debug("cancel");
      callback.onCancelled();
      current = null;
      dismiss();
    }

    private void onNegativeClick(final DialogCallback callback, View v) {
      AppLogger.debug("button cancel");
      callback.onCancelled();
      current = null;
      dismiss();
    }

    private void onPositiveClick(final DialogCallback callback, View v) {
      AppLogger.debug("button ok");
      callback.onPrimaryAction();
      current = null;
      dismiss();
    }

    /**
     * Shares onCancelled with both cancel buttons, so back, an outside touch and the buttons all
     * end the same way.
     */
    private void onDismissCancel(final DialogCallback callback, DialogInterface dialog) {
      AppLogger.debug("cancel");
      callback.onCancelled();
      current = null;
      dismiss();
    }
  }
}
