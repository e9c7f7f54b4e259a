/*
 * Base screen for exporting app data as a zip file and managing debug logging, with subclasses
 * supplying extra content, a backup kind for the file name and a version suffix. onCreate always
 * sets up the toolbar. In debug mode it wires the option row to launchFileCreator, whose
 * document-creation result returns through onActivityResult to zipToUri on a worker thread and
 * ends in showResultDialog on the UI thread. The same branch binds the logging switch, retention
 * days, writer stop, log deletion and comment controls. Outside debug mode only the version text
 * is shown.
 */
package ui.storage;

import app.dialog.BaseActivity;

import app.contacts.query.DeviceSupport;
import app.contacts.query.StorageUtils;

import app.logsave.LogSaverBase;

import app.ui.binding.ItemRowBinding;
import app.ui.binding.SwitchEditBinding;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.commons.DummyAnalytics;
import com.lanretix.android.mamoru.commons.FileUtils;
import com.lanretix.android.mamoru.commons.StringUtils;
import com.lanretix.android.mamoru.preferences.EnvironmentSettings;
import com.lanretix.android.mamoru.views.DataDefenderToolbar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class DataBackupActivity extends BaseActivity {
    /**
     * Request code that lets onActivityResult pick out the result of the document creator started
     * by launchFileCreator.
     */
    private static final int REQUEST_CREATE_FILE = 1000;
    /**
     * Stamps the export file name with the date and time to the second. SimpleDateFormat is not
     * thread-safe, and this formatter is used only from launchFileCreator on the UI thread.
     */
    private static final SimpleDateFormat FILE_NAME_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.JAPAN);
    protected ItemRowBinding binding = null;

    protected abstract void initContent();
    protected abstract String getBackupKind();
    protected abstract String getVersionSuffix();

    protected void showAppVersion() {
        // Without a binding the call does nothing. The subclass suffix is appended directly to the
        // fixed version text.
        if (binding != null) {
            binding.subtitle.setText(getString(R.string.app_version_format,
                    "8.09.94\nsdSpSduiSdlMinRNotCloudVSd\njenkins-auMamoru-android_July24Development-release-123-123"
                    + getVersionSuffix()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // A matching request code is handled here only when the binding exists; otherwise, and for
        // every other code, the result goes to the superclass. A cancelled result, or one without
        // a data URI, does nothing.
        if (requestCode == REQUEST_CREATE_FILE && binding != null) {
            if (resultCode == Activity.RESULT_OK && resultData != null) {
                final Uri uri = resultData.getData();
                if (uri != null) {
                    showProgress();
                    // Zipping runs off the UI thread, and the progress indicator shown just before
                    // is hidden by showResultDialog once the result is posted back.
                    new Thread(() -> zipToUri(uri)).start();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, resultData);
        }
    }

    /**
     * Runs on the worker thread started in onActivityResult. The footer checkbox decides whether
     * the log directory or null is passed to FileUtils.updateMediaStore, and the boolean it
     * returns is posted to the UI thread for the result dialog.
     */
    private void zipToUri(Uri uri) {
        final File dirPath;
        if (binding.footer.checkBox.isChecked()) {
            dirPath = LogSaverBase.getLogDir(this);
        } else {
            dirPath = null;
        }
        boolean success = FileUtils.updateMediaStore(this, uri, dirPath);
        runOnUiThread(() -> showResultDialog(success));
    }

    private void showResultDialog(boolean success) {
        hideProgress();
        new AlertDialog.Builder(this)
                .setTitle("Zip app data files")
                .setMessage(success ? "Success" : "Fail")
                .setPositiveButton("OK", null)
                .create().show();
    }

    /**
     * The suggested name joins the device model, an underscore, the backup kind, then log_ or
     * data_ depending on the checkbox, and finally the timestamp. For model M, kind k_ and a
     * checked box, the name is M_k_log_ followed by the stamp and .zip. zipToUri reads the
     * checkbox again when the zip is written.
     */
    private void launchFileCreator(View v) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/zip");
        intent.putExtra(Intent.EXTRA_TITLE, DeviceSupport.getDeviceModel()
                + "_" + getBackupKind() + (binding.footer.checkBox.isChecked() ? "log_" : "data_") + FILE_NAME_FORMAT.format(new Date(System.currentTimeMillis())) + ".zip");
        startActivityForResult(intent, REQUEST_CREATE_FILE);
    }

    /**
     * Called on a worker thread; hides the progress shown when the switch was toggled, on the UI
     * thread.
     */
    private void setLogEnabled(boolean enabled) {
        AppLogger.setRunning(enabled);
        runOnUiThread(() -> hideProgress());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ItemRowBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupLayout(new BaseActivity.LayoutViews(binding.widget.getRootView(), binding.container));

        setupToolbar();
        DataDefenderToolbar toolbar = getToolbar();
        // Without a toolbar the method returns early, leaving the version text and all debug
        // controls unset.
        if (toolbar == null) {
            return;
        }

        toolbar.setTitle(R.string.data_backup_title);
        toolbar.setRefreshButtonVisible(false);
        toolbar.setOnToolbarListener(this::onToolbarClick);
        if (EnvironmentSettings.debugMode) {
            FileUtils.logExternalFiles(this);
            initContent();
            showAppVersion();

            binding.footer.optionLayout.setOnClickListener(v -> {
                launchFileCreator(v);
            });

            SwitchEditBinding switchItem = binding.footer.includedOptions;
            // The toggle is set from the logger state before its listener is attached, so this
            // initial setChecked does not start a thread.
            switchItem.toggle.setChecked(AppLogger.isRunning());
            switchItem.toggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
                showProgress();
                // Each toggle change updates the logger on a new thread, and setLogEnabled hides
                // the progress indicator shown here.
                new Thread(() -> setLogEnabled(isChecked)).start();
            });

            int days = LogSaverBase.getSaveDays(this);
            switchItem.inputTwo.setText(String.valueOf(days));
            switchItem.inputTwo.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The save-days row can be clicked only while the field holds text.
                    switchItem.rowOne.setEnabled(s.length() > 0);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            switchItem.rowOne.setOnClickListener(v -> {
                String input = switchItem.inputTwo.getText().toString();
                if (StringUtils.isNotEmpty(input)) {
                    // Non-numeric or out-of-range input, such as 99999999999, which exceeds int,
                    // makes parseInt throw. The error is logged and setSaveDays is not called.
                    try {
                        LogSaverBase.setSaveDays(this, Integer.parseInt(input));
                    } catch (Throwable th) {
                        AppLogger.error(th);
                    }
                }
            });

            switchItem.rowThree.setOnClickListener(v -> {
                LogSaverBase.stopAllWriters();
            });

            switchItem.rowFour.setOnClickListener(v -> {
                new AlertDialog.Builder(this)
                        .setTitle("Delete")
                        .setMessage("Do you want to delete all log files?")
                        .setPositiveButton("Yes", (dialog, which) -> {
                            showProgress();
                            // Whether logging was on is captured on the UI thread before the
                            // worker starts. The worker turns logging off for the deletion and
                            // turns it back on only if it was running when Yes was pressed. Debug
                            // mode is set only around the directory deletion.
                            boolean isRunning = AppLogger.isRunning();
                            new Thread(() -> {
                                if (isRunning) {
                                    AppLogger.setRunning(false);
                                }
                                AppLogger.setDebugMode(true);

                                runOnUiThread(() -> switchItem.toggle.setChecked(AppLogger.isRunning()));

                                app.contacts.query.FileUtils.deleteFileOrDirectory(LogSaverBase.getLogDir(this));

                                AppLogger.setDebugMode(false);

                                if (isRunning) {
                                    AppLogger.setRunning(true);
                                }

                                runOnUiThread(() -> switchItem.toggle.setChecked(AppLogger.isRunning()));
                                runOnUiThread(() -> hideProgress());
                            }).start();
                        })
                        .setNegativeButton("No", null)
                        .create().show();
                AppLogger.isRunning();
            });

            String comment = LogSaverBase.getComment(this);
            switchItem.inputOne.setText(comment);
            switchItem.inputOne.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    switchItem.rowTwo.setEnabled(s.length() > 0);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // The comment row starts enabled only when a stored comment exists, and the watcher
            // keeps it in step with later edits.
            switchItem.rowTwo.setEnabled(comment.length() > 0);
            // A non-empty comment is also written to the log between separator lines. The input is
            // stored either way, so saving an empty field replaces the stored comment with an
            // empty one.
            switchItem.rowTwo.setOnClickListener(v -> {
                String input = switchItem.inputOne.getText().toString();
                if (StringUtils.isNotEmpty(input)) {
                    AppLogger.debug("Debug Comment", "\n\t========\n\t" + input + "\n\t========");
                }
                LogSaverBase.setComment(this, input);
            });

        } else {
            // Outside debug mode the version text has no subclass suffix and no debug controls are
            // wired.
            String version = getString(R.string.app_version_format, "8.09.94");
            binding.subtitle.setText(version);
        }
    }

    /**
     * Only the back button is handled, and it closes the screen.
     */
    public void onToolbarClick(DataDefenderToolbar.ToolbarButton button) {
        if (button == DataDefenderToolbar.ToolbarButton.BACK) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen view is reported on every resume.
        DummyAnalytics.sendScreenView("\u305d\u306e\u4ed6\u30e1\u30cb\u30e5\u30fc_\u30d0\u30fc\u30b8\u30e7\u30f3\u60c5\u5831");
    }
}
