/*
 * Holds a contact photo as raw bytes and a display-photo name, both null until set.
 */
package com.lanretix.android.ausdbackup.data.contact;

import com.lanretix.android.mamoru.commons.StringUtils;

/**
 * 連絡先の写真情報
 */
public class PhotoData {
    private byte[] data15 = null;
    private String dislayPhotoName = null;

    public byte[] getData15() {
        return data15;
    }

    public String getDislayPhotoName() {
        return dislayPhotoName;
    }

    public boolean isEmpty() {
        // A null array and a zero-length array both count as no bytes. The photo is empty only
        // when that holds and the name is empty too.
        return (data15 == null || data15.length <= 0) && StringUtils.isEmpty(dislayPhotoName);
    }

    public void setData15(byte[] data15) {
        this.data15 = data15;
    }

    public void setDislayPhotoName(String dislayPhotoName) {
        this.dislayPhotoName = dislayPhotoName;
    }
}
