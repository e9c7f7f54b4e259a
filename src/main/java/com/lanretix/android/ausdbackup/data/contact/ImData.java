/*
 * Extends the inherited contact-data fields with two extra strings, data5 and data6.
 */
package com.lanretix.android.ausdbackup.data.contact;

import com.lanretix.android.mamoru.commons.StringUtils;

/**
 * IMの情報
 */
public class ImData extends BaseData {

    private String data5 = "";
    private String data6 = "";

    public String getData5() {
        return data5;
    }

    public String getData6() {
        return data6;
    }

    @Override
    public boolean isEmpty() {
        // Counts as empty only when the inherited check, data5 and data6 all report empty; any one
        // set value makes it non-empty.
        return super.isEmpty() &&
                StringUtils.isEmpty(data5) &&
                StringUtils.isEmpty(data6);
    }

    public void setData5(String data5) {
        this.data5 = data5;
    }

    public void setData6(String data6) {
        this.data6 = data6;
    }
}
