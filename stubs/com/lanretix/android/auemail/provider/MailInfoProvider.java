// Stand-in for the mail partner app com.lanretix.android.auemail: its account provider (<package>.provider.mailinfo).
package com.lanretix.android.auemail.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.lanretix.android.auemail.MailStore;

/** One row: AddressResult 0 with the account's MailAddress, or 1 when no account is set up. */
public class MailInfoProvider extends ContentProvider {
    public static final String AUTHORITY = "com.lanretix.android.auemail.provider.mailinfo";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"AddressResult", "MailAddress"});
        cursor.addRow(new Object[]{MailStore.account != null ? 0 : 1, MailStore.account});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
