/*
 * Looks up the mail address that the current mail app exposes through its content provider and
 * wraps the outcome in a parcelable Result. getAddress builds the provider URI from the current
 * package name. queryAddress checks the app state and the permission before querying. The result
 * code is 0 with an address, 1, -100 when the permission check fails or a SecurityException is
 * thrown, -200 when no backup-capable app is present, and -1 otherwise.
 */
package com.lanretix.android.ausdbackup.process.mail;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import app.mail.MailAppRegistry;

import com.lanretix.android.mamoru.commons.AppLogger;

public abstract class MailAddress {
    private static final String TAG = MailAddress.class.getSimpleName();

    static String getTag() {
        return TAG;
    }

    /**
     * メールアドレスを取得する。
     *
     * @param context コンテキスト
     * @return 取得結果
     */
    public static Result getAddress(final Context context) {
        return queryAddress(context, "content://" + MailAppRegistry.getCurrentPackageName() + ".provider.mailinfo");
    }

    private static Result queryAddress(final Context context, final String uri) {
        boolean isNormalState = MailAppRegistry.isNormalState();
        if (!isNormalState) {
            AppLogger.debug(TAG, "[getAddress] There is no mail app that can be backed up.");
            return new Result(-200, null);
        }

        Cursor cursor = null;
        // Stays -1 when the cursor is null or empty, when AddressResult is neither 0 nor 1, or
        // when a non-security exception is thrown.
        int ret = -1;
        String mail = null;
        boolean isProvisioning = MailAppRegistry.isPermissionRequired();
        if (!isProvisioning) {
            AppLogger.debug(TAG, "[getAddress] cannot provisioning device");
            ret = -100;
            return new Result(ret, mail);
        }
        try {
            AppLogger.debug(TAG, "[getAddress] query url=" + uri);
            cursor = context.getContentResolver().query(Uri.parse(uri), null, null, null, null);
            AppLogger.debug(TAG, "[getAddress] cursor=" + cursor);
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first row is read. A missing column throws here, and the catch below
                // turns that into -1.
                int columnIndex = cursor.getColumnIndexOrThrow("AddressResult");
                int addressResult = cursor.getInt(columnIndex);
                if (addressResult == 0) {
                    columnIndex = cursor.getColumnIndexOrThrow("MailAddress");
                    mail = cursor.getString(columnIndex);
                    ret = addressResult;
                } else if (addressResult == 1) {
                    ret = addressResult;
                }
            }
        } catch (SecurityException e) {
            ret = -100;
        } catch (Exception e) {
            // do nothing
        }

        // Closed here rather than in a finally block; every path reaches this point because the
        // try catches all exceptions.
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                AppLogger.error(TAG, "[getAddress] close: ", e);
            }
        }
        return new Result(ret, mail);
    }

    /**
     * 取得結果
     */
    public static class Result implements Parcelable {

        private final int resultCode;

        private final String mailAddress;
        public Result(int resultCode, final String email) {
            AppLogger.debug(TAG, "Result code=" + resultCode);
            this.resultCode = resultCode;
            this.mailAddress = email;
        }

        /**
         * Reads fields in the order writeToParcel writes them, so changing one order without the
         * other corrupts the parcel.
         */
        protected Result(Parcel in) {
            resultCode = in.readInt();
            mailAddress = in.readString();
        }
        public static final Creator<Result> CREATOR = new Creator<Result>() {
            @Override
            public Result createFromParcel(Parcel in) {
                return new Result(in);
            }

            @Override
            public Result[] newArray(int size) {
                return new Result[size];
            }
        };

        /**
         * This makes codes 1 and -1 the only failures that queryAddress can produce.
         */
        public boolean isSuccess() {
            // ”成功”、”プロビジョニング対象外”、または”アプリがインストールされていない”ときに成功とする
            return resultCode == 0
                    || resultCode == -100
                    || resultCode == -200;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(resultCode);
            parcel.writeString(mailAddress);
        }
    }
}
