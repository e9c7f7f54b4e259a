/*
 * Computes the SHA-256 of a package's signing certificate as uppercase hex and compares it with an
 * expected hash. getSignatureHash returns null when the package is not found or does not have
 * exactly one signature, and verifySignature then reports false.
 */
package com.lanretix.android.mamoru.commons;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class SignatureHelper {

    private static String toHex(byte[] bytes) {

        if (bytes == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();

        for (byte b : bytes) {
            // %02X writes each byte as two uppercase digits, so 32 digest bytes give 64
            // characters, the form PackageVerifier stores; a negative byte such as -1 comes out as
            // FF.
            sb.append(String.format("%02X", b));
        }

        return sb.toString();
    }

    private static byte[] sha256(byte[] data) {
        // Stays null if SHA-256 is unavailable, and toHex passes that null through.
        byte[] result = null;

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(data);
            result = md.digest();

        } catch (NoSuchAlgorithmException e) {
            // 本来はあり得ない
        }

        return result;
    }

    public static String getSignatureHash(final Context context, final String packageName) {
        String result = null;

        try {
            final PackageManager pm = context.getPackageManager();

            // A package with several signers is rejected instead of picking one of them.
            final PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info.signatures.length != 1) {
                return null;
            }

            final Signature signature = info.signatures[0];

            result = toHex(sha256(signature.toByteArray()));

        } catch (PackageManager.NameNotFoundException ignore) {
        }

        return result;
    }

    // スペースを除去して比較する
    public static boolean verifySignature(final Context context, final String packageName,
            final String targetHash) {
        if (StringUtils.isEmpty(targetHash)) {
            return false;
        }

        // Only spaces are removed here, not colons, and equals is case-sensitive, so the target
        // must already be uppercase hex with no separators, as addHash produces.
        final String target = targetHash.replaceAll(" ", "");

        final String calculated = getSignatureHash(context, packageName);

        // A null calculated hash makes equals return false.
        return target.equals(calculated);
    }
}
