/*
 * Builds media records from provider cursors and from parcels, reusing the shared field handling
 * in the base class.
 */
package com.lanretix.android.mamoru.provider;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.lanretix.android.mamoru.commons.AppLogger;

import java.util.ArrayList;

public final class MediaInfo extends BaseMediaInfo {

    private static final String TAG = MediaInfo.class.getSimpleName();

    /**
     * Required for Parcelable; it delegates to the private Parcel constructor, which reads the
     * fields in the base-class order.
     */
    public static final Parcelable.Creator<MediaInfo> CREATOR = new Parcelable.Creator<MediaInfo>() {
        @NonNull
        @Override
        public MediaInfo createFromParcel(@NonNull final Parcel in) {
            return new MediaInfo(in);
        }

        @NonNull
        @Override
        public MediaInfo[] newArray(final int size) {
            return new MediaInfo[size];
        }
    };

    public MediaInfo() {
        super();
    }

    private MediaInfo(@NonNull final Parcel in) {
        super(in);
    }

    /**
     * Reads whichever known columns the cursor's projection includes at the current row and always
     * returns an object, never null.
     */
    public static MediaInfo fromCursor(@NonNull final Cursor cursor) {
        final MediaInfo result = new MediaInfo();

        // A null, closed or not-yet-moved cursor, whose position is -1 before moveToFirst,
        // produces a record with all fields at their defaults, plus a warning.
        if (cursor == null || cursor.isClosed() || cursor.getPosition() == -1) {
            AppLogger.warn(TAG, "bad cursor position");
        } else {
            // getColumnIndex returns -1 for an absent column, so each field is set only when its
            // column is present; missing ones keep their defaults.
            final int mediaIdColumnIndex = cursor.getColumnIndex(CloudMediaContract._ID);
            final int fileNameColumnIndex = cursor.getColumnIndex(CloudMediaContract.DISPLAY_NAME);
            final int sizeColumnIndex = cursor.getColumnIndex(CloudMediaContract.SIZE);
            final int filePathColumnIndex = cursor.getColumnIndex(CloudMediaContract.DATA);
            final int mediaStoreIdColumnIndex = cursor.getColumnIndex(CloudMediaContract.MEDIA_ID);
            final int dateAddedColumnIndex = cursor.getColumnIndex(CloudMediaContract.DATE_ADDED);
            final int hashColumnIndex = cursor.getColumnIndex(CloudMediaContract.HASH);
            final int dateTakenColumnIndex = cursor.getColumnIndex(CloudMediaContract.DATE_TAKEN);
            final int fileTypeColumnIndex = cursor.getColumnIndex(CloudMediaContract.FILE_TYPE);
            final int dateTakenValueColumnIndex = cursor.getColumnIndex(CloudMediaContract.DATE_TAKEN_VALUE);
            final int uploadStatusColumnIndex = cursor.getColumnIndex(CloudMediaContract.UPLOAD_STATUS);
            if (mediaIdColumnIndex != -1) {
                // The row's _id becomes the only element in ids; without an _id column, ids stays
                // null.
                result.ids = new ArrayList<>(1);
                result.ids.add(cursor.getString(mediaIdColumnIndex));
            }
            if (fileNameColumnIndex != -1) {
                result.fileName = cursor.getString(fileNameColumnIndex);
            }
            if (sizeColumnIndex != -1) {
                result.size = cursor.getLong(sizeColumnIndex);
            }
            if (filePathColumnIndex != -1) {
                result.filePath = cursor.getString(filePathColumnIndex);
            }
            if (mediaStoreIdColumnIndex != -1) {
                result.mediaStoreId = cursor.getLong(mediaStoreIdColumnIndex);
            }
            if (dateAddedColumnIndex != -1) {
                result.dateAdded = cursor.getLong(dateAddedColumnIndex);
            }
            if (hashColumnIndex != -1) {
                result.hash = cursor.getString(hashColumnIndex);
            }
            if (dateTakenColumnIndex != -1) {
                result.dateTaken = cursor.getString(dateTakenColumnIndex);
            }
            if (fileTypeColumnIndex != -1) {
                result.fileType = cursor.getInt(fileTypeColumnIndex);
            }
            if (dateTakenValueColumnIndex != -1) {
                result.dateTakenValue = cursor.getLong(dateTakenValueColumnIndex);
                // yearMonth is derived only here, so a zero timestamp gives 0; a projection
                // without datetaken leaves both fields at 0.
                result.yearMonth = BaseMediaInfo.toYearMonth(result.dateTakenValue);
            }
            if (uploadStatusColumnIndex != -1) {
                result.uploadStatus = cursor.getInt(uploadStatusColumnIndex);
            }
        }

        return result;
    }

}
