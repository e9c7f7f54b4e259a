/*
 * Gson-serialized description of an error to show in a dialog: a dialog type, an error kind and
 * optional wording.
 */
package com.lanretix.android.mamoru.preferences;

import com.google.gson.annotations.SerializedName;

public class DialogError  {

    @SerializedName("dialogType")        int dialogType;
    /**
     * Gson builds this class through its no-argument constructor, so these defaults hold when the
     * JSON lacks the field; an absent kind reads as NON.
     */
    @SerializedName("dialogErrorType")   DialogErrorType errorType = DialogErrorType.NON;
    @SerializedName("wording")           String wording = null;

    public enum DialogErrorType {
        /** wordingだけを使う */
        WORDING,
        /** 権限不足ダイアログを使う */
        NO_PERMISSION,
        NON,

        VALID,
        DO_NOT,
        NO_DATA,
        COMPLETE,

        ADDRESS_OVER_COUNT,

        DATA_CONFIRM,
        DISABLE,
        NEED_APP_UPDATE,
        /** 提供元不明アプリのインストール権限が不足 */
        NO_INSTALL_PERMISSION,
        LOCKED,
        APP_NO_PERMISSION,
        BUSY,
        SIZE_OVER,
        EXTRA_UNKNOWN,
        SKIP,
        /** 空メアドを指定した */
        EMPTY_MAIL,
        UNPROVISIONED,
    }
}
