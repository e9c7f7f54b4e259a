/*
 * Abstract base that Image and Video share: the data string, MIME type, backup and original file
 * names, plus a size and a Uri, all set through plain setters.
 */
package com.lanretix.android.ausdbackup.data;

import android.net.Uri;

public abstract class BRMediaData {

    /**
     * The string fields start empty rather than null and stay that way unless a setter stores
     * null.
     */
    private String data = "";
    private String mime_type = "";
    private String backupFilename = "";
    private String originalFilename = "";
    /**
     * Transient, so Java serialization and serializers that honour the modifier skip size and Uri;
     * they read back as 0 and null.
     */
    private transient long mSize;
    private transient Uri mUri;

    public String getBackupFilename() {
        return backupFilename;
    }

    public String getData() {
        return data;
    }

    public String getMime_type() {
        return mime_type;
    }

    public String getOriginalFilename() {
        return originalFilename;
    }

    public long getSize() {
        return mSize;
    }

    public Uri getUri() {
        return mUri;
    }

    public void setBackupFilename(String backupFilename) {
        this.backupFilename = backupFilename;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setMime_type(String mime_type) {
        this.mime_type = mime_type;
    }

    public void setOriginalFilename(String originalFilename) {
        this.originalFilename = originalFilename;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public void setUri(Uri uri) {
        mUri = uri;
    }

}
