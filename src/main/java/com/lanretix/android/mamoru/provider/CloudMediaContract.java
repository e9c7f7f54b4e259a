/*
 * Holds the public URIs and column names for the cloud media provider, extending the platform
 * media columns so that _ID, DISPLAY_NAME, SIZE and DATA are also available.
 */
package com.lanretix.android.mamoru.provider;

import android.net.Uri;
import android.provider.MediaStore;

public abstract class CloudMediaContract implements MediaStore.MediaColumns {

    /**
     * Queries on this URI read the upload target view, and every write in the provider notifies
     * it.
     */
    public static final Uri mediaUri = Uri.parse("content://" + CloudMediaContract.AUTHORITY + "/media");
    public static final Uri yearMonthUri = Uri.parse("content://" + CloudMediaContract.AUTHORITY + "/yearmonth");
    /**
     * Must equal the authority the provider's UriMatcher registers, or no URI will match.
     */
    static final String AUTHORITY = "com.lanretix.android.ausdbackup.provider.cloud";

    public static final String DATE_ADDED = "date_added";
    /**
     * The text date and the numeric date use different column names, so DATE_TAKEN_VALUE, not
     * DATE_TAKEN, maps to the numeric "datetaken" column.
     */
    public static final String DATE_TAKEN = "datetaken_exif";
    public static final String DATE_TAKEN_VALUE = "datetaken";
    public static final String HASH = "hash";
    public static final String MEDIA_ID = "media_id";
    public static final String SORT_DESC = "DESC";
    public static final String YEAR_MONTH = "year_month";
    public static final String FILE_TYPE = "filetype";
    public static final String UPLOAD_STATUS = "upload_status";

}
