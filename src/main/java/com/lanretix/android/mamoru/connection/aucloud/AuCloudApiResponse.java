/*
 * Common base for JSON API responses, mapped by Gson through the SerializedName fields. It holds
 * the status, code, message, subcode and submessage fields. isSuccess accepts only the "ok"
 * status, and ErrorCode turns a code string into a known constant that says whether it is an
 * authentication error.
 */
package com.lanretix.android.mamoru.connection.aucloud;

import com.lanretix.android.mamoru.commons.StringUtils;
import com.lanretix.android.mamoru.connection.okhttp.AbsAPIResponse;

import com.google.gson.annotations.SerializedName;

public abstract class AuCloudApiResponse extends AbsAPIResponse {
    public static final String STATE_OK = "ok";
    public static final String STATE_FAIL = "fail";

    @SerializedName("stat")
    public String stat;

    @SerializedName("code")
    public String code;

    @SerializedName("message")
    public String message;

    @SerializedName("subcode")
    public String subcode;

    @SerializedName("submessage")
    public String submessage;

    /**
     * Copies all five shared fields from another response, for example when one response type has
     * to be rebuilt from another.
     */
    protected void copyFrom(AuCloudApiResponse source) {
        this.stat        = source.stat;
        this.code        = source.code;
        this.message     = source.message;
        this.subcode     = source.subcode;
        this.submessage  = source.submessage;
    }

    @Override
    public boolean isSuccess() {
        // Success needs stat to be exactly "ok", case-sensitive. A null stat, "fail" or any other
        // value gives false.
        return StringUtils.isNotEmpty(stat) && stat.equals(STATE_OK);
    }

    /**
     * Each constant pairs a server code string with a flag; the flag is true for codes 01201 to
     * 01203, 01701, 01801 and 01802.
     */
    public enum ErrorCode {
        DEFAULT("", false),
        E01100("01100", false),
        E01101("01101", false),
        E01102("01102", false),
        E01103("01103", false),
        E01104("01104", false),
        E01201("01201", true), // 認証エラー
        E01202("01202", true),
        E01203("01203", true),
        E01701("01701", true),
        E01801("01801", true), // 認証エラー
        E01802("01802", true); // 認証エラー

        private final String  code;
        private final boolean isAnshinAuthError;

        private ErrorCode(final String code, final boolean isAnshinAuthError) {
            this.code = code;
            this.isAnshinAuthError = isAnshinAuthError;
        }

        public String getCode() {
            return code;
        }

        public boolean isAnshinAuthError() {
            return isAnshinAuthError;
        }

        /**
         * Linear search over all constants. A null code or any code not listed, such as "99999",
         * gives DEFAULT, whose flag is false.
         */
        public static ErrorCode findErrorCode(String code) {
            if(code == null) {
                return DEFAULT;
            }

            for(ErrorCode errCode : values()) {
                if(errCode.code.equals(code)) {
                   return errCode;
                }
            }

            return DEFAULT;
        }
    }
}
