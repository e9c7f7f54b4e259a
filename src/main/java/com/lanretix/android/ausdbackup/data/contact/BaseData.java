package com.lanretix.android.ausdbackup.data.contact;

import com.lanretix.android.mamoru.commons.StringUtils;

/**
 * 連絡先データ行の共通情報 (data1〜data3)
 */
public class BaseData {

    /**
     * Every field starts as an empty string, so a new object is empty. The setters accept null,
     * which isEmpty also counts as empty.
     */
    private String data1 = "";
    private String data2 = "";
    private String data3 = "";

    public String getData1() {
        return data1;
    }

    public String getData2() {
        return data2;
    }

    public String getData3() {
        return data3;
    }

    public boolean isEmpty() {
        // Empty only when data1, data2 and data3 are all empty.
        return StringUtils.isEmpty(data1) &&
                StringUtils.isEmpty(data2) &&
                StringUtils.isEmpty(data3);
    }

    public void setData1(String data1) {
        this.data1 = data1;
    }

    public void setData2(String data2) {
        this.data2 = data2;
    }

    public void setData3(String data3) {
        this.data3 = data3;
    }
}
