package com.lanretix.android.mamoru.commons;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

/**
 * String checks and formats shared by the app.
 */
public final class StringUtils {
    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"};

    private StringUtils() {
    }

    /** A size split into its number and its unit, as the screens show them apart. */
    public static final class SizeText {
        public final String value;
        public final String unit;

        SizeText(String value, String unit) {
            this.value = value;
            this.unit = unit;
        }

        @Override
        public String toString() {
            return value + unit;
        }
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /**
     * String.trim removes only characters up to U+0020, so other Unicode spaces make the text
     * non-blank.
     */
    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(CharSequence text) {
        return !isBlank(text);
    }

    /** Null-safe comparison; two nulls are equal. */
    public static boolean equals(String a, String b, boolean ignoreCase) {
        if (a == null || b == null) {
            return a == b;
        }
        return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
    }

    /** An empty permission name stands for no permission, so it is never counted as denied. */
    public static boolean isIgnored(String permission) {
        return isEmpty(permission);
    }

    /** Throws when the text is empty. */
    public static String require(String text) {
        if (isEmpty(text)) {
            throw new IllegalArgumentException("empty text");
        }
        return text;
    }

    /**
     * A null collection gives an empty result, and null items are appended as "null".
     */
    public static String join(Collection<?> items, String separator) {
        StringBuilder builder = new StringBuilder();
        if (items != null) {
            for (Object item : items) {
                if (builder.length() > 0) {
                    builder.append(separator);
                }
                builder.append(item);
            }
        }
        return builder.toString();
    }

    public static String formatDate(Date date, String pattern) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. date
        // must not be null.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** yyyyMM of a millisecond time, for example 202601. */
    public static String formatYearMonth(long millis, Locale locale) {
        return new SimpleDateFormat("yyyyMM", locale).format(new Date(millis));
    }

    /** A byte count in the largest unit that keeps it at 1 or more, with one decimal below 10. */
    public static SizeText formatSize(long bytes) {
        // Negative counts show as 0 B. For example, 1536 gives 1.5 KB, 10240 gives 10 KB and 1023
        // gives 1023 B.
        double size = Math.max(bytes, 0L);
        int unit = 0;
        // Dividing stops at TB, so 2^50 bytes shows as 1024 TB.
        while (size >= 1024 && unit < SIZE_UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        // Rounding is half-up, so 10.5 MB shows as 11. Below 10, 9.96 KB shows as 10.0.
        String value = unit == 0 || size >= 10 ? String.valueOf(Math.round(size))
                : String.format(Locale.US, "%.1f", size);
        return new SizeText(value, SIZE_UNITS[unit]);
    }

    public static String formatSize(long bytes, Locale locale) {
        return formatSize(bytes).toString();
    }
}
