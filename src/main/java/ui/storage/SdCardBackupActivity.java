/*
 * Base screen for storing, restoring and deleting backup data on a removable SD card, with
 * subclasses supplying permission handling and per-action hooks. Each button records an analytics
 * click and classifies the card with getCardState. Depending on the result, it shows a message,
 * calls the subclass hook, opens a permission dialog whose grant comes back through
 * onPermissionResult, or starts a task. Tasks go through runInBackground and runTask: a new thread
 * migrates backup data, and then the action runs on the UI thread, with a FailableAction getting
 * onFailure instead when no backup data exists. While the backupTask field is set, back presses
 * are ignored.
 */
package ui.storage;

import app.dialog.BaseActivity;
import app.dialog.ConfirmDialog;
import app.dialog.PermissionRequester;
import app.dialog.SdCardDialog;

import app.contacts.query.FileUtils;
import app.contacts.query.StorageUtils;

import app.ui.binding.ListScreenBinding;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.lanretix.android.ausdbackup.SettingActivity;
import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.commons.BackupCleanTask;
import com.lanretix.android.mamoru.commons.DummyAnalytics;
import com.lanretix.android.mamoru.commons.LowMemoryChecker;
import com.lanretix.android.mamoru.commons.StringUtils;
import com.lanretix.android.mamoru.views.DataDefenderToolbar;

public abstract class SdCardBackupActivity extends BaseActivity implements ConfirmDialog.ListenerProvider, PermissionRequester.ResultListener {
    protected ListScreenBinding binding = null;
    /**
     * Set when the clean task is started from the confirm dialog and cleared in its onResult.
     * While it is set, onToolbarBack and onKeyDown ignore back presses.
     */
    private BackupCleanTask backupTask = null;
    /**
     * Read from the launching intent in onCreate and forwarded as key_from_external in both
     * SettingActivity intents.
     */
    protected boolean fromExternal = false;

    /**
     * Outcome of getCardState: Next runs the task directly, NotExists shows a message, and
     * PermissionQ and PermissionP open dialogs. PermissionR can be returned only by
     * getCardPermissionState and calls the subclass hook.
     */
    public enum CardState {
        Next,
        NotExists,
        PermissionR,
        PermissionQ,
        PermissionP,
    }

    interface Action {
        void run();
    }

    /**
     * runTask sends a FailableAction to onFailure when no backup data exists and to run otherwise;
     * a plain Action skips that check.
     */
    interface FailableAction extends Action {
        void onFailure();
    }

    protected abstract void doRestore();
    protected abstract void doStore();
    protected abstract void doDelete();

    protected abstract CardState getCardPermissionState();

    /**
     * Copies all extras of the launching intent and then sets key_process_type to true;
     * createStoreIntent is identical except that it sets false.
     */
    private Intent createRestoreIntent() {
        Intent intent = new Intent(this, SettingActivity.class);
        intent.putExtras(getIntent());
        intent.putExtra("key_process_type", true);
        intent.putExtra("key_from_external", fromExternal);
        return intent;
    }

    private Intent createStoreIntent() {
        Intent intent = new Intent(this, SettingActivity.class);
        intent.putExtras(getIntent());
        intent.putExtra("key_process_type", false);
        intent.putExtra("key_from_external", fromExternal);
        return intent;
    }

    private boolean isTaskRunning() {
        return backupTask != null;
    }

    private void launchRestoreSetting() {
        startActivityForResult(createRestoreIntent(), 1);
    }

    private void onToolbarBack(DataDefenderToolbar.ToolbarButton button) {
        if (button == DataDefenderToolbar.ToolbarButton.BACK) {
            if (isTaskRunning()) {
                return;
            }
            finish();
        }
    }

    private void onStoreButtonClick(View v) {
        storeToSdCard();
    }

    private void onRestoreButtonClick(View v) {
        restoreFromSdCard();
    }

    private void onDeleteButtonClick(View v) {
        deleteFromSdCard();
    }

    /**
     * Reached only for FailableAction instances, because runTask checks the type before posting
     * here, so the cast cannot fail. The progress indicator is hidden before onFailure runs.
     */
    private void runFinishAction(Action action) {
        if (!isActivityAlive()) {
            return;
        }

        hideProgress();
        FailableAction failAction = (FailableAction) action;
        failAction.onFailure();
    }

    private void runPlainAction(Action action) {
        // This method and runFinishAction both recheck isActivityAlive because they run after a
        // thread hop, when the screen may already be finishing.
        if (!isActivityAlive()) {
            return;
        }

        action.run();
        hideProgress();
    }

    /**
     * Runs on the thread started by runInBackground, so the migration does not block the UI.
     * Results are posted back with runOnUiThread because the actions touch views and dialogs.
     */
    private void runTask(Action action) {
        if (!isActivityAlive()) {
            return;
        }

        FileUtils.migrateSdBackupData(this);

        if (action instanceof FailableAction) {
            if (!FileUtils.hasBackupData()) {
                runOnUiThread(() -> runFinishAction(action));
                return;
            }
        }
        runOnUiThread(() -> runPlainAction(action));
    }

    /**
     * A missing card returns before the progress indicator is shown; in every other case, progress
     * stays visible for the caller's path to hide. With legacyMigrationDisabled the subclass
     * decides the state. Otherwise, document-tree support gives Next for a readable removable card
     * and PermissionQ for an unreadable one, scoped storage gives PermissionP, and anything else
     * gives Next.
     */
    private CardState getCardState() {
        if (!FileUtils.hasExternalSdCard()) {
            return CardState.NotExists;
        }
        showProgress();

        if (FileUtils.legacyMigrationDisabled) {
            return getCardPermissionState();
        }

        if (FileUtils.supportsDocumentTree) {
            boolean granted = StorageUtils.canReadRemovableSD(this);
            if (granted) {
                return CardState.Next;
            }
            return CardState.PermissionQ;
        } else if (FileUtils.usesScopedStorage) {
            return CardState.PermissionP;
        } else {
            return CardState.Next;
        }
    }

    /**
     * Request code 1 links this Yes/No dialog to onPositive in getButtonListener, which starts the
     * clean task.
     */
    private void showStoreFailedDialog() {
        if (!isActivityAlive()) {
            return;
        }
        ConfirmDialog.create(
                R.string.sd_store_failed_message,
                R.string.dialog_button_yes,
                R.string.dialog_button_no,
                null,
                1
        ).show(getSupportFragmentManager(), ConfirmDialog.TAG);
    }

    private void showRestoreFailedDialog() {
        if (!isActivityAlive()) {
            return;
        }
        ConfirmDialog.createMessage(R.string.sd_restore_failed_message)
                .show(getSupportFragmentManager(), ConfirmDialog.TAG);
    }

    /**
     * On low memory the action stops before the analytics click and the card check.
     */
    void restoreFromSdCard() {
        if (LowMemoryChecker.isLowMemory(this)) {
            return;
        }
        DummyAnalytics.sendClick("\u3010Click\u3011SD\u30ab\u30fc\u30c9\u3092\u4f7f\u3046",
                "\u3010\u5fa9\u5143\u3059\u308b\u3011", null);

        final CardState state = getCardState();
        switch (state) {
            case NotExists:
                ConfirmDialog.createMessage(R.string.sd_card_not_found_message).show(getSupportFragmentManager(), ConfirmDialog.TAG);
                return;
            case PermissionR:
                doRestore();
                break;
            case PermissionQ:
                // Code 3, here and in the permission request, matches the case in
                // onPermissionResult that runs runRestoreTask once access is granted.
                SdCardDialog.show(SdCardDialog.Mode.RESTORE, getSupportFragmentManager(), 3);
                break;
            case PermissionP:
                PermissionRequester.show(getSupportFragmentManager(), 2, 3);
                break;
            default:
                runRestoreTask();
                break;
        }
    }

    void storeToSdCard() {
        if (LowMemoryChecker.isLowMemory(this)) {
            return;
        }
        DummyAnalytics.sendClick("\u3010Click\u3011SD\u30ab\u30fc\u30c9\u3092\u4f7f\u3046",
                "\u3010\u4fdd\u5b58\u3059\u308b\u3011", null);

        final CardState state = getCardState();
        switch (state) {
            case NotExists:
                ConfirmDialog.createMessage(R.string.sd_card_not_found_message).show(getSupportFragmentManager(), ConfirmDialog.TAG);
                return;
            case PermissionR:
                doStore();
                break;
            case PermissionQ:
                // Code 2 matches the case in onPermissionResult that runs runStoreTask.
                SdCardDialog.show(SdCardDialog.Mode.STORE, getSupportFragmentManager(), 2);
                break;
            case PermissionP:
                PermissionRequester.show(getSupportFragmentManager(), 1, 2);
                break;
            default:
                runStoreTask();
                break;
        }
    }

    /**
     * Unlike store and restore, delete has no low-memory check.
     */
    void deleteFromSdCard() {
        DummyAnalytics.sendClick("\u3010Click\u3011SD\u30ab\u30fc\u30c9\u3092\u4f7f\u3046",
                "\u3010\u524a\u9664\u3059\u308b\u3011", null);
        final CardState state = getCardState();
        switch (state) {
            case NotExists:
                ConfirmDialog.createMessage(R.string.sd_card_not_found_message).show(getSupportFragmentManager(), ConfirmDialog.TAG);
                return;
            case PermissionR:
                doDelete();
                break;
            case PermissionQ:
                // Code 4 matches the case in onPermissionResult that runs runDeleteTask.
                SdCardDialog.show(SdCardDialog.Mode.DELETE, getSupportFragmentManager(), 4);
                break;
            case PermissionP:
                PermissionRequester.show(getSupportFragmentManager(), 3, 4);
                break;
            default:
                runDeleteTask();
                break;
        }
    }

    void runDeleteTask() {
        // Without backup data, onFailure shows the restore-failed message. With data, run opens
        // the Yes/No dialog whose Yes answer, through request code 1, starts the clean task.
        runInBackground(new FailableAction() {
            @Override
            public void run() {
                showStoreFailedDialog();
            }

            @Override
            public void onFailure() {
                showRestoreFailedDialog();
            }
        });
    }

    @Override
    public ConfirmDialog.ButtonListener getButtonListener() {
        return new ConfirmDialog.ButtonListener() {
            @Override
            public void onCancel(int requestCode, Bundle extras) {
            }

            @Override
            public void onNegative(int requestCode, Bundle extras) {
            }

            @Override
            public void onPositive(int requestCode, Bundle extras) {
                if (!isActivityAlive()) {
                    return;
                }
                if (requestCode == 1) {
                    backupTask = new BackupCleanTask(SdCardBackupActivity.this);
                    backupTask.setListener(new BackupCleanTask.CleanListener() {
                        @Override
                        public void onStart() {
                            showProgress();
                        }

                        @Override
                        public void onResult(int result) {
                            int resId;
                            // Result 0 means success, 2 means no card and 3 means no data; 1 and
                            // any other value, such as 5, show the failure message.
                            switch (result) {
                                case 0:
                                    resId = R.string.sd_clean_result_success;
                                    break;
                                case 1:
                                default:
                                    resId = R.string.sd_clean_result_failed;
                                    break;
                                case 2:
                                    resId = R.string.sd_clean_result_no_card;
                                    break;
                                case 3:
                                    resId = R.string.sd_clean_result_no_data;
                                    break;
                            }
                            Toast.makeText(getApplicationContext(), getString(resId), Toast.LENGTH_SHORT).show();
                            hideProgress();
                            // Clearing the field lets onToolbarBack and onKeyDown accept back
                            // presses again.
                            backupTask = null;
                        }
                    });
                    backupTask.execute();
                }
            }

            public void onDismiss(int requestCode, Bundle extras) {
            }
        };
    }

    void runRestoreTask() {
        // When backup data exists, run starts a second background pass whose plain action opens
        // SettingActivity with the store intent and request code 3, so the migration runs again
        // first.
        runInBackground(new FailableAction() {
            private void startStoreIntent() {
                startActivityForResult(createStoreIntent(), 3);
            }

            @Override
            public void run() {
                runInBackground(() -> startStoreIntent());
            }

            @Override
            public void onFailure() {
                showRestoreFailedDialog();
            }
        });
    }

    void runStoreTask() {
        // This is a plain Action, so there is no backup-data check: after migration it opens
        // SettingActivity with the restore intent and request code 1.
        runInBackground(() -> launchRestoreSetting());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ListScreenBinding.inflate(getLayoutInflater());
        setupLayout(new BaseActivity.LayoutViews(binding.commonSection.getRootView(), binding.contentContainer));
        setupToolbar();

        setContentView(binding.getRoot());

        DataDefenderToolbar toolbar = getToolbar();
        if (toolbar == null) {
            return;
        }

        toolbar.setTitle(R.string.sd_card_title);
        toolbar.setOnToolbarListener(button -> onToolbarBack(button));
        toolbar.setRefreshButtonVisible(false);

        Intent fromIntent = getIntent();
        if (fromIntent != null) {
            // A missing extra, or a missing intent, leaves fromExternal false.
            fromExternal = fromIntent.getBooleanExtra("extra_key_from_extra", false);
        }

        // rowFour stores, rowThree restores and rowOne deletes.
        binding.rowFour.setOnClickListener(v -> onStoreButtonClick(v));
        binding.rowThree.setOnClickListener(v -> onRestoreButtonClick(v));
        binding.rowOne.setOnClickListener(v -> onDeleteButtonClick(v));

        hideProgress();
        LowMemoryChecker.isLowMemory(this);

        // An empty removable-card path shows the no-card message once at creation, as long as the
        // activity is still alive.
        if (StringUtils.isEmpty(StorageUtils.getRemovableSDPath())) {
            if (!isActivityAlive()) {
                return;
            }
            ConfirmDialog.createMessage(R.string.sd_no_card_message).show(getSupportFragmentManager(), null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Skipping super while the clean task runs keeps the back key from closing the screen.
        if (isTaskRunning() && keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume resets the restore path mode to DEFAULT and reports a screen view.
        StorageUtils.setRestoreMode(StorageUtils.RestorePathMode.DEFAULT);
        DummyAnalytics.sendScreenView("SD\u30ab\u30fc\u30c9\u3092\u4f7f\u3046");
    }

    @Override
    public void onPermissionResult(int requestCode, boolean result) {
        // A grant reruns the task that matches the request code, and other codes do nothing. A
        // denial hides the progress indicator left visible by getCardState.
        if (result) {
            switch (requestCode) {
                case 2:
                    runStoreTask();
                    break;
                case 3:
                    runRestoreTask();
                    break;
                case 4:
                    runDeleteTask();
                    break;
            }
        } else {
            hideProgress();
        }
    }

    void runInBackground(Action action) {
        // Every call starts its own thread, and runTask hops back to the UI thread itself.
        new Thread(() -> {
            runTask(action);
        }).start();
    }
}
