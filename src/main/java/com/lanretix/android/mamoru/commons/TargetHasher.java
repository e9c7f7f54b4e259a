/*
 * Computes an MD5 fingerprint of a file from its URL-encoded name, its size and its taken date,
 * logging the inputs first.
 */
package com.lanretix.android.mamoru.commons;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class TargetHasher {
    private static final String TAG = "g";

    public static String computeHash(String fileName, long fileSize, String dateTaken) {
        AppLogger.debug(TAG, "[getHashString]target name = " + fileName
                + " size = " + fileSize + " taken date = " + dateTaken);

        try {
            String encoded = URLEncoder.encode(fileName, "UTF-8");
            // URLEncoder leaves "*" unencoded; it is replaced with %2A so it is percent-encoded
            // like reserved characters.
            if (encoded.contains("*")) {
                encoded = encoded.replace("*", "%2A");
            }

            // A null, empty or all-zero date counts as no date, so such files hash on name and
            // size alone. Example: "a b.jpg", size 100, no date hashes "a+b.jpg100".
            if (StringUtils.isEmpty(dateTaken) || dateTaken.equals("0000-00-00 00:00:00")) {
                dateTaken = "";
            }

            return Md5Utils.md5OfString(encoded + String.valueOf(fileSize) + dateTaken);

        } catch (UnsupportedEncodingException e) {
            AppLogger.warn(TAG, "UnsupportedEncodingException", e);
            // Returns null if UTF-8 is reported unsupported.
            return null;
        }
    }
}
