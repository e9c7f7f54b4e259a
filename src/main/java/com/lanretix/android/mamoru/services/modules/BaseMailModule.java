/*
 * Backs up and restores mail by exchanging local broadcasts with the installed mail app. For
 * backup it creates a placeholder file in a temp directory and exposes it as a write-granted
 * content URI. It then asks the app to export, waits on a latch for the reply, and moves or copies
 * the reported file into the backup target. For restore it chooses between archives in the backup
 * directory and files in three SD-card folders, exposes them as read-granted URIs, and asks the
 * app to import them. Both reply receivers write the shared resultExtras field and count down
 * responseLatch, so each request installs a fresh latch before sending and reads resultExtras only
 * after waiting.
 */
package com.lanretix.android.mamoru.services.modules;

import app.contacts.query.StorageUtils;
import app.contacts.query.FileUtils;

import app.backup.ipc.BackupTaskConfig;

import app.backup.modules.ModuleType;
import app.backup.modules.BackupModule;

import backup.process.ProcessContract;
import backup.process.ProcessEnums;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.mail.MailAppRegistry;
import app.mail.MailIntentSender;

import com.lanretix.android.ausdbackup.process.mail.MailAddress;
import com.lanretix.android.ausdbackup.process.sdbackup.SdMailBackup;
import com.lanretix.android.mamoru.commons.StringUtils;
import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.commons.PackageUtils;
import com.lanretix.android.mamoru.preferences.ProcessPreferences;
import com.lanretix.android.mamoru.preferences.BackupTarget;
import com.lanretix.android.mamoru.provider.MediaFileProvider;

import listener.BackupOption;
import config.PathConstants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseMailModule extends SdMailBackup implements BackupModule {
	
	private static final String TAG = "BaseMailModule";
	
	/**
	 * Extras of the latest export or size reply; requestExport, requestSize and getExportFileName
	 * all read it, so it is only meaningful after the matching wait has finished.
	 */
	protected Bundle resultExtras;
    /**
     * Used as the copy fallback when a rename fails, in backup and when staging restore archives
     * into the import directory.
     */
    protected final ModuleFactory fileMover = new ModuleFactory(context, this);

	/**
	 * Source that runRestore imports from: NONE sends nothing, ISP sends files from getBackupDir()
	 * typed "zip", SHARP sends files from the three SD folders typed "vmessage".
	 */
	enum RestoreDataMode {
		NONE,
		ISP,
		SHARP,
	}
	
	/**
	 * Adds a mail file id, a list of mail ids and the provisioning result to the parent info,
	 * carried across a Parcel after the parent's fields.
	 */
	public static class MailBRInfo extends BRHistoryInfo {
		public MailBRInfo() {
		}
		
		public MailBRInfo(long size, int fileNum) {
			super(size, fileNum);
		}
		
		/**
		 * Reads fields in the same order writeToParcel writes them; a list written as null reads
		 * back as empty and is then turned into null, so null and empty lists both round-trip as
		 * null.
		 */
		public MailBRInfo(Parcel in) {
			super(in);
            mailFileId = in.readString();
			deleteMailIds = new ArrayList<>();
			in.readStringList(deleteMailIds);
			if (deleteMailIds != null && deleteMailIds.isEmpty()) {
				deleteMailIds = null;
			}
            mailProvisioning = in.readParcelable(MailAddress.Result.class.getClassLoader());
		}
		
		/**
		 * Field order here must match the Parcel constructor, or later fields read the wrong data.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeString(mailFileId);
			dest.writeStringList(deleteMailIds);
            dest.writeParcelable(mailProvisioning, flags);
		}
		
		private String mailFileId;
		private List deleteMailIds;
		private MailAddress.Result mailProvisioning;

        @Override
        public String toString() {
            return "MailBRInfo{" +
                    "mMailFileId='" + mailFileId + '\'' +
                    ", mDeleteMailId=" +
                    deleteMailIds +
                    ", mMailProvisioning=" +
                    mailProvisioning +
                    "}\nparent=" + super.toString();
        }

        /**
         * Required by Parcelable so MailBRInfo can be rebuilt from a Parcel, for example inside a
         * Bundle.
         */
        public static final Parcelable.Creator<MailBRInfo> CREATOR = new Parcelable.Creator<MailBRInfo>() {
			@Override
			public MailBRInfo createFromParcel(Parcel in) {
				return new MailBRInfo(in);
			}

			@Override
			public MailBRInfo[] newArray(int size) {
				return new MailBRInfo[size];
			}
		};
	}
	
	/**
	 * Decides whether the export temp dir is for SD backup and which flag the export URI is
	 * created with; stays null when built with the callback-only constructor.
	 */
	protected ProcessEnums.ProcessType exportMode;
	/**
	 * Its size sets the export wait timeout; runBackup reassigns it before exporting, so it is set
	 * even after the callback-only constructor.
	 */
	protected BRInfo info;
    /**
     * Set by the export reply receiver and reset by runBackup and runRestore before they start.
     */
    protected AtomicBoolean resultReceived = new AtomicBoolean(false);

	/**
	 * Passes null for option and data id, so info and exportMode stay unset until runBackup
	 * assigns info.
	 */
	public BaseMailModule(Context context, ProcessContract.BackupCallback callback) {
		super(context, null, callback, null);
	}	
    /**
     * Takes mode, data id, prior info and process type from the task config.
     */
    public BaseMailModule(Context context, BackupOption backupOption, BackupTaskConfig config) {
        super(context, backupOption, config.getProcessMode(), config.getDataId());
		info = config.getBrInfo();
		this.exportMode = config.getProcessType();
    }
    
    /**
     * copy the given files into destDir.
     * @return file array in destDir if success.
     */
    private File[] copyAndListFiles(File destDir, File[] srcFiles) {
    	if (srcFiles == null || srcFiles.length == 0) {
    		return null;
    	}
    	//copy file
    	for (File srcFile : srcFiles) {
    		if (null != srcFile && srcFile.isFile()) {
    			File destFile = new File(destDir, srcFile.getName());
    			if (!fileMover.copyFile(srcFile, destFile)) {
    				return null;
    			}
    		}
    	}
    	// list files
    	File[] files = FileUtils.listFilesFiltered(destDir, null);
    	return files != null && files.length > 0 ? files : null;
	}

	@Override
	public BRInfo getPrimaryInfo() {
        PackageUtils.InstallStatus status = MailAppRegistry.getAppState();
        AppLogger.debug(TAG, "[getRestoreSDInfo] appState:" + status);
        if (status != PackageUtils.InstallStatus.Normal) {
            return createInfoForState(status, false);
        }
        if (!MailAppRegistry.isMailPermissionGranted(context)){
            BRInfo inf = createEmptyInfo();
            inf.addState(BRInfo.BRState.STATE_NEED_APP_INSTALL_PERMISSION);
            return inf;
        }
		long dataSize = getTotalSize();
        BRInfo info = createInfo(dataSize, dataSize > 0 ? 1 : 0);
        if (0 >= dataSize) {
			info.addState(BRInfo.BRState.STATE_DATA_NONE);
        }
		else{
			if (!MailAddress.getAddress(context).isSuccess()) {
				BRInfo inf = createEmptyInfo();
				inf.addState(BRInfo.BRState.STATE_NEED_PROVISIONING);
				return inf;
			}
		}
        return info;
	}
	
	/**
	 * The three SD-card folders are the removable SD root plus a fixed suffix; runRestore lists
	 * all three when choosing the SHARP source.
	 */
	private String getIspFilesDir() {
		return StorageUtils.getRemovableSDPath() + PathConstants.PRIMARY_MAIL_BACKUP_DIR;
	}
	
	private String getSubFilesDir() {
		return StorageUtils.getRemovableSDPath() + PathConstants.TERTIARY_MAIL_BACKUP_DIR;
	}
	
	private String getSharpFilesDir() {
		return StorageUtils.getRemovableSDPath() + PathConstants.SECONDARY_MAIL_BACKUP_DIR;
	}
	
	@Override
	public BRInfo getSecondaryInfo() {
		PackageUtils.InstallStatus status = MailAppRegistry.getAppState();
		AppLogger.debug(TAG, "[getBackupSDInfo] appState:" + status);
		if (status != PackageUtils.InstallStatus.Normal) {
			return createInfoForState(status, true);
		}
        if (!MailAppRegistry.isMailPermissionGranted(context)){
            final BRInfo inf = createEmptyInfo();
            inf.addState(BRInfo.BRState.STATE_NEED_APP_INSTALL_PERMISSION);
            return inf;
        }
        if (!MailAddress.getAddress(context).isSuccess()) {
			final BRInfo inf = createEmptyInfo();
			inf.addState(BRInfo.BRState.STATE_DATA_NONE);
			return inf;
		}
        final long dataSize = getDataSize();
		BRInfo info = createInfo(dataSize, dataSize > 0 ? 1 : 0);
		if (0 >= dataSize || !MailAddress.getAddress(context).isSuccess()) {
			info.addState(BRInfo.BRState.STATE_DATA_NONE);
		}
		return info;
	}

	/**
	 * Maps an install state to a single state flag. On the backup side it mostly reports no data,
	 * and on the restore side it asks for install, update or activation. Example:
	 * NotSupportVersion with scoped storage on the backup side gives STATE_DATA_NONE; without
	 * scoped storage it gives STATE_NEED_APP_UPDATE on either side. Other states return an info
	 * with no flag.
	 */
	protected BRInfo createInfoForState(final PackageUtils.InstallStatus state, boolean isBackup) {
		BRInfo inf = createEmptyInfo();
		switch (state) {
			case NotInstalled:
            case Stub:
				inf.addState(isBackup ? BRInfo.BRState.STATE_DATA_NONE : BRInfo.BRState.STATE_NEED_APP_INSTALL);
				break;
            case NotSupportVersion:
                inf.addState(!FileUtils.usesScopedStorage ? BRInfo.BRState.STATE_NEED_APP_UPDATE : isBackup ? BRInfo.BRState.STATE_DATA_NONE : BRInfo.BRState.STATE_NEED_APP_UPDATE);
                break;
			case Unable:
				inf.addState(isBackup ? BRInfo.BRState.STATE_DATA_NONE : BRInfo.BRState.STATE_NEED_APP_ACTIVATION);
				break;
			default:
				return inf;
		}
		return inf;
	}
	
	/**
	 * The second argument is stored as the parent's file count; callers pass 1 when there is data
	 * and 0 otherwise.
	 */
	public BRInfo createInfo(long size, int status) {
		return new MailBRInfo(size,status);
	}
	
	public long getDataSize(){
		//mailモジュールの場合、requestSize()の結果はバックアップ時のみで使用。復元時に使われない。
        return requestSize();
	}
	
	public BRInfo createEmptyInfo() {
		return new MailBRInfo();
	}
	
	/**
	 * Expands the given files recursively, turns each into a provider URI, and grants read access
	 * to the mail app only when every URI was created; one null URI makes the whole call return
	 * null with nothing granted.
	 */
	protected ArrayList getFileUris(File [] restoreFiles, boolean get) {
			
			ArrayList fileList = getFileList(restoreFiles);
			if (null == fileList) {
				return null;
			}
			final ArrayList<Uri> uris = new ArrayList<>();
			for (File f : (ArrayList<File>) fileList) {
				final Uri uri = MediaFileProvider.createFileUri(context, f, get);
				AppLogger.debug(TAG, "[getFileUris] file=" + f + "\n\turi=" + uri);
				if (null == uri) {
					return null;
				}
				uris.add(uri);
			}
			
			grantUriPermissions(uris);
			return uris;
		}
	
	/**
	 * Returns null for null input or when expansion finds no files, so callers need only a null
	 * check.
	 */
	private ArrayList getFileList(File [] restoreFiles) {
		if (null == restoreFiles) {
			AppLogger.debug(TAG, "[getFileList] restoreFiles null");
			return null;
		}
		final ArrayList fileList = new ArrayList();
		for (final File path : restoreFiles) {
			AppLogger.debug(TAG, "[getFileList] path=" + path);
			collectFiles(path, fileList);
		}
		if (fileList.size() <= 0) {
			AppLogger.debug(TAG, "[getFileList] file not found");
			return null;
		}
		return fileList;
	}
	
	/**
	 * Depth-first walk adding files only; a directory whose listing is null contributes nothing.
	 */
	private void collectFiles(File path, ArrayList fileList) {
		if (path.isDirectory()) {
			File[] list = FileUtils.listFilesFiltered(path,null);
			if (list != null) {
				for (File f : list) {
					collectFiles(f, fileList);
				}
			}
		} else {
			fileList.add(path);
		}
	}
	
	/**
	 * Flattens the three SD listings without descending into subdirectories. Null arrays, null
	 * entries and non-files are skipped, and the result is null when nothing remains.
	 */
	private File[] getSharpFileList(final File[] [] files) {
		final ArrayList fileList = new ArrayList();
		for (File [] fileArray : files) {
			if ( null == fileArray ) {
				continue;
			}
			for (File file : fileArray ) {
				if (null != file && file.isFile()) {
					AppLogger.debug(TAG, "[getSharpFileList] " + file);
					fileList.add(file);
				}
			}
		}
		return fileList.size() > 0 ? (File[])fileList.toArray(new File [0]) : null;
	}
	
	/**
	 * Grants read-only access, which is enough for the app to import the files.
	 */
	private void grantUriPermissions(ArrayList<Uri> uris) {
		String grantPackageName = MailAppRegistry.getCurrentPackageName();
		AppLogger.debug(TAG, "[grantUriPermission] grantPackageName=" + grantPackageName);
		for (Uri uri : uris) {
			context.grantUriPermission(grantPackageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
	}
	
	/**
	 * Returns the reply extras on any answer, null on setup failure. On success the temp dir is
	 * kept so the caller can move the file out; on every other path the finally block deletes it.
	 */
	protected Bundle requestExport() {
        File mailTempDir = null;
		boolean commit = false;
        try {
            File tmpDir = mailTempDir = getExportTempDir(context, exportMode == ProcessEnums.ProcessType.SD_BACKUP);
            // No temp dir means nothing is sent; the onPreExport hook runs and resultExtras is
            // left as it was.
            if (tmpDir == null) {
                onPreExport();
                return null;
            }

            final String exportDir = MailAppRegistry.getExportDirectory();
            File exportFileDir = null;
            // The app's export directory is emptied first, so a file name returned by the app can
            // be resolved there without leftovers from earlier runs.
            if (StringUtils.isNotEmpty(exportDir)) {
                exportFileDir = new File(exportDir);
                AppLogger.debug(TAG, "[requestExport] exportFileDir=" + exportFileDir +
                        " mkdirs=" + exportFileDir.mkdirs());
                FileModuleBase.cleanDirectory(exportFileDir, false);
            }

            // The placeholder gets a unique hex-timestamp name; its final name is mail_ plus a
            // fourteen-digit local date-time plus .zip, used only if the app writes into the
            // placeholder.
            final String tmpFileName = "tmp_mail_" + Long.toHexString(System.currentTimeMillis());
            File exportFile = new File(tmpDir, tmpFileName);
            final String exportFileName = "mail_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date(System.currentTimeMillis())) + ".zip";
            File renameFile = new File(exportFile.getParent(), exportFileName);
            try{
                // createNewFile returns false when the name already exists, which is treated as a
                // failure rather than reusing the file.
                final boolean created = exportFile.createNewFile();
                if (!created){
                    AppLogger.warn(TAG, "[requestExport] cannot create file=" + exportFile);
                    return null;
                }
            }catch(Exception e){
                AppLogger.error(TAG, "[requestExport] cannot create file=" + exportFile, e);
                return null;
            }

            // The URI flag is true for every process type except SD_BACKUP, and the app gets write
            // access so it can fill the placeholder.
            Uri uri = MediaFileProvider.createFileUri(context, exportFile, exportMode != ProcessEnums.ProcessType.SD_BACKUP);
            AppLogger.debug(TAG, "[requestExport] file=" + exportFile + "\n\turi=" + uri);
            if (null == uri) {
                return null;
            }
            final String grantPackageName = MailAppRegistry.getCurrentPackageName();
            AppLogger.debug(TAG, "[requestExport] grantPackageName=" + grantPackageName);
            context.grantUriPermission(grantPackageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // A fresh latch is created before the receiver is registered and the request sent, so
            // a reply counts down this request's latch.
            responseLatch = new CountDownLatch(1);

            final IntentFilter intentFilter = new IntentFilter("com.lanretix.android.ausdbackup.process.mail_ACTION_RESULT_EXPORT");
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    resultExtras = intent.getExtras();
                    AppLogger.debug(TAG, "[requestExport] onReceive " + resultExtras);
                    resultReceived.set(true);
                    responseLatch.countDown();
                }
            };
            final LocalBroadcastManager helper = LocalBroadcastManager.getInstance(context);
            helper.registerReceiver(receiver, intentFilter);

            MailIntentSender.SendResult result = MailIntentSender.sendExportBroadcast(context, exportFileDir == null ? null : exportFileDir.getAbsolutePath(), uri);

            resultReceived.set(false);
            // On timeout, the sender's own result receiver is released only when the send reported
            // that it registered one.
            if (!waitEmailResponse(calcTimeout(info.getSize(), true)) && result == MailIntentSender.SendResult.REGISTER) {
                MailIntentSender.unregisterResultReceiver();
            }

            helper.unregisterReceiver(receiver);

            // A missing bundle or key defaults to 3; only 1 and 2 are treated as success below.
            int exportStatus = null != resultExtras ? resultExtras.getInt("result", 3) : 3;

            AppLogger.debug(TAG, "[requestExport] mExportResult=" + resultExtras + "\n\tresult=" + exportStatus);
            final boolean ret;
            if (exportStatus == 1 || exportStatus == 2) {
                String exportPath = resultExtras.getString("fileName");
                AppLogger.debug(TAG, "[requestExport] exportPath=" + exportPath);
                // The app either wrote through the URI or named a file in its export directory.
                // With no export dir or no name, a non-empty placeholder is used, renamed when
                // possible, else kept under its temp name. If the placeholder is empty, exportPath
                // keeps whatever the app sent and the result can still fail.
                if (null == exportFileDir || StringUtils.isEmpty(exportPath)) {
                    long length = exportFile.length();
                    AppLogger.debug(TAG, "[requestExport] uri file length=" + length);
                    if (length > 0) {
                        exportPath = exportFile.getAbsolutePath();
                        try {
                            AppLogger.debug(TAG, "[requestExport] rename\n\tfrom:" + exportFile + "\n\tto:" + renameFile);
                            if (exportFile.renameTo(renameFile)) {
                                exportPath = renameFile.getAbsolutePath();
                            } else {
                                AppLogger.warn(TAG, "[requestExport] cannot rename");
                            }
                        } catch (Exception e) {
                            AppLogger.error(TAG, "[requestExport] cannot rename", e);
                        }
                        resultExtras.putString("fileName", exportPath);
                    }
                } else {
                    // The file lives in the app's directory, so the temp dir is deleted now and
                    // cleared so the finally block does not touch it again; a missing file yields
                    // a null path and failure.
                    FileModuleBase.cleanDirectory(mailTempDir, true);
                    mailTempDir = null;
                    File file = new File(exportFileDir, exportPath);
                    exportPath = file.exists() ? file.getAbsolutePath() : null;
                    resultExtras.putString("fileName", exportPath);
                }
                ret = StringUtils.isNotEmpty(exportPath);
                AppLogger.debug(TAG, "[requestExport] export file=" + exportPath);
            } else {
                ret = false;
            }
			// Only a non-empty final path keeps the temp dir.
			commit = ret;
            return resultExtras;
        } finally {
            if (!commit && mailTempDir != null) {
                FileModuleBase.cleanDirectory(mailTempDir, true);
            }
        }
	}
	
	/**
	 * Only the second app variant supplies its own import directory, created if missing; in every
	 * other case a ".import" temp directory is used.
	 */
	protected File getImportDir() {
		File importDir = null;
		if (MailAppRegistry.isSecondVariant()) {
			final String importPath = MailAppRegistry.getImportDirectory();
			if (StringUtils.isNotEmpty(importPath)) {
				importDir = new File(importPath);
				AppLogger.debug(TAG, "[getImportDir] importDir=" + importDir + " exists=" + importDir.exists());
				if (!importDir.exists()) {
					final boolean mkdirs = importDir.mkdirs();
					AppLogger.debug(TAG, "[getImportDir] mkdirs=" + mkdirs);
				}
			}
		}
		if (null == importDir) {
			importDir = createTempDir(context, true, ".import");
		}
		return importDir;
	}
	
	/**
	 * Blocks up to ten minutes for the size reply. Only result 1 yields a size, a double rounded
	 * to the nearest byte (1536.6 becomes 1537); timeout, interruption or any other result gives
	 * 0.
	 */
	protected long requestSize() {
	
		responseLatch = new CountDownLatch(1);

		final IntentFilter intentFilter = new IntentFilter("com.lanretix.android.ausdbackup.process.mail_ACTION_RESULT_EXPORT_SIZE");
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
                resultExtras = intent.getExtras();
				AppLogger.debug(TAG, "[requestSize] onReceive " + resultExtras);
				responseLatch.countDown();
			}
		};
		AppLogger.debug(TAG, "[requestSize] request start.");
		final LocalBroadcastManager helper = LocalBroadcastManager.getInstance(context);
		helper.registerReceiver(receiver, intentFilter);
		
		MailIntentSender.SendResult result = MailIntentSender.sendExportSizeRequest(context);
		
		boolean received = false;
		try {
			// The finally block releases the sender's receiver only when no reply arrived and the
			// sender reported registering one.
			received = responseLatch.await(10, TimeUnit.MINUTES);
			if (!received) {
				AppLogger.warn(TAG, "[requestSize] time out.");
			}
		} catch (InterruptedException e) {
			AppLogger.warn(TAG, "[requestSize] InterruptedException", e);
		} finally {
			// the sender's result receiver is released only when no response arrived
			if (!received && result == MailIntentSender.SendResult.REGISTER) {
				MailIntentSender.unregisterResultReceiver();
			}
		}
		
		helper.unregisterReceiver(receiver);

        if (null != resultExtras && resultExtras.getInt("result", 3) == 1) {
            double size = resultExtras.getDouble("size");
            return Math.round(size);
		}
		return 0;
	}
	
	protected void onPreExport() {
	}

	public void runBackup() {
		// info is refreshed from a new size query first because requestExport derives its timeout
		// from info's size.
		info = createInfo(getDataSize(), 1);
		listener.onStart(getTitle(BackupTarget.MAIL.getName()));
		resultReceived.set(false);
		reportResult(ModuleType.MAIL, 1, 100, 100);
        if (!ProcessPreferences.create(context).hasEmailPermission()) {
            recordResult(false);
            return;
        }
		String exportPath = getTargetPath();
		// An empty target path returns without recording a result.
		if (StringUtils.isEmpty(exportPath)) {
			return;
		}
		final File toDir = new File(exportPath);
		if (!toDir.exists()) {
			toDir.mkdirs();
		}

		String path = getExportFileName();
        updateProgress(50);
		if (StringUtils.isEmpty(path)) {
			recordResult(false);
			return;
		}
		final File srcFile = new File(path);
		try {
			// A module already in an error or success state records failure and skips the move.
			if (isErrorState() || isSuccess()) {
				recordResult(false);
				return;
			}
			final File toDir1 = new File(exportPath);
			final long size = srcFile.length();
			AppLogger.debug(TAG, "[backup] src=" + srcFile + "\n\tdest dir=" + toDir1 + "\n\tsize=" + size);
			boolean result = false;
			try {
				AppLogger.debug(TAG, "[backup] move");
				final File destFile = new File(toDir1, srcFile.getName());
				// Rename is tried first because it moves without copying; when it fails or throws,
				// the file is copied, and only a successful move or copy adds its length to the
				// success size.
				result = srcFile.renameTo(destFile);
				AppLogger.debug(TAG, "[backup] moved=" + result + "\n\texportFile exists=" + srcFile.exists() + "\n\trenameFile=" + destFile + " exists=" + destFile.exists());
			} catch (Exception ex) {
				AppLogger.error(TAG, "[backup] cannot move", ex);
			}
			if (!result) {
				AppLogger.debug(TAG, "[backup] copy");
				File destFile = new File(toDir1, srcFile.getName());
				result = fileMover.copyFile(srcFile, destFile);
			}
			if (result) {
				addSuccessSize(size);
			}
			recordResult(result);
            updateProgress(100);
		} finally {
			// Deletes the directory holding the exported file, whether the temp dir or the app's
			// export dir, even when the move failed.
			FileModuleBase.cleanDirectory(srcFile.getParentFile(), true);
        }
        if(FileUtils.canUseScopedStorageForSd()) {
            moveBackupToSd();
        }
	}
	
	/**
	 * Runs the export and returns the reported file name only for result 1 or 2, else null.
	 */
	private String getExportFileName() {
		requestExport();
		Bundle extras = resultExtras;
		if (extras == null) {
			return null;
		}
		int result = extras.getInt("result", 3);
		return result == 1 || result == 2 ? resultExtras.getString("fileName") : null;
	}

	/**
	 * Registers the activity result receiver first; the permission, provisioning and URI failure
	 * exits unregister it before recording failure.
	 */
	public void runRestore() {
		registerResultReceiver();
		listener.onStart(getLabel(BackupTarget.MAIL.getName(), BackupTarget.MAIL.toModuleType()));
		resultReceived.set(false);
		reportResult(ModuleType.MAIL, 1, 100, 100);
		if (!ProcessPreferences.create(context).hasEmailPermission()) {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(activityResultReceiver);
			recordResult(false);
			updateProgress(100);
			return;
		}
		if (!MailAddress.getAddress(context).isSuccess()) {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(activityResultReceiver);
			recordResult(false);
			updateProgress(100);
			return;
		}
		File importDir = null;
		try {
			// The import directory is used only under scoped storage; otherwise ISP files are sent
			// straight from the backup directory without staging.
			if (FileUtils.usesScopedStorage) {
				importDir = getImportDir();
				if (importDir == null) {
					recordResult(false);
					updateProgress(100);
					return;
				}
			} else {
				importDir = null;
			}
			File[][] sharpFiles = {
					FileUtils.listFilesFiltered(new File(getIspFilesDir()), null),
					FileUtils.listFilesFiltered(new File(getSharpFilesDir()), null),
					FileUtils.listFilesFiltered(new File(getSubFilesDir()), null)};
			File[] restoreFiles = FileUtils.listFilesFiltered(new File(getBackupDir()), null);
			int count0 = sharpFiles[0] != null ? sharpFiles[0].length : 0;
			int count1 = sharpFiles[1] != null ? sharpFiles[1].length : 0;
			int count2 = sharpFiles[2] != null ? sharpFiles[2].length : 0;
			int restoreCount = restoreFiles != null ? restoreFiles.length : 0;

			// Only SD files gives SHARP, only backup files gives ISP, neither gives NONE. When
			// both exist, the newest modification times are compared, and ties go to ISP.
			RestoreDataMode mode = RestoreDataMode.NONE;
			if (count0 + count1 + count2 > 0) {
				mode = restoreCount > 0 ? RestoreDataMode.ISP : RestoreDataMode.SHARP;
				if (RestoreDataMode.ISP.equals(mode)) {
					// both sources exist: use the one with the newer timestamp
					List<Long> sharpTimes = new ArrayList<>();
					sharpTimes.add(FileUtils.lastModifiedOf(sharpFiles[0]));
					sharpTimes.add(FileUtils.lastModifiedOf(sharpFiles[1]));
					sharpTimes.add(FileUtils.lastModifiedOf(sharpFiles[2]));
					long sharpLatest = Collections.max(sharpTimes);
					long ispLatest = FileUtils.lastModifiedOf(restoreFiles);
					// On equal modification times the dates in the names are compared instead. The
					// backup archive's digits between its last '_' and last '.' start with a year,
					// month and day, reformatted as a six-digit two-digit-year number. Each SD
					// file name's part before its last '_' is parsed as an integer, and the
					// largest is compared against that number.
					if (ispLatest == sharpLatest) {
						// equal timestamps: compare the dates carried in the file names
						File latest0 = FileUtils.newestFile(sharpFiles[0]);
						File latest1 = FileUtils.newestFile(sharpFiles[1]);
						File latest2 = FileUtils.newestFile(sharpFiles[2]);
						File latestIsp = FileUtils.newestFile(restoreFiles);
						String prefix0;
						if (latest0 != null) {
							String name = latest0.getName();
							prefix0 = name.substring(0, name.lastIndexOf("_"));
						} else {
							prefix0 = null;
						}
						String prefix1;
						if (latest1 != null) {
							String name = latest1.getName();
							prefix1 = name.substring(0, name.lastIndexOf("_"));
						} else {
							prefix1 = null;
						}
						String prefix2;
						if (latest2 != null) {
							String name = latest2.getName();
							prefix2 = name.substring(0, name.lastIndexOf("_"));
						} else {
							prefix2 = null;
						}
						String name = latestIsp.getName();
						String datePart = name.substring(name.lastIndexOf("_") + 1, name.lastIndexOf("."));
						int year = Integer.parseInt(datePart.substring(0, 4));
						int month = Integer.parseInt(datePart.substring(4, 6)) - 1;
						int day = Integer.parseInt(datePart.substring(6, 8));
						Calendar calendar = Calendar.getInstance();
						calendar.set(year, month, day);
						String ispDate = new SimpleDateFormat("yyMMdd").format(calendar.getTime());
						List<Integer> sharpDates = new ArrayList<>();
						if (StringUtils.isNotEmpty(prefix0)) {
							sharpDates.add(Integer.parseInt(prefix0));
						}
						if (StringUtils.isNotEmpty(prefix1)) {
							sharpDates.add(Integer.parseInt(prefix1));
						}
						if (StringUtils.isNotEmpty(prefix2)) {
							sharpDates.add(Integer.parseInt(prefix2));
						}
						sharpLatest = Collections.max(sharpDates).intValue();
						ispLatest = Integer.parseInt(ispDate);
					}
					if (ispLatest >= sharpLatest) {
						mode = RestoreDataMode.ISP;
					} else {
						mode = RestoreDataMode.SHARP;
					}
				}
			} else if (restoreCount > 0) {
				mode = RestoreDataMode.ISP;
			}
			AppLogger.debug(TAG, "[restore] restoreDataMode=" + mode);
			switch (mode) {
				case ISP:
					// Without an import directory the backup directory listing is sent unchanged.
					if (importDir == null) {
						break;
					}
					restoreFiles = copyAndListFiles(importDir, restoreFiles);
					break;
				case SHARP:
					restoreFiles = getSharpFileList(sharpFiles);
					break;
				default:
					restoreFiles = null;
					break;
			}
			// Passing false selects the URI flavour used for reading restore files.
			ArrayList uris = getFileUris(restoreFiles, false);
			if (uris == null) {
				LocalBroadcastManager.getInstance(context).unregisterReceiver(activityResultReceiver);
				recordResult(false);
				updateProgress(100);
				return;
			}
			long size;
			// ISP sizes come from the files actually sent; SHARP uses the stored total, and the
			// size sets both the wait timeout and the success size.
			if (RestoreDataMode.ISP.equals(mode)) {
				size = FileUtils.getTotalLength(restoreFiles);
			} else {
				size = getTotalSize();
			}
			MailIntentSender.SendResult result = MailIntentSender.sendImportBroadcast(context,
					RestoreDataMode.ISP.equals(mode) ? "zip" : "vmessage", restoreFiles, uris);
			updateProgress(50);
			try {
				// resultSuccess is cleared before waiting so only a reply to this import can mark
				// success; the finally block records the outcome even if the wait throws.
				resultSuccess.set(false);
				if (!waitEmailResponse(calcTimeout(size, false)) && result == MailIntentSender.SendResult.REGISTER) {
					MailIntentSender.unregisterResultReceiver();
				}
			} finally {
				LocalBroadcastManager.getInstance(context).unregisterReceiver(activityResultReceiver);
				if (resultSuccess.get()) {
					addSuccessSize(size);
				}
				recordResult(resultSuccess.get());
				updateProgress(100);
			}
		} finally {
			// The import directory and any archives staged into it are deleted on every exit after
			// it was obtained.
			if (importDir != null) {
				FileModuleBase.cleanDirectory(importDir, true);
			}
		}
	}
}
