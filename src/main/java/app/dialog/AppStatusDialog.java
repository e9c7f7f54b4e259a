/*
 * Shows a full-screen yes/no prompt about the state of one of three apps, chosen by the "app"
 * argument (0, 1 or 2), and hands the host an Intent that opens a download page or the app's
 * settings. newInstance stores the app kind and sets the target fragment and request code.
 * onAttach resolves a ResultListener from the activity or the target fragment. bindContent, called
 * by the base class while the view is created, maps the app kind to a StatusType and fills the
 * texts. When the state needs no prompt, bindContent only sets dismissOnResume, and onStart then
 * closes the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.backup.sender.DeviceInfo;
import app.mail.MailAppRegistry;
import app.ui.binding.StatusTextsBinding;
import backup.process.ProcessEnums;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.commons.PackageUtils;
import com.lanretix.android.mamoru.commons.StringUtils;

public class AppStatusDialog extends BaseDialogFragment {

    public static final String TAG = "c";

    /**
     * アプリの状態種別（ダイアログに表示する内容を決めるための簡易タイプ）
     */
    private enum StatusType {
        UNINSTALL,
        VERSION,
        DISABLE,
        OTHER
    }

    /**
     * ダイアログの結果通知用リスナー。
     * <ul>
     *   <li>{@link #onResult(int, Intent)} アクションの結果（例：ストア起動、設定画面遷移）を通知</li>
     *   <li>{@link #onCancelled(int)} ユーザーのキャンセル操作を通知</li>
     * </ul>
     */
    public interface ResultListener {
        /**
         * アクションの結果を通知します。
         *
         * @param requestCode 呼び出し時に指定したリクエストコード
         * @param intent ダウンロード画面または設定画面への遷移用Intent
         */
        void onResult(int requestCode, Intent intent);
        /**
         * ユーザーによるキャンセル（ダイアログを閉じる）を通知します。
         *
         * @param requestCode 呼び出し時に指定したリクエストコード
         */
        void onCancelled(int requestCode);
    }

    /**
     * Implemented by the activity or the target fragment to supply the ResultListener; onAttach
     * checks the activity first.
     */
    public interface HostListenerProvider {

        AppStatusDialog.ResultListener getListener();
    }

    /**
     * Stays null when neither host implements HostListenerProvider; clicks and cancels then only
     * dismiss.
     */
    private ResultListener listener;
    /**
     * Set only by bindContent when statusFor yields OTHER, and read in onStart.
     */
    private boolean dismissOnResume = false;

    public AppStatusDialog() {

        // true selects the base class's full-screen mode: a non-cancelable themed Dialog, content
        // from StatusTextsBinding, and a window stretched to match the parent on each resume.
        super(true);
    }

    // ===== 状態解釈 =====
    private StatusType statusFor(int target) {
        // Each known target reads its own status source and maps NotInstalled, Unable and
        // NotSupportVersion to UNINSTALL, DISABLE and VERSION. Any other status breaks out to the
        // final OTHER, and so does an unknown target. For example, target 1 with a backup status
        // of Unable yields DISABLE.
        switch (target) {
            case 0:
                switch (MailAppRegistry.getAppState()) {
                    // For target 0 only, a Stub state is treated the same as not installed.
                    case Stub:
                    case NotInstalled:
                        return StatusType.UNINSTALL;
                    case Unable:
                        return StatusType.DISABLE;
                    case NotSupportVersion:
                        return StatusType.VERSION;
                }
                break;
            case 1:
                // getActivity() is passed straight through, so this relies on the fragment being
                // attached when bindContent runs.
                switch (DeviceInfo.getBackupStatus(getActivity(), ProcessEnums.ProcessType.NON)) {
                    case NotInstalled:
                        return StatusType.UNINSTALL;
                    case Unable:
                        return StatusType.DISABLE;
                    case NotSupportVersion:
                        return StatusType.VERSION;
                }
                break;
            case 2:
                switch (DeviceInfo.getInstallStatus(getActivity())) {
                    case NotInstalled:
                        return StatusType.UNINSTALL;
                    case Unable:
                        return StatusType.DISABLE;
                    case NotSupportVersion:
                        return StatusType.VERSION;
                }
                break;
            default:
                return StatusType.OTHER;
        }
        return StatusType.OTHER;
    }

    // ===== UI操作ヘルパー =====
    private Intent buildIntent(int target, StatusType status) {
        // Returns null for OTHER. It also returns null for UNINSTALL or VERSION when the target
        // has no URL, so the listener can receive a null Intent.
        switch (status) {
            case UNINSTALL:
            case VERSION: {

                String url = uriFor(target);
                AppLogger.debug("uri=" + url);
                if (StringUtils.isNotEmpty(url)) {
                    // A VIEW intent for the target's URL; for example, targets 1 and 2 use
                    // DeviceInfo.getInvitationUrl().
                    return new Intent("android.intent.action.VIEW", Uri.parse(url));
                }
                break;
            }
            case DISABLE:
                String pkg = packageFor(target);
                // For target 0 the package comes from MailAppRegistry, while targets 1 and 2 share
                // one fixed package name.
                return PackageUtils.createAppSettingsIntent(pkg);
        }
        return null;
    }

    private String packageFor(int target) {
        switch (target) {
            case 0:
                return MailAppRegistry.getCurrentPackageName();
            case 1:
            case 2:
                return "com.lanretix.android.cmail";
            default:
                return "";
        }
    }

    private String uriFor(int target) {
        switch (target) {
            case 0:
                return MailAppRegistry.getDownloadUrl();
            case 1:
            case 2:
                return DeviceInfo.getInvitationUrl();
            default:
                return "";
        }
    }

    /**
     * The listener is notified before dismiss(), with the request code the base class restored in
     * readArguments.
     */
    private void onActionClick(int i, StatusType status, View view) {

        if (listener != null) {
            listener.onResult(requestCode, buildIntent(i, status));
        }

        dismiss();
    }

    /**
     * Reports a cancel through the same callback as onCancel, then closes.
     */
    private void onDismissClick(View view) {

        if (listener != null) {
            listener.onCancelled(requestCode);
        }

        dismiss();
    }

    /**
     * Stores the app kind in the "app" argument; requestCode and target go through setTargetFragment so that
     * BaseDialogFragment.readArguments can restore them through getTargetRequestCode().
     */
    public static AppStatusDialog newInstance(int app, int requestCode, Fragment target) {

        Bundle args = new Bundle();
        args.putInt("app", app);

        AppStatusDialog dialog = new AppStatusDialog();
        dialog.setTargetFragment(target, requestCode);
        dialog.setArguments(args);

        return dialog;
    }

    // ===== ライフサイクル =====
    @Override
    public void onStart() {
        super.onStart();
        // bindContent sets this flag when there is nothing to show; closing here in onStart instead of
        // during binding runs the dismissal once the fragment has resumed.
        if (dismissOnResume)
            dismiss();
    }

    @Override
    public void show(FragmentManager fm, String tag) {

        // Adds the fragment under the given tag with a plain commit, which runs asynchronously,
        // instead of calling the superclass show.
        FragmentTransaction tt = fm.beginTransaction();
        tt.add(this, tag);
        tt.commit();
    }

    @Override
    protected void bindContent(StatusTextsBinding binding) {

        Bundle bundle = getArguments();
        // A missing argument bundle or key gives -1, which statusFor maps to OTHER, so the dialog
        // closes itself in onStart.
        int mode = bundle != null ? bundle.getInt("app", -1) : -1;
        StatusType status = statusFor(mode);

        if (status == StatusType.OTHER) {
            dismissOnResume = true;
            return;
        }

        // name fills both format slots of the not-installed and version messages; the disabled
        // message takes name plus the label from messageFor.
        String name = appNameFor(mode);
        String pkg = messageFor(mode);

        switch (status)
        {
            case UNINSTALL: binding.fourthText.setText(getString(R.string.app_status_not_installed_message, name, name)); break;
            case VERSION: binding.fourthText.setText(getString(R.string.app_status_version_message, name, name)); break;
            case DISABLE: binding.fourthText.setText(getString(R.string.app_status_disabled_message, name, pkg)); break;
        }

        binding.thirdText.setText(R.string.dialog_button_yes);
        // mode and status are captured here, so the click builds the intent type for the state the
        // text describes even if the app's state changes while the dialog is open.
        binding.thirdText.setOnClickListener(v -> onActionClick(mode, status, v));

        binding.firstText.setText(R.string.dialog_button_no);
        // The first text acts as the No button and reports a cancel.
        binding.firstText.setOnClickListener(this::onDismissClick);
    }

    public String appNameFor(int app) {

        switch (app) {
            case 0:
                // Target 0 takes its label from MailAppRegistry, and targets 1 and 2 pass false
                // and true to DeviceInfo.getTitleResId. Unknown targets give an empty name.
                return getString(MailAppRegistry.getAppLabelRes());
            case 1:
                return getString(DeviceInfo.getTitleResId(false));
            case 2:
                return getString(DeviceInfo.getTitleResId(true));
        }
        return "";
    }

    public String messageFor(int app) {

        switch (app) {
            case 0:
                return getString(MailAppRegistry.getAppLabelRes());
            case 1:
                // Target 1 selects one of two label resources depending on DeviceInfo.hasRcs;
                // target 2 always uses the shared one.
                return getString(!DeviceInfo.hasRcs() ? R.string.app_label_sms : R.string.app_label_message_shared);
            case 2:
                return getString(R.string.app_label_message_shared);
        }
        return "";
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reports a system cancel through onCancelled, the same callback the No button uses.
        super.onCancel(dialog);
        if (listener != null)
            listener.onCancelled(requestCode);
    }

    /**
     * {@link android.app.Activity} および親 {@link androidx.fragment.app.Fragment}
     * から {@link ResultListener} を解決して設定します。
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // An activity provider wins; the target fragment is asked only when the activity does not
        // implement HostListenerProvider.
        if (activity instanceof HostListenerProvider) {

            listener = ((HostListenerProvider)activity).getListener();
            return;
        }

        Fragment target = getTargetFragment();

        // With no target fragment and an activity that is not a provider, listener stays null.
        if (target == null)
            return;

        if (target instanceof HostListenerProvider) {

            listener = ((HostListenerProvider)target).getListener();
        }
    }
}
