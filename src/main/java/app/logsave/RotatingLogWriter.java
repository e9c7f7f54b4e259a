/*
 * Writes text lines to numbered, dated files named prefix_NNNNNNNNN_yyyyMMdd.txt in the app's log
 * directory, opening a new file when the writer is flagged closed, after a write error, or after
 * 10×1024×1024 characters. On construction it renames files whose second name segment has 8
 * characters into the numbered form, in name order. When a file is opened on a new day, a
 * background thread deletes files of this prefix dated at or before a cutoff set by maxDays or by
 * the shared retention. writeLine is synchronized per instance; the shared date format is locked
 * on each use.
 */
package app.logsave;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

// ***********************************************************************************************
// ログ保存  接頭辞_nnnnnnnnn_yyyyMMdd.txt
// ***********************************************************************************************

class RotatingLogWriter extends LogSaverBase {
    /**
     * SimpleDateFormat is not thread-safe, and this instance is shared by every writer and the
     * cleanup threads, so each use holds its lock.
     */
    private static final SimpleDateFormat fileDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.JAPAN);
    private static final String TAG = "h";
    private final LogContextProvider contextProvider;
    private final String filePrefix;
    /**
     * Zero means deletion falls back to the shared retentionMillis; for example, 30 days is
     * 2,592,000,000 ms.
     */
    private final long maxAgeMillis; // ミリ秒換算の最大保存期間
    /**
     * Day index (epoch ms divided by one day) of the last successful open; starting at 0 makes the
     * first open run cleanup when the directory exists.
     */
    private long lastDay = 0L; // 最後にファイルを開いた日
    private File logDir = null; // ログファイルの出力先ディレクトリ
    private File currentFile = null; // 現在出力中のファイル
    private PrintWriter writer = null; // 出力ストリーム
    /**
     * Counts UTF-16 characters plus one per line, not encoded bytes.
     */
    private long bytesWritten = 0L; // 出力済み文字数

    // currentFileが "xxx_xxxxxxxxx_yyyyyyyy.txt" だと日付yyyyyyyy（8桁）
    public RotatingLogWriter(LogContextProvider contextProvider, String filePrefix, int maxDays) {
        // Registers this writer so stopAllWriters can flag it, and loads the preferences and
        // retention.
        super(contextProvider.getContext());
        // String filePrefix... ファイル名の頭部 "RLog" or "AppLog" or "logcat"のどれか
        // int maxDays ... 保存日数 "30" or "0"のどちらか（0なら共通の保存期間）
        this.contextProvider = contextProvider;
        // The trailing underscore keeps isOwnLogFile from matching another prefix that merely
        // starts with the same text.
        this.filePrefix = filePrefix + "_";
        this.maxAgeMillis = 24 * 60 * 60 * 1000L * maxDays;

        Context context = contextProvider.getContext();

        // App ログディレクトリを設定
        if (logDir == null)
            logDir = getLogDir(context);
        // A missing directory has nothing to rename; writeLine creates it later.
        if (logDir.exists()) {
            // This filter uses the bare parameter, without the underscore added to the field.
            File[] files = logDir.listFiles((pathname) -> isValidLogFile(filePrefix, pathname));
            if (files != null) {
                List<File> list = Arrays.asList(files);
                // ファイル名の処理（連番を振る前に並び替えを行っておく）
                Collections.sort(list, (o1, o2) -> compareByName(o1, o2));

                // Numbering restarts from 000000000 in name order.
                long i = 0;
                for (File f : list) {
                    // For example, "logcat_12345678_abc.txt" becomes
                    // "logcat_000000000_12345678.txt"; the third segment is dropped.
                    String[] d = f.getName().split("_");
                    // 接頭辞_[9桁連番]_(2つ目の要素).txt に名前変更
                    f.renameTo(new File(logDir,
                            this.filePrefix + String.format(Locale.JAPAN, "%09d", i++) + "_" + d[1] + ".txt"));
                }
            }
        }
    }


    /**
     * 期限切れログの削除を別スレッドで開始する
     *
     * @param dayOk 日付が変わっていればtrue
     */
    private void cleanupInBackground(boolean dayOk) {
        // Cleanup runs only when a file is opened on a day different from lastDay.
        if (!dayOk)
            return;
        // A new thread per day change, so file deletion does not hold up writeLine.
        new Thread(() -> {
            deleteExpiredLogs();
        }).start();
    }

    /**
     * 有効期限を過ぎたファイルかどうかチェック（有効期限内ならfalse）
     *
     * @param maxDate 有効期限の日付
     * @param f       チェックするログファイル
     * @return 期限切れならtrue
     */
    private boolean isExpired(Date maxDate, File f) {
        boolean expired = false;
        String filename = f.getName();
        if (f.isFile() && filename.startsWith(filePrefix) && filename.endsWith(".txt")) {
            String[] segments = filename.split("_");
            // The third segment still ends in ".txt"; parse reads the leading digits and ignores
            // the rest.
            if (segments.length >= 3 && !segments[2].isEmpty()) {
                // yyyyMMdd がある
                Date fileDate = null;
                try {
                    // The format instance is shared by writers and cleanup threads, so parsing
                    // holds its lock.
                    synchronized (fileDateFormat) {
                        fileDate = fileDateFormat.parse(segments[2]);
                    }
                } catch (Throwable t) {
                    // 日付として読めなければ無視
                }
                // A date equal to the cutoff counts as expired as well.
                if (fileDate != null && !fileDate.after(maxDate)) {
                    expired = true;
                }
            }
        }
        return expired;
    }

    /**
     * 有効期限を過ぎたファイルを削除する
     */
    private void deleteExpiredLogs() {
        // 一日の開始時刻に合わせる
        long milliOneDay = (getCurrentTime() / (1000L * 60 * 60 * 24)) * (1000L * 60 * 60 * 24);
        // 保存期間分前の日付を期限とする
        Date maxDate = new Date((maxAgeMillis <= 0) ?
                milliOneDay - retentionMillis : // maxAgeMillis=0ならLogSaverBaseの保存期間
                milliOneDay - maxAgeMillis);
        // The cutoff is the start of the current day in epoch-day terms minus the period; with 7
        // days, files dated 7 or more days before today are matched, and only files of this prefix
        // qualify.
        File[] targets = logDir.listFiles(pathname -> isExpired(maxDate, pathname));
        if (targets != null) {
            for (File target : targets) {
                // A failed delete is only logged; the file is tried again at the next day change.
                boolean deleted = target.delete();
                SaveLogger.debug(TAG, "[deleteLog] delete file=" + target + " result=" + deleted);
            }
        }
    }

    /**
     * 名前変更の対象となるログファイル（2つ目の要素が8文字）かどうかチェック
     *
     * @param filePrefix ファイル名接頭辞
     * @param pathname   ファイル名
     * @return 名前変更の対象ならtrue
     */
    private static boolean isValidLogFile(String filePrefix, File pathname) {
        String filename = pathname.getName();
        if (!pathname.isFile() || !filename.startsWith(filePrefix) || !filename.endsWith(".txt")) {
            return false;
        }

        String[] segments = filename.split("_");
        if (segments.length < 3) {
            return false;
        }

        // Eight characters select the old form; numbered files have a nine-digit second segment
        // and are left alone.
        if (segments[1].length() != 8) {
            return false;
        }

        if (segments[2].length() == 0) {
            return false;
        }
        return true;
    }

    /**
     * ２つのファイルを名前順に並べる
     *
     * @param o1 ファイル１
     * @param o2 ファイル２
     * @return 比較結果
     */
    private static int compareByName(File o1, File o2) {
        // Plain string order, so the old segment sorts the files before renumbering.
        return o1.getName().compareTo(o2.getName());
    }


    /**
     * このライタのログファイルかどうかチェック
     * （filePrefixで始まるファイルであること）
     *
     * @param pathname ファイル名
     * @return このライタのログファイルならtrue
     */
    private boolean isOwnLogFile(File pathname) {
        // Matches by prefix only, so any of this writer's files count when searching for the
        // highest number.
        return pathname.isFile() && pathname.getName().startsWith(filePrefix);
    }

    /**
     * 出力の終了（public）
     */
    public void closeWriter() {
        // Resets the size count and current file so the next writeLine opens a fresh file.
        if (writer != null) {
            try {
                writer.close();
            } catch (Throwable t) {
                SaveLogger.error(TAG, "[close]", t);
            }
        }
        writer = null;
        closed = false;
        bytesWritten = 0L;
        currentFile = null;
    }

    /**
     * ログの出力（改行付き）
     *
     * @param message ログメッセージ
     */
    public synchronized void writeLine(String message) {
        // Day index in whole days since the epoch, compared with lastDay.
        long time = getCurrentTime();
        long thisDay = time / (1000L * 60 * 60 * 24);

        // closed comes from stopAllWriters; the limit is 10,485,760 characters. A change of day
        // alone does not open a new file.
        if (closed
                || currentFile == null
                || writer == null
                || bytesWritten >= 10 * 1024 * 1024) {
            // 次のファイルを開く
            closeWriter();

            Context context = contextProvider.getContext();

            // App ログディレクトリを設定
            if (logDir == null)
                logDir = getLogDir(context);

            boolean bDirExists = logDir.exists();
            // A directory that is just being created holds nothing to delete, so cleanup is
            // skipped then.
            if (bDirExists) {
                // 日付が変わっていれば期限切れログの削除スレッドを起動
                cleanupInBackground(lastDay != thisDay);
            } else {
                boolean result = logDir.mkdirs();
                if (!result) {
                    SaveLogger.warn(TAG, "Cannot mkdirs: " + logDir);
                }
            }

            long maxCount = 0;
            // 既存ファイルの最大連番を探す
            File[] readedFileNames = logDir.listFiles((pathname) -> isOwnLogFile(pathname));
            long count = 0;
            if (readedFileNames != null) {
                for (File aLast0 : readedFileNames) {
                    String fileStyleName = aLast0.getName();
                    // The number is the text between the prefix and the last underscore; for
                    // example, "AppLog_000000041_20xx.txt" gives 41.
                    int dot = fileStyleName.lastIndexOf("_");
                    if (dot > filePrefix.length()) {
                        if (!fileStyleName.substring(filePrefix.length(), dot).isEmpty()) {
                            try {
                                // Files without a number are reported and skipped.
                                count = Long.parseLong(fileStyleName.substring(filePrefix.length(), dot)); // 連番部分
                                if (count > maxCount) {
                                    maxCount = count;
                                }
                            } catch (Throwable t) {
                                SaveLogger.warn(TAG, "[write] cannot parse integer: " + fileStyleName.substring(filePrefix.length(), dot));
                            }
                        }
                    }
                }
            }
            // An empty directory yields 1, so the first file is 000000001.
            maxCount = maxCount + 1;
            // Past nine digits the number wraps to 000000000.
            if (maxCount >= 1000000000) {
                // 連番は 000000000～999999999（９桁）
                maxCount = 0;
            }
            String day;
            synchronized (fileDateFormat) {
                day = fileDateFormat.format(new Date(time));
            }
            currentFile = new File(logDir,
                    filePrefix + String.format(Locale.JAPAN, "%09d", maxCount) + "_" + day + ".txt");
            // FileWriter truncates any existing file of the same name; autoflush writes each
            // println through.
            try {
                // PrintWriterはautoflush
                writer = new PrintWriter(new BufferedWriter(new FileWriter(currentFile)), true);
                // lastDay moves only after a successful open, so a failed open retries cleanup
                // next time.
                lastDay = thisDay;
            } catch (Throwable t) {
                SaveLogger.error(TAG, "[write] " + currentFile, t);
                // With writer null, this message is dropped and the next call tries to open a file
                // again.
                currentFile = null;
            }
        }

        /*
         * 指定したファイルに書き込み
         */
        if (writer != null) {
            try {
                writer.println(message);
                // Adds one for the line separator written by println.
                bytesWritten += message.length() + 1;
            } catch (Throwable t) {
                SaveLogger.error(TAG, "[write] " + currentFile, t);
                // On failure the writer is dropped so the next call opens a new file.
                try {
                    writer.close();
                } catch (Throwable f) {
                }
                writer = null;
                currentFile = null;
            }
        }
    }
}
