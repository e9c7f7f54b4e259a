/*
 * Installs bundled font files into the app's files directory. For each constant, initFont checks
 * whether font/<fontName> exists with the expected MD5. If not, it copies the zipped asset
 * styles/<styleName> to font/<styleName>, extracts it into font/ (using the constant's password
 * when the archive is encrypted) and checks the hash again. The copied archive is deleted in a
 * finally block, and a font file left by a failed extraction is removed.
 */
package com.lanretix.android.mamoru.commons;

import android.content.Context;
import android.content.res.AssetManager;

import net.lingala.zip4j.ZipFile;

import java.io.File;
import java.io.IOException;

/**
 * フォントのスタイル定数クラス
 */
public enum FontStyle {

    CVPB("cvpb_style", ObfuscatedStrings.getDecodedKeyA(), ObfuscatedStrings.getDecodedKeyB(), "d219a06e449441dae27e80aba56feee0"),
    ;

    private static final String TAG = FontStyle.class.getSimpleName();
    public static final String ASSETS_FONT_DIR = "styles/";
    public static final String FONT_DIR = "font/";
    /**
     * mFileHash is the expected lowercase hex MD5 of the extracted font file, compared against
     * Md5Utils output.
     */
    String mStyleName;
    String mFontName;
    String mFontPass;       // パスワード付きzip展開時に必要
    String mFileHash;

    FontStyle(String styleName, String fontName, String fontPass, String fileHash) {
        mStyleName = styleName;
        mFontName = fontName;
        mFontPass = fontPass;
        mFileHash = fileHash;
    }

    public static void initFont(Context context) {
        File filesDir = context.getFilesDir();
        File fontDir = new File(filesDir, "font/");
        AssetManager assetManager = context.getResources().getAssets();

        for (FontStyle fontStyle : FontStyle.values()) {
            File fontFile = new File(filesDir, fontStyle.getFontPathInFilesDir());
            // isValidHash deletes a mismatching file, so extraction writes a fresh copy.
            if (!isValidHash(fontStyle, fontFile)) {
                File styleFile = new File(fontDir, fontStyle.mStyleName);
                try {
                    boolean success = FileUtils.copyAssetToFile(assetManager, fontStyle.getStylePathInAssets(), styleFile);
                    if (!success) {
                        // A failed copy skips this style, and the finally block still deletes the
                        // archive.
                        continue;
                    }
                    unzip(styleFile, fontDir, fontStyle.mFontPass);
                    if (isValidHash(fontStyle, fontFile)) {
                        AppLogger.debug(TAG, "[initFont] Succeeded. name = " + fontStyle);
                    } else {
                        AppLogger.error(TAG, "[initFont] failed. name = " + fontStyle);
                    }
                } catch (Exception e) {
                    AppLogger.error(TAG, "[initFont]", e);
                    if (fontFile.exists()) {
                        FileUtils.forceDelete(fontFile);
                    }
                } finally {
                    FileUtils.forceDelete(styleFile);
                }
            }
        }
    }

    /**
     * Returns true only when the file exists and its MD5 matches. Otherwise it returns false,
     * deleting the file when the hash differs.
     */
    private static boolean isValidHash(FontStyle fontStyle, File file) {
        if (file.exists()) {
            String md5Hash = Md5Utils.md5OfFile(file);
            if (fontStyle.isSameHash(md5Hash)) {
                AppLogger.debug(TAG, "font file is valid. name = " + fontStyle);
                return true;
            } else {
                AppLogger.error(TAG, "Invalid hash! hash = " + md5Hash);
                FileUtils.forceDelete(file);
            }
        } else {
            AppLogger.debug(TAG, "font file does not exist. name = " + fontStyle);
        }
        return false;
    }

    /**
     * The password is applied only when it is non-empty and the archive reports encryption. All
     * entries are extracted to fontDir's canonical path.
     */
    private static void unzip(File styleFile, File fontDir, String fontPass) throws IOException {
        ZipFile zipArchive = new ZipFile(styleFile);
        if (StringUtils.isNotEmpty(fontPass) && zipArchive.isEncrypted()) {
            zipArchive.setPassword(fontPass.toCharArray());
        }
        zipArchive.extractAll(fontDir.getCanonicalPath());
    }

    /**
     * Both paths are relative: font/<name> under the files dir and styles/<name> inside assets.
     */
    public String getFontPathInFilesDir() {
        return FONT_DIR + mFontName;
    }

    public String getStylePathInAssets() {
        return ASSETS_FONT_DIR + mStyleName;
    }

    public boolean isSameHash(String hash) {
        return StringUtils.equals(mFileHash, hash, false);
    }
}
