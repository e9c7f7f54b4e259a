/*
 * Exposes an upload database through a ContentProvider, dispatching each call on a static
 * UriMatcher code. Collection URIs act on a table or view, and "/#" URIs add an _ID restriction
 * taken from the second path segment. Writes are only accepted on the internalmedia and
 * uploadstatus tables. The media, uploadmedia and yearmonth URIs are read-only views of the upload
 * target view, with uploadmedia grouped by hash and yearmonth grouped by year_month. After a
 * write, the provider notifies observers of the media URI as well as the table URI, so lists read
 * from the view refresh too.
 */
package com.lanretix.android.mamoru.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanretix.android.mamoru.commons.StringUtils;
import com.lanretix.android.mamoru.commons.AppLogger;

public class CloudMediaProvider extends ContentProvider {

    private static final String TAG = CloudMediaProvider.class.getSimpleName();

    /**
     * Plain dispatch codes that must stay distinct; their values only need to match the cases in
     * each switch.
     */
    private static final int MEDIA = 1;
    private static final int MEDIA_ID = 2;
    private static final int UPLOAD_STATUS = 3;
    private static final int UPLOAD_STATUS_ID = 4;
    private static final int AUTO_UPLOAD_MEDIA = 5;
    private static final int AUTO_UPLOAD_MEDIA_ID = 6;
    private static final int YEAR_MONTH = 12;

    private static final int INTERNAL_MEDIA = 10;
    private static final int INTERNAL_MEDIA_ID = 11;

    /**
     * The matcher is built once for the process and shared by all calls; it maps the path patterns
     * below to the codes above.
     */
    @SuppressWarnings("StaticFieldLeak")
    private static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(CloudMediaContract.AUTHORITY, "media", MEDIA);
        // "#" matches only a numeric segment, so "media/abc" yields NO_MATCH and reaches the
        // default branch.
        uriMatcher.addURI(CloudMediaContract.AUTHORITY, "media/#", MEDIA_ID);
        uriMatcher.addURI(CloudMediaContract.AUTHORITY, "uploadmedia", AUTO_UPLOAD_MEDIA);
        uriMatcher.addURI(CloudMediaContract.AUTHORITY, "uploadmedia/#", AUTO_UPLOAD_MEDIA_ID);
        uriMatcher.addURI(CloudMediaContract.AUTHORITY, "uploadstatus", UPLOAD_STATUS);
        uriMatcher.addURI(CloudMediaContract.AUTHORITY, "uploadstatus/#", UPLOAD_STATUS_ID);
        uriMatcher.addURI(CloudMediaContract.AUTHORITY, "internalmedia", INTERNAL_MEDIA);
        uriMatcher.addURI(CloudMediaContract.AUTHORITY, "internalmedia/#", INTERNAL_MEDIA_ID);
        uriMatcher.addURI(CloudMediaContract.AUTHORITY, "yearmonth", YEAR_MONTH);
    }

    private UploadDatabaseHelper dbHelper;

    /**
     * Every row is inserted inside one transaction, and the method returns how many inserts
     * produced a positive row id.
     */
    @Override
    public int bulkInsert(@NonNull final Uri uri, @NonNull final ContentValues[] values) {
        int result = 0;
        // URIs are checked before the database is opened, so an unsupported URI fails without
        // touching storage.
        switch (uriMatcher.match(uri)) {
            case INTERNAL_MEDIA:
            case UPLOAD_STATUS:
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case UPLOAD_STATUS:
                try {
                    db.beginTransaction();
                    for (final ContentValues value : values) {
                        // insert returns -1 for a failed row, so that row is not counted but the
                        // loop continues; three values with one rejected return 2.
                        if (db.insert(UploadDatabaseHelper.uploadStatusTableName, "NULL", value) > 0) {
                            result++;
                        }
                    }
                    // Only reached when no exception is thrown; otherwise endTransaction rolls
                    // back every row in the batch.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    // Sits in finally, so observers are notified even after a rollback.
                    getContext().getContentResolver().notifyChange(CloudMediaContract.mediaUri, null);
                }
                break;
            case INTERNAL_MEDIA:
                try {
                    db.beginTransaction();
                    for (final ContentValues value : values) {
                        if (db.insert(UploadDatabaseHelper.mediaTableName, "NULL", value) > 0) {
                            result++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    getContext().getContentResolver().notifyChange(CloudMediaContract.mediaUri, null);
                }
                break;
            // Unreachable after the first switch, which already rejected every other code.
            default:
                throw new UnsupportedOperationException("Unknown URI " + uri);
        }

        return result;
    }

    /**
     * Deletes from the table that matches the URI and returns the affected row count from SQLite.
     */
    @Override
    public int delete(@NonNull final Uri uri, @Nullable final String selection, @Nullable final String[] selectionArgs) {

        AppLogger.debug(TAG, "delete uri=" + uri.toString());

        final ContentResolver resolver = getContext().getContentResolver();
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final int count;
        switch (uriMatcher.match(uri)) {
            case INTERNAL_MEDIA:
                count = db.delete(UploadDatabaseHelper.mediaTableName, selection, selectionArgs);
                break;
            case INTERNAL_MEDIA_ID:
                // For "internalmedia/5" the segments are ["internalmedia", "5"], so index 1 is the
                // row id.
                final String mediaId = uri.getPathSegments().get(1);
                // The caller's selection is wrapped in parentheses so that an OR inside it cannot
                // escape the id filter; for example, "a=1 OR b=2" becomes "_id=5 AND (a=1 OR
                // b=2)".
                count = db.delete(UploadDatabaseHelper.mediaTableName, BaseColumns._ID + "=" + mediaId + (StringUtils.isNotEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;

            case UPLOAD_STATUS:
                count = db.delete(UploadDatabaseHelper.uploadStatusTableName, selection, selectionArgs);
                break;
            case UPLOAD_STATUS_ID:
                final String uploadId = uri.getPathSegments().get(1);
                count = db.delete(UploadDatabaseHelper.uploadStatusTableName, BaseColumns._ID + "=" + uploadId + (StringUtils.isNotEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Unknown URI " + uri);
        }
        // Notifies the exact URI and the media list, because both may have open cursors.
        resolver.notifyChange(uri, null);
        resolver.notifyChange(CloudMediaContract.mediaUri, null);
        return count;
    }

    /**
     * Returns directory or item MIME types for each code; the yearmonth URI and unknown URIs fall
     * through and return null.
     */
    @Override
    @Nullable
    public String getType(@NonNull final Uri uri) {
        String result = null;
        switch (uriMatcher.match(uri)) {
            case MEDIA:
                result = "vnd.android.cursor.dir/vnd.kddi.mamoru.media";
                break;
            case MEDIA_ID:
                result = "vnd.android.cursor.item/vnd.kddi.mamoru.media";
                break;
            case AUTO_UPLOAD_MEDIA:
                result = "vnd.android.cursor.dir/vnd.kddi.auclouduploader.media.autoupload";
                break;
            case AUTO_UPLOAD_MEDIA_ID:
                result = "vnd.android.cursor.item/vnd.kddi.auclouduploader.media.autoupload";
                break;
            case UPLOAD_STATUS:
                result = "vnd.android.cursor.dir/vnd.kddi.auclouduploader.media.uploadstatus";
                break;
            case UPLOAD_STATUS_ID:
                result = "vnd.android.cursor.item/vnd.kddi.auclouduploader.media.uploadstatus";
                break;
            case INTERNAL_MEDIA:
                result = "vnd.android.cursor.dir/vnd.kddi.mamoru.internal" +
                        "media";
                break;
            case INTERNAL_MEDIA_ID:
                result = "vnd.android.cursor.item/vnd.kddi.mamoru.internalmedia";
                break;
        }
        return result;
    }

    @Override
    @Nullable
    public Uri insert(@NonNull final Uri uri, @Nullable final ContentValues initialValues) {
        AppLogger.debug(TAG, "insert uri=" + uri.toString() + " " + initialValues);
        Uri result = null;
        switch (uriMatcher.match(uri)) {
            case INTERNAL_MEDIA:
            case UPLOAD_STATUS:
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Works on a copy so the caller's values are never modified, and a null argument becomes
        // an empty set of values.
        final ContentValues values = initialValues != null ? new ContentValues(initialValues) : new ContentValues();
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case UPLOAD_STATUS:
                final long uploadStatusId = db.insert(UploadDatabaseHelper.uploadStatusTableName, "NULL", values);
                // Only a positive row id is treated as success; otherwise control falls through to
                // the SQLException below.
                if (uploadStatusId > 0) {
                    // For example, row id 7 gives the ".../uploadstatus/7" URI, and observers of
                    // both that item and the media list are notified.
                    result = ContentUris.withAppendedId(UploadStatusContract.uploadStatusUri, uploadStatusId);
                    getContext().getContentResolver().notifyChange(result, null);
                    getContext().getContentResolver().notifyChange(CloudMediaContract.mediaUri, null);
                    return result;
                }
                break;
            case INTERNAL_MEDIA:
                final long mediaId = db.insert(UploadDatabaseHelper.mediaTableName, "NULL", values);
                if (mediaId > 0) {
                    result = ContentUris.withAppendedId(InternalMediaContract.internalMediaUri, mediaId);
                    getContext().getContentResolver().notifyChange(result, null);
                    getContext().getContentResolver().notifyChange(CloudMediaContract.mediaUri, null);
                    return result;
                }
                break;
            default:
                throw new UnsupportedOperationException("Unknown URI " + uri);
        }
        // Reached only when SQLite rejects the row; the earlier branches either return or throw.
        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * Only the helper is built here; each operation then requests a readable or writable database
     * from it.
     */
    @Override
    public boolean onCreate() {
        dbHelper = new UploadDatabaseHelper(getContext());
        return true;
    }

    @Override
    @Nullable
    public Cursor query(@NonNull final Uri uri, @Nullable final String[] projection, @Nullable final String selection, @Nullable final String[] selectionArgs, @Nullable String sortOrder) {
        AppLogger.debug(TAG, "query uri=" + uri.toString());
        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Stays null except for the grouped uploadmedia and yearmonth URIs.
        String groupBy = null;

        switch (uriMatcher.match(uri)) {
            case MEDIA:
                qb.setTables(UploadDatabaseHelper.uploadTargetViewName);
                if (StringUtils.isEmpty(sortOrder)) {
                    sortOrder = BaseColumns._ID + " ASC";
                }
                break;
            case MEDIA_ID:
                qb.setTables(UploadDatabaseHelper.uploadTargetViewName);
                // appendWhere is ANDed with any caller selection by the query builder, so the id
                // filter always applies.
                qb.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
                if (StringUtils.isEmpty(sortOrder)) {
                    sortOrder = BaseColumns._ID + " ASC";
                }
                break;
            case UPLOAD_STATUS:
                qb.setTables(UploadDatabaseHelper.uploadStatusTableName);
                if (StringUtils.isEmpty(sortOrder)) {
                    sortOrder = BaseColumns._ID + " ASC";
                }
                break;
            case UPLOAD_STATUS_ID:
                qb.setTables(UploadDatabaseHelper.uploadStatusTableName);
                qb.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
                if (StringUtils.isEmpty(sortOrder)) {
                    sortOrder = BaseColumns._ID + " ASC";
                }
                break;
            case AUTO_UPLOAD_MEDIA:
                qb.setTables(UploadDatabaseHelper.uploadTargetViewName);
                if (StringUtils.isEmpty(sortOrder)) {
                    sortOrder = BaseColumns._ID + " ASC";
                }
                // Grouping by hash collapses rows that share a hash into one result row.
                groupBy = CloudMediaContract.HASH;
                break;
            case AUTO_UPLOAD_MEDIA_ID:
                qb.setTables(UploadDatabaseHelper.uploadTargetViewName);
                qb.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
                if (StringUtils.isEmpty(sortOrder)) {
                    sortOrder = BaseColumns._ID + " ASC";
                }
                groupBy = CloudMediaContract.HASH;
                break;
            case INTERNAL_MEDIA:
                qb.setTables(UploadDatabaseHelper.mediaTableName);
                if (StringUtils.isEmpty(sortOrder)) {
                    sortOrder = BaseColumns._ID + " ASC";
                }
                break;
            case INTERNAL_MEDIA_ID:
                qb.setTables(UploadDatabaseHelper.mediaTableName);
                qb.appendWhere(BaseColumns._ID + "=" + uri.getPathSegments().get(1));
                if (StringUtils.isEmpty(sortOrder)) {
                    sortOrder = BaseColumns._ID + " ASC";
                }
                break;
            case YEAR_MONTH:
                qb.setTables(UploadDatabaseHelper.uploadTargetViewName);
                if (StringUtils.isEmpty(sortOrder)) {
                    // Defaults to year_month descending, so higher month indexes come first;
                    // grouping gives one row per month.
                    sortOrder = CloudMediaContract.YEAR_MONTH + " " + CloudMediaContract.SORT_DESC;
                }
                groupBy = CloudMediaContract.YEAR_MONTH;
                break;
            default:
                throw new UnsupportedOperationException("Unknown URI " + uri);
        }

        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        // No HAVING clause is passed, and the grouping comes from the switch above.
        final Cursor result = qb.query(db, projection, selection, selectionArgs, groupBy, null, sortOrder);

        if (result != null) {
            // Registers the requested URI on the cursor so the notifyChange calls in the write
            // methods reach it.
            result.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return result;
    }

    /**
     * Updates the matching table and, unlike delete, notifies the table's base URI rather than the
     * requested one, along with the media list.
     */
    @Override
    public int update(@NonNull final Uri uri, @Nullable final ContentValues values, @Nullable final String selection, @Nullable final String[] selectionArgs) {
        AppLogger.debug(TAG, "update uri=" + uri.toString() + " " + values);
        final int count;
        final int match = uriMatcher.match(uri);
        final ContentResolver resolver = getContext().getContentResolver();
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (match) {
            case INTERNAL_MEDIA:
                count = db.update(UploadDatabaseHelper.mediaTableName, values, selection, selectionArgs);
                resolver.notifyChange(InternalMediaContract.internalMediaUri, null);
                resolver.notifyChange(CloudMediaContract.mediaUri, null);
                break;
            case INTERNAL_MEDIA_ID:
                final String mediaId = uri.getPathSegments().get(1);
                // Uses the same id-plus-parenthesised-selection pattern as delete, so the id
                // filter cannot be bypassed.
                count = db.update(UploadDatabaseHelper.mediaTableName, values, BaseColumns._ID + "=" + mediaId + (StringUtils.isNotEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                resolver.notifyChange(InternalMediaContract.internalMediaUri, null);
                resolver.notifyChange(CloudMediaContract.mediaUri, null);
                break;
            case UPLOAD_STATUS:
                count = db.update(UploadDatabaseHelper.uploadStatusTableName, values, selection, selectionArgs);
                resolver.notifyChange(UploadStatusContract.uploadStatusUri, null);
                resolver.notifyChange(CloudMediaContract.mediaUri, null);
                break;
            case UPLOAD_STATUS_ID:
                final String uploadId = uri.getPathSegments().get(1);
                count = db.update(UploadDatabaseHelper.uploadStatusTableName, values, BaseColumns._ID + "=" + uploadId + (StringUtils.isNotEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                resolver.notifyChange(UploadStatusContract.uploadStatusUri, null);
                resolver.notifyChange(CloudMediaContract.mediaUri, null);
                break;
            // The media, uploadmedia and yearmonth URIs are read-only here and end up in this
            // branch.
            default:
                throw new UnsupportedOperationException("Unknown URI " + uri);
        }

        AppLogger.debug(TAG, "update count=" + count);

        return count;
    }

}
