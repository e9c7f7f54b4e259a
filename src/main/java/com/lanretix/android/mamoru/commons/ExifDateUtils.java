/*
 * Derives a photo's taken time from the EXIF DateTime value, read from a content URI, a media
 * cursor row or a file path, and repairs out-of-range timestamps. Each reader opens an
 * ExifInterface, reads TAG_DATETIME and passes it through fixTakenDateString, returning null
 * instead of throwing. getExifTakenMillis chains fallbacks from caller millis to EXIF text to file
 * modification time to a floor of 1000. Millisecond values at or above 253402268400000 are shrunk
 * by normalizeMillis.
 */
package com.lanretix.android.mamoru.commons;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class ExifDateUtils {

    /**
     * Both formatters are shared by every call. displayFormat serves only formatExifDate, while
     * exifFormat matches the colon-separated EXIF DateTime text. Neither sets a time zone, so
     * parsed millis follow the default zone.
     */
    private static final SimpleDateFormat displayFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.JAPAN);
    private static final SimpleDateFormat exifFormat = new SimpleDateFormat(
            "yyyy:MM:dd HH:mm:ss", Locale.JAPAN);

    /**
     * Returns the first value of at least 1000 from this order: takenMs, then the parsed takenDate
     * (read from the file's EXIF when empty), then the file's last-modified time, then 1000
     * itself. Unparseable text is only logged. With no EXIF and no file, it falls through to 1000.
     */
    public static long getExifTakenMillis(long takenMs, String filePath, String takenDate) {

        if (takenMs >= 1000L) {
            return takenMs;
        }
        if (StringUtils.isEmpty(takenDate)) {
            takenDate = getExifTakenDateFromPath(filePath);
        }
        AppLogger.verbose("exifTaken=" + takenDate);
        if (StringUtils.isNotEmpty(takenDate)) {
            try {
                final Date d = exifFormat.parse(takenDate);
                if (d != null) {
                    takenMs = d.getTime();
                }
            } catch (Throwable t) {
                AppLogger.warn(t, "exifTaken=" + takenDate);
            }
        }

        if (takenMs >= 1000L) {
            return takenMs;
        }

        File file = new File(filePath);
        AppLogger.verbose("filePath=" + filePath);
        if (file.exists()) {
            takenMs = file.lastModified();
        }

        if (takenMs >= 1000L) {
            return takenMs;
        }

        AppLogger.verbose("millis=1000");

        return 1000L;
    }

    /**
     * Uses the same 1000 ms floor that getExifTakenMillis uses to treat a value as known.
     */
    public static boolean isValidMillis(long ms) {
        return (ms >= 1000L);
    }

    /**
     * Drops IOExceptions whose message contains "unsupported image format" silently. Every other
     * failure is logged, with the message when one is given.
     */
    private static void logError(String message, Throwable t) {
        if (t instanceof IOException) {
            // JPEG以外も走査を投げるため過剰Log出力回避
            String error = ((IOException) t).getMessage();
            if (StringUtils.isNotEmpty(error) && (error.contains("unsupported image format"))) {
                return;
            }
        }
        if (message == null) {
            AppLogger.error(t);
        } else {
            AppLogger.error(t, message);
        }
    }

    /**
     * The cursor must sit on a row that has an _ID column, and that id is appended to uri. Any
     * exception, including a missing column, yields null.
     */
    public static String getExifTakenDateFromCursor(final Context context,
                                                    final Cursor cursor, final Uri uri) {
        // 通常のURIで取得できなければ、ORIGINAL指定のURIで再取得
        try {
            final int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);

            Uri original = Uri.withAppendedPath(uri, cursor.getString(columnIndex));
            String takenDate = getExifTakenDateFromUri(context, original);

            if (StringUtils.isEmpty(takenDate)) {
                // setRequireOriginal asks MediaStore for the original media. This second read runs
                // only when the first gave null or empty text.
                original = MediaStore.setRequireOriginal(original);
                takenDate = getExifTakenDateFromUri(context, original);
            }
            return takenDate;
        } catch (Throwable e) {
            logError("[doGetExifTakenDate] cursor", e);
        }
        return null;
    }

    public static String getExifTakenDateFromUri(final Context context, final Uri uri) {
        // A null stream from the resolver returns null. try-with-resources closes the stream on
        // every path.
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            if (inputStream == null) {
                return null;
            }
            return readExifTakenDate(new ExifInterface(inputStream));
        } catch (Throwable e) {
            logError("[doGetExifTakenDate] uri=" + uri, e);
        }
        return null;
    }

    private static String readExifTakenDate(final ExifInterface exifInterface) {
        final String takenDate = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
        return fixTakenDateString(takenDate);
    }

    public static String getExifTakenDateFromPath(final String filePath) {
        try {
            return readExifTakenDate(new ExifInterface(filePath));
        } catch (Throwable e) {
            logError("[doGetExifTakenDate] filePath=" + filePath, e);
        }
        return null;
    }

    public static Date parseExifDate(final String timeString) {
        if (StringUtils.isNotEmpty(timeString)) {
            try {
                return exifFormat.parse(timeString);
            } catch (Throwable tr) {
                AppLogger.warn(tr);
            }
        }
        return null;
    }

    public static String formatExifDate(final String timeString) {
        if (StringUtils.isNotEmpty(timeString)) {
            try {
                final Date date = exifFormat.parse(timeString);
                if (date != null) {
                    return displayFormat.format(date);
                }
            } catch (Throwable tr) {
                AppLogger.warn(tr);
            }
        }
        return null;
    }

    /**
     * Divides by 1000 until the value before division falls below 253402268400000, then returns
     * that value. Example: 10^18 becomes 10^15, which is still too large, then 10^12, which is
     * returned. A value already below the bound comes back unchanged.
     */
    public static long normalizeMillis(long millis) {
        long src;
        do {
            src = millis;
            millis /= 1000;
        } while (src >= 253402268400000L);
        return src;
    }

    public static long fixTakenMillis(final long timeMillis) {
        long retValue = timeMillis;
        if (retValue >= 253402268400000L) {
            AppLogger.info("Taken date error  : millis=" + retValue);
            retValue = normalizeMillis(retValue);
            AppLogger.info("Taken date replace: millis=" + retValue);
        }
        return retValue;
    }

    /**
     * Returns the input unchanged when it is null, empty, unparseable or below the bound.
     * Otherwise it rebuilds the text in the same colon layout from the normalized millis.
     */
    public static String fixTakenDateString(final String timeString) {
        String retValue = timeString;
        final Date date = parseExifDate(retValue);
        if (date != null) {
            long timeMillis = date.getTime();
            if (timeMillis >= 253402268400000L) {
                AppLogger.info("Taken date error  : " + timeString + " millis=" + timeMillis);
                timeMillis = normalizeMillis(timeMillis);
                date.setTime(timeMillis);
                retValue = exifFormat.format(date);
                AppLogger.info("Taken date replace: " + retValue + " millis=" + timeMillis);
            }
        }
        return retValue;
    }
}
