/*
 * Holds the URI for the provider's uploadstatus table, which uses the standard _ID column.
 */
package com.lanretix.android.mamoru.provider;

import android.net.Uri;
import android.provider.BaseColumns;

abstract class UploadStatusContract implements BaseColumns {

    public static final Uri uploadStatusUri = Uri.parse("content://" + CloudMediaContract.AUTHORITY + "/uploadstatus");
}
