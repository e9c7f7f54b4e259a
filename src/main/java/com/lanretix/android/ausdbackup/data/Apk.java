/*
 * Mutable holder for one application entry: names, version, size, model, backup time and installer
 * package. Every field is kept as a string, including versionCode and fileSize, so callers that
 * need numbers must parse them. Fields start as null and are filled one at a time through setters,
 * with no checks or conversion.
 */
package com.lanretix.android.ausdbackup.data;

public class Apk {

    private String applicationName;
    private String packageName;
    private String versionCode;
    private String versionName;
    /**
     * Stored exactly as given; nothing here checks that it holds a number.
     */
    private String fileSize;
    private String modelName;
    private String backupTime;
    private String installerPackageName;

    public String getApplicationName() {
        return applicationName;
    }

    public String getBackupTime() {
        return backupTime;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getInstallerPackageName() {
        return installerPackageName;
    }

    public String getModelName() {
        return modelName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public void setBackupTime(String backupTime) {
        this.backupTime = backupTime;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setInstallerPackageName(String installerPackageName) {
        this.installerPackageName = installerPackageName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @Override
    public String toString() {
        // Includes the identity hash from Object.hashCode, so two entries with equal fields still
        // print differently. Null fields print as "null".
        return "Apk[hashCode = " + super.hashCode()
                + ", applicationName = " + applicationName
                + ", packageName = " + packageName
                + ", versionCode = " + versionCode
                + ", versionName = " + versionName
                + ", fileSize = " + fileSize
                + ", modelName = " + modelName
                + ", backupTime = " + backupTime
                + ", installerPackageName = " + installerPackageName
                + "]";
    }
}
