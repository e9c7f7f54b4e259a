package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.contacts.query.StorageAccess;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.commons.AppLogger;

/**
 * Asks for all-files access before a store, restore or delete: the message names the work, the
 * positive button opens the system's all-files-access screen, and the outcome goes to the
 * activity's PermissionRequester.ResultListener with the request code.
 */
public class ProcessDialog extends DialogFragment {

    /**
     * PermissionRequester.show picks a mode by ordinal plus one, so this order must stay.
     */
    public enum Mode {
        STORE,
        RESTORE,
        DELETE,
    }

    public static final String TAG = ProcessDialog.class.getName();

    private static final String ARG_MODE = "mode";
    private static final String ARG_REQUEST_CODE = "request_code";

    protected Mode mode = Mode.STORE;
    protected int requestCode;

    public static void show(Mode mode, FragmentManager fm, int requestCode) {
        showDialog(new ProcessDialog(), mode, fm, requestCode);
    }

    /**
     * Mode and request code are kept in the arguments so a re-created fragment reads them back in
     * onCreateDialog.
     */
    protected static void showDialog(ProcessDialog dialog, Mode mode, FragmentManager fm, int requestCode) {

        Bundle args = new Bundle();
        args.putSerializable(ARG_MODE, mode);
        args.putInt(ARG_REQUEST_CODE, requestCode);

        dialog.setArguments(args);
        dialog.show(fm, TAG);
    }

    protected int getMessageRes(Mode mode) {
        switch (mode) {
            case RESTORE:
                return R.string.all_files_access_message_restore;
            case DELETE:
                return R.string.all_files_access_message_delete;
            case STORE:
            default:
                return R.string.all_files_access_message_store;
        }
    }

    /**
     * Opens the screen that grants the access; the result arrives in onActivityResult.
     */
    protected void request() {

        Intent intent = StorageAccess.createAllFilesAccessIntent();

        // With no screen to open, the current access state is reported.
        if (intent == null) {
            reportResult(StorageAccess.hasAllFilesAccess());
            return;
        }

        try {
            // Started from the fragment so the result comes to this fragment's onActivityResult; a
            // failure to start reports denied.
            startActivityForResult(intent, requestCode);
        } catch (Throwable t) {
            AppLogger.error(t);
            reportResult(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The outcome is read from the access state itself, not from resultCode.
        reportResult(StorageAccess.hasAllFilesAccess());
    }

    /**
     * Closes the dialog and hands the outcome to the activity.
     */
    protected void reportResult(boolean granted) {

        // Taken before dismissing, so the activity is still at hand once the fragment is removed.
        FragmentActivity activity = getActivity();

        // The state-loss variant lets the result arrive after the activity has saved its state.
        dismissAllowingStateLoss();

        if (activity instanceof PermissionRequester.ResultListener) {
            ((PermissionRequester.ResultListener) activity).onPermissionResult(requestCode, granted);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle args = getArguments();

        // Without arguments the mode stays STORE and the request code 0.
        if (args != null) {
            mode = (Mode) args.getSerializable(ARG_MODE);
            requestCode = args.getInt(ARG_REQUEST_CODE);
        }

        // Not cancelable, so the buttons are the only way out, and each one reports a result.
        setCancelable(false);

        // The positive listener is set in onStart, because a listener given here would dismiss the
        // dialog.
        return new AlertDialog.Builder(requireActivity())
                .setMessage(getMessageRes(mode))
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> reportResult(false))
                .create();
    }

    /**
     * The positive button only hides the dialog, so this fragment stays to receive the result.
     */
    @Override
    public void onStart() {
        super.onStart();

        // The buttons exist only once the dialog is shown, which has happened by onStart.
        AlertDialog dialog = (AlertDialog) getDialog();

        if (dialog != null) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                // Hiding, not dismissing, keeps this fragment attached to receive the result.
                dialog.hide();
                request();
            });
        }
    }
}
