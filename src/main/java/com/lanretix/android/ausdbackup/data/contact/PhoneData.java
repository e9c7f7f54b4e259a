/*
 * Extends the inherited contact-data fields with one extra data4 string.
 */
package com.lanretix.android.ausdbackup.data.contact;

import com.lanretix.android.mamoru.commons.StringUtils;

/**
 * 電話の情報
 */
public class PhoneData extends BaseData {

    private String data4 = "";

    public String getData4() {
        return data4;
    }

    @Override
    public boolean isEmpty() {
        // Empty only if the inherited check and data4 both report empty.
        return super.isEmpty() && StringUtils.isEmpty(data4);
    }

    public void setData4(String data4) {
        this.data4 = data4;
    }
}
