/*
 * Deletes a fixed backup folder on removable SD storage on a background thread and reports an
 * integer outcome to an optional listener. AsyncTask first runs onPreExecute, which fires onStart,
 * then runs the cleanup in doInBackground, then onPostExecute passes its code to onResult. Each
 * callback reads the listener field when it runs, so set the listener before execute or onStart is
 * never seen.
 */
package com.lanretix.android.mamoru.commons;

import android.content.Context;
import android.os.AsyncTask;

import com.lanretix.android.mamoru.services.modules.FileModuleBase;

import app.contacts.query.StorageUtils;

import java.io.File;

public class BackupCleanTask extends AsyncTask<Void, Void, Integer> {

    public interface CleanListener {

        void onStart();

        void onResult(int cleanError);
    }

    private static final String TAG = "k";

    private Context context;
    private CleanListener listener;

    public BackupCleanTask(Context context) {
        this.context = context;
    }

    /**
     * Result codes are 2 when no removable SD path exists, 1 when cleanDirectory returns 1, 3 when
     * it returns 2, and 0 for any other value. For example, cleanDirectory returning 0 yields 0.
     */
    private int cleanSdBackup() {
        /* SDバックアップ作成先を削除 */
        // SDが無い場合の戻り値
        int hasError = 2;

        String sdExist = StorageUtils.getRemovableSDPath();
        AppLogger.debug(TAG, "sdExist:" + sdExist);
        String backupPath = StorageUtils.getRemovableSDBackupPathDefault(context);
        AppLogger.debug(TAG, "getRemovableSDBackupPath:" + backupPath);

        if (sdExist == null) {
            return hasError;
        }

        // The folder removed is this fixed-name subfolder directly under the SD root.
        File sdDir = new File(sdExist, "auBackupApps");
        int errorNo = FileModuleBase.cleanDirectory(sdDir, true);

        AppLogger.debug(TAG, "cleanDirectory: error=" + errorNo + " dir=" + sdExist);
        switch (errorNo) {
            case 1:
                hasError = 1;
                break;
            case 2:
                hasError = 3;
                break;
            default:
                hasError = 0;
                break;
        }
        return hasError;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return cleanSdBackup();
    }

    /**
     * AsyncTask does not call onPostExecute after cancellation, so this callback reports 4 and
     * ignores result, giving one onResult per run.
     */
    @Override
    protected void onCancelled(Integer result) {
        if (listener != null) {
            listener.onResult(4);
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (listener != null) {
            listener.onResult(result);
        }
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onStart();
        }
    }

    public void setListener(CleanListener listener) {
        this.listener = listener;
    }
}
