/*
 * Runs the system logcat command on a background thread and copies each output line into a
 * rotating file with the "logcat" prefix. Only one reader is registered at a time through the
 * static instance; a second construction leaves its writer null, so its run returns at once. run
 * first probes plain logcat output for a time-of-day field and, if none appears, restarts the
 * command with "-v time". cancel() sets a flag that both read loops poll; when run ends it clears
 * the instance and closes the file.
 */
package app.logsave;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogcatReader extends Thread {

    /**
     * Plain logcat, used for the probe and kept for capture when its lines already carry a time.
     */
    private static final String basicCommand[] = {"logcat"};
    private static final String timeCommand[] = {"logcat", "-v", "time"};
    /**
     * Matches a time-of-day field such as 12:34:56.789 within a logcat line.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.JAPAN);

    /**
     * Set by the first constructor and cleared at the end of run; cancel and isRunning act through
     * it.
     */
    private static LogcatReader instance = null;
    private RotatingLogWriter writer = null;

    private boolean running = false;
    private boolean cancelled = false;

    /**
     * コンストラクタ<br>
     * 重複時出力して終了
     * @param contextProvider コンテキスト取得元
     */
    public LogcatReader(LogContextProvider contextProvider) {
        // A duplicate keeps writer null, so starting it runs nothing and the registered reader is
        // untouched.
        if( instance != null ) {
            SaveLogger.warn("logcat", "[Logcat] already running");
            return;
        }
        instance = this;
        // maxDays 0 makes this file follow the shared retention period instead of a fixed day
        // count.
        writer = new RotatingLogWriter(contextProvider, "logcat", 0);
        SaveLogger.debug("logcat", "[Logcat] to start");
    }

    /**
     * 動作中なら停止要求を出す（次第に停止）
     */
    public static void cancel() {
        if( instance == null ) {
            SaveLogger.warn("logcat", "[cancel] not running");
            return;
        }
        instance.cancelled = true;
        SaveLogger.debug("logcat", "[cancel] to end");
    }

    /**
     * 動作中かどうか
     * @return true:動作中
     */
    public static boolean isRunning() {
        // Stays false between construction and the moment run begins, even though instance is
        // already set.
        return instance != null && instance.running;
    }

    /**
     * メイン処理（非同期部分）<br>
     * writerが取れていなければ何もしない
     */
    @Override
    public void run() {
        SaveLogger.debug("logcat", "[run] Start");
        if( writer == null ) {
            return;
        }
        running = true;

        try {
            SaveLogger.warn("logcat", "[run] Test logcat");
            String[] command = basicCommand;
            Process process = Runtime.getRuntime().exec(command);

            // ＜動作確認部＞
            // 10行まで、または時刻付きの行が来るまで読んで出力形式を確認する
            try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 4 * 1024)) {

                int count = 0;
                boolean timed = false;
                // Empty or missing reads do not raise count, so a silent logcat keeps the probe
                // sleeping until cancel.
                while (!cancelled && count < 10 && !timed) {
                    String line = null;
                    try {
                        line = bufferedReader.readLine();
                    } catch (Throwable t) {
                    }
                    if (line == null || line.isEmpty()) {
                        // 次の行が来ないので待つ
                        try {
                            Thread.sleep(200);
                        } catch (Throwable t) {
                        }
                    } else {
                        count++;
                        // スペース区切りの各要素に時刻があるか調べる
                        String[] elements = line.split(" ", 4);
                        // Each line is split into at most four parts, so the time field is found
                        // among the leading elements, for example "12:34:56.789" in time format;
                        // parse failures are ignored.
                        for (String element : elements) {
                            try {
                                Date date = timeFormat.parse(element);
                                if (date != null) {
                                    timed = true;
                                    break;
                                }
                            } catch (Throwable t) {
                            }
                        }
                    }
                }

                // 時刻が無ければ時刻付き形式で実行する
                if (!timed) {
                    command = timeCommand;
                }
            }

            try {
                // The probe process is discarded; capture always starts a fresh process with the
                // chosen command.
                process.destroy();
            } catch (Throwable t) {
            }
            process = null;

            // The trailing break means this body runs once, only if not already cancelled.
            while( !cancelled ) {

                SaveLogger.warn("logcat", "[run] logcat!!");

                process = Runtime.getRuntime().exec(command);

                // ＜取り込み部＞
                try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 4 * 1024)) {
                    // Leaves only on cancel; at end of stream it keeps sleeping and retrying
                    // rather than restarting logcat.
                    for (; ; ) {
                        if( cancelled ) {
                            SaveLogger.warn("logcat", "[run] cancel");
                            break;
                        }

                        String line = null;
                        try {
                            line = bufferedReader.readLine();
                        } catch (Throwable t) {
                        }
                        if (line == null || line.isEmpty()) {
                            // 次の行が来ないので待つ
                            try {
                                Thread.sleep(200);
                            } catch (Throwable t) {
                            }
                        } else {
                            try {
                                // A failed write drops that line only, so capture keeps going.
                                writer.writeLine(line);
                            } catch (Throwable t) {
                            }
                        }
                    }
                }
                break;
            }

        } catch (Throwable e) {
            // 例外は無視して終了処理へ
        }

        // Reached after cancel or after any exception, including a failure to start the process.
        running = false;
        // Clearing the slot lets a later LogcatReader register and start.
        instance = null; // インスタンス廃棄
        SaveLogger.warn("logcat", "[run] End");
        writer.closeWriter();
    }
}
