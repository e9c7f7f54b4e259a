package app.dialog;

import android.content.pm.PackageManager;

import androidx.fragment.app.FragmentManager;

import app.contacts.query.PermissionChecker;

import com.lanretix.android.mamoru.R;

/**
 * Asks for the storage permissions before a store (mode 1), restore (2) or delete (3), then
 * reports to the activity's ResultListener with the request code.
 */
public class PermissionRequester extends ProcessDialog {

    /**
     * Told whether the access asked for by ProcessDialog, SdCardDialog or PermissionRequester was
     * granted.
     */
    public interface ResultListener {

        void onPermissionResult(int requestCode, boolean result);
    }

    /** Permission mask of the storage permissions (PermissionMapper). */
    private static final int STORAGE_MASK = 1;

    /**
     * mode is 1-based: 1 is STORE, 2 RESTORE, 3 DELETE; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void show(FragmentManager fm, int mode, int requestCode) {
        showDialog(new PermissionRequester(), Mode.values()[mode - 1], fm, requestCode);
    }

    @Override
    protected int getMessageRes(Mode mode) {
        switch (mode) {
            case RESTORE:
                return R.string.storage_permission_message_restore;
            case DELETE:
                return R.string.storage_permission_message_delete;
            case STORE:
            default:
                return R.string.storage_permission_message_store;
        }
    }

    @Override
    protected void request() {

        String[] denied = PermissionChecker.getDeniedPermissions(requireContext(), STORAGE_MASK);

        // Nothing denied means granted at once, without the system prompt.
        if (denied == null || denied.length == 0) {
            reportResult(true);
            return;
        }

        // Asked through the fragment, so the answer comes to this fragment's
        // onRequestPermissionsResult.
        requestPermissions(denied, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // An empty result (an interrupted request) counts as denied; every entry must be granted.
        boolean granted = grantResults.length > 0;

        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }

        reportResult(granted);
    }
}
