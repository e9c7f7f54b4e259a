package com.lanretix.android.ausdbackup.data.contact;

import com.lanretix.android.mamoru.commons.StringUtils;

/**
 * 住所の情報
 */
public class StructuredPostalData extends BaseData {

    /**
     * data4 to data10 extend BaseData's three fields. Each starts empty, and a null set later
     * still counts as empty.
     */
    private String data4 = "";
    private String data5 = "";
    private String data6 = "";
    private String data7 = "";
    private String data8 = "";
    private String data9 = "";
    private String data10 = "";

    public String getData4() {
        return data4;
    }

    public String getData5() {
        return data5;
    }

    public String getData6() {
        return data6;
    }

    public String getData7() {
        return data7;
    }

    public String getData8() {
        return data8;
    }

    public String getData9() {
        return data9;
    }

    public String getData10() {
        return data10;
    }

    /**
     * Only length is checked, not blanks, so a field holding only spaces makes the address
     * non-empty.
     */
    @Override
    public boolean isEmpty() {
        // Empty only if the BaseData fields and data4 to data10 are all empty.
        return super.isEmpty() &&
                StringUtils.isEmpty(data4) &&
                StringUtils.isEmpty(data5) &&
                StringUtils.isEmpty(data6) &&
                StringUtils.isEmpty(data7) &&
                StringUtils.isEmpty(data8) &&
                StringUtils.isEmpty(data9) &&
                StringUtils.isEmpty(data10);
    }

    public void setData4(String data4) {
        this.data4 = data4;
    }

    public void setData5(String data5) {
        this.data5 = data5;
    }

    public void setData6(String data6) {
        this.data6 = data6;
    }

    public void setData7(String data7) {
        this.data7 = data7;
    }

    public void setData8(String data8) {
        this.data8 = data8;
    }

    public void setData9(String data9) {
        this.data9 = data9;
    }

    public void setData10(String data10) {
        this.data10 = data10;
    }
}
