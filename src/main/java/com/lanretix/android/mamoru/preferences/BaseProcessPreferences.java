/*
 * Persists the state of backup and restore runs in the private "process" SharedPreferences file.
 * It holds a running-state integer for each kind of run, per-module TransferResult sets stored as
 * Gson JSON, and cached permission flags for email and SMS. Backup and restore use the same logic
 * under separate keys. A result set is created with saveSd…Results, which seeds an empty
 * TransferResult for each target module. It is then updated one module at a time with
 * updateSd…Result, which reads the stored JSON, replaces one slot and writes the whole set back.
 */
package com.lanretix.android.mamoru.preferences;

import app.backup.modules.ModuleType;
import app.contacts.query.FileUtils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lanretix.android.mamoru.commons.StringUtils;

import java.util.List;

public abstract class BaseProcessPreferences {
    /** プロセスの情報  */
    protected SharedPreferences mSharedPreferences;
    protected Gson mGson;

    /** バックアップを実行中か */
    private static final String KEY_BACKUP_PROCESS_RUNNING = "backupProcessRunning";
    /** バックアップ結果 */
    private static final String SD_BACKUP_RESULTS = "sdBackupResults";

    /** 復元を実行中か */
    private static final String KEY_RESTORE_PROCESS_RUNNING = "restoreProcessRunning";
    /** 復元結果 */
    private static final String SD_RESULTS_RESTORE = "sdRestoreResults";

    protected BaseProcessPreferences(Context context) {
        mGson = new Gson();
        mSharedPreferences = context.getSharedPreferences("process", Context.MODE_PRIVATE);
    }

    /**
     * バックアップ開始の権限としてのフラグをクリアしてください
     */
    public void clearPermissions() {
        // Removing both flags makes hasEmailPermission and hasSmsPermission fall back to their
        // default of true.
        mSharedPreferences.edit().remove("hasPermissionEmail").apply();
        mSharedPreferences.edit().remove("hasPermissionSMS").apply();
    }

    public void clearSdBackupResults() {
        mSharedPreferences.edit().remove(SD_BACKUP_RESULTS).apply();
    }

    public void clearSdRestoreResults() {
        mSharedPreferences.edit().remove(SD_RESULTS_RESTORE).apply();
    }

    /**
     * バックアップ処理状態
     */
    public int getBackupProcessRunning() {
        // Returns 4 when no state has been stored yet.
        return mSharedPreferences.getInt(KEY_BACKUP_PROCESS_RUNNING, 4);
    }

    /**
     * 復元処理状態
     */
    public int getRestoreProcessRunning() {
        return mSharedPreferences.getInt(KEY_RESTORE_PROCESS_RUNNING, 4);
    }

    public ProcessResultSet getSdBackupResults() {
        // A missing key or an empty string gives null rather than an empty set, so callers must
        // check for null.
        final String json = mSharedPreferences.getString(SD_BACKUP_RESULTS, null);
        ProcessResultSet preferences = null;
        if (StringUtils.isNotEmpty(json)) {
            preferences = mGson.fromJson(json, ProcessResultSet.class);
        }
        return preferences;
    }

    /**
     * Sums successes and failures over every module that has a result slot; e.g. image with 3
     * successes and 1 failure plus SMS with 2 successes gives 6. Returns 0 when no results are
     * stored.
     */
    public int getSdBackupCount() {
        int count = 0;

        final ProcessResultSet results = getSdBackupResults();
        if (null != results) {
            for (ModuleType moduleType : ModuleType.values()) {
                final TransferResult result = results.getResult(moduleType);
                if (null != result) {
                    count += result.getSuccessCount() + result.getFailedCount();
                }
            }
        }
        return count;
    }

    public ProcessResultSet getSdRestoreResults() {
        final String json = mSharedPreferences.getString(SD_RESULTS_RESTORE, null);
        ProcessResultSet preferences = null;
        if (StringUtils.isNotEmpty(json)) {
            preferences = mGson.fromJson(json, ProcessResultSet.class);
        }
        return preferences;
    }

    public int getSdRestoreCount() {
        int count = 0;

        final ProcessResultSet results = getSdRestoreResults();
        if (null != results) {
            for (ModuleType moduleType : ModuleType.values()) {
                final TransferResult result = results.getResult(moduleType);
                if (null != result) {
                    count += result.getSuccessCount() + result.getFailedCount();
                }
            }
        }
        return count;
    }

    /**
     * Emailの権限があるか
     */
    public boolean hasEmailPermission() {
        // The stored flag is read only when external storage is writable and document trees are
        // not supported. Otherwise, and also when nothing was stored, the answer is true.
        if (FileUtils.canWriteExternal && !FileUtils.supportsDocumentTree) {
            return mSharedPreferences.getBoolean("hasPermissionEmail", true);
        } else {
            return true;
        }
    }

    public boolean hasSmsPermission() {
        if (FileUtils.canWriteExternal && !FileUtils.supportsDocumentTree) {
            return mSharedPreferences.getBoolean("hasPermissionSMS", true);
        } else {
            return true;
        }
    }

    /**
     * Overwrites any earlier backup results with a fresh set in which each listed module holds a
     * zeroed TransferResult, and returns that object. Later changes to the returned object are not
     * stored unless updateSdBackupResult is used.
     */
    public ProcessResultSet saveSdBackupResults(String processCode, List<ModuleType> moduleTypes) {
        ProcessResultSet processResult = new ProcessResultSet(moduleTypes);
        processResult.setProcessCode(processCode);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so an immediate getSdBackupResults sees the new JSON.
        mSharedPreferences.edit().putString(SD_BACKUP_RESULTS, mGson.toJson(processResult)).apply();
        return processResult;
    }

    public ProcessResultSet saveSdRestoreResults(String processCode, List<ModuleType> moduleTypes) {
        ProcessResultSet processResultSet = new ProcessResultSet(moduleTypes);
        processResultSet.setProcessCode(processCode);
        mSharedPreferences.edit().putString(SD_RESULTS_RESTORE,
                mGson.toJson(processResultSet)).apply();
        return processResultSet;
    }

    /**
     * バックアップ処理状態
     */
    public void setBackupProcessRunning(int running) {
        mSharedPreferences.edit().putInt(KEY_BACKUP_PROCESS_RUNNING, running).apply();
    }

    /**
     * 復元処理状態
     */
    public void setRestoreProcessRunning(int running) {
        mSharedPreferences.edit().putInt(KEY_RESTORE_PROCESS_RUNNING, running).apply();
    }

    /**
     * パーミッションチェックの結果を記録しておく
     *
     * @param hasPermission 権限
     */
    public void setEmailPermission(boolean hasPermission) {
        mSharedPreferences.edit().putBoolean("hasPermissionEmail", hasPermission).apply();
    }

    /**
     * パーミッションチェックの結果を記録しておく
     *
     * @param hasPermission 権限
     */
    public void setSmsPermission(boolean hasPermission) {
        mSharedPreferences.edit().putBoolean("hasPermissionSMS", hasPermission).apply();
    }

    /**
     * Read-modify-write of the stored JSON; if no set exists yet, a new one is started with only
     * this module's slot filled. setResult drops a module that has no slot in ProcessResult
     * without any error.
     */
    public void updateSdBackupResult(ModuleType type, TransferResult result) {
        ProcessResult processResult = getSdBackupResults();
        if (null == processResult) {
            processResult = new ProcessResultSet();
        }

        processResult.setResult(type, result);
        mSharedPreferences.edit().putString(SD_BACKUP_RESULTS, mGson.toJson(processResult)).apply();
    }

    /**
     * Same as updateSdBackupResult, but against the restore results key.
     */
    public void updateSdRestoreResult(ModuleType type, TransferResult result) {
        ProcessResult processResult = getSdRestoreResults();
        if (null == processResult) {
            processResult = new ProcessResultSet();
        }

        processResult.setResult(type, result);
        mSharedPreferences.edit().putString(SD_RESULTS_RESTORE, mGson.toJson(processResult)).apply();
    }
}
