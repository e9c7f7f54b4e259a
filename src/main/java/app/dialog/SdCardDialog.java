package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentManager;

import app.contacts.query.FileUtils;
import app.contacts.query.StorageUtils;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.commons.AppLogger;

import java.io.File;

/**
 * Asks for access to the SD card's root through the storage access framework before a store,
 * restore or delete; the chosen tree is kept as a persisted grant when it is the card's root.
 */
public class SdCardDialog extends ProcessDialog {

    public static void show(Mode mode, FragmentManager fm, int requestCode) {
        showDialog(new SdCardDialog(), mode, fm, requestCode);
    }

    @Override
    protected int getMessageRes(Mode mode) {
        switch (mode) {
            case RESTORE:
                return R.string.sdcard_access_message_restore;
            case DELETE:
                return R.string.sdcard_access_message_delete;
            case STORE:
            default:
                return R.string.sdcard_access_message_store;
        }
    }

    @Override
    protected void request() {

        try {
            // Any exception while finding the card or starting the picker reports denied.
            File sdCard = FileUtils.findExternalSdCard();
            Intent intent = StorageUtils.createVolumeAccessIntent(requireContext(), StorageUtils.getVolumeUuid(sdCard));
            startActivityForResult(intent, requestCode);
        } catch (Throwable t) {
            AppLogger.error(t);
            reportResult(false);
        }
    }

    /**
     * super is not called: ProcessDialog's version would report the all-files access state
     * instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Uri uri = data == null ? null : data.getData();

        // A cancelled picker or an empty result counts as denied.
        if (resultCode != Activity.RESULT_OK || uri == null) {
            reportResult(false);
            return;
        }

        // Only the card's root is accepted; its grant is kept across restarts.
        if (!StorageUtils.checkUriRoot(requireContext(), uri, false)) {
            reportResult(false);
            return;
        }

        try {
            // Throws when the grant cannot be persisted with these flags, and that is reported as
            // denied.
            requireContext().getContentResolver().takePersistableUriPermission(uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            reportResult(true);
        } catch (Throwable t) {
            AppLogger.error(t);
            reportResult(false);
        }
    }
}
