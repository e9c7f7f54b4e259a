package app.logsave;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.ArrayList;

/**
 * ログ保存機能
 * <p>
 * Log.(種別)("タグ", "メッセージ")
 * Log.(種別)("タグ", "メッセージ", 例外)
 * の内容をファイルに保存する<br>
 * {@link LogcatReader}も参照のこと
 * <ul>
 * <li>保存先ファイル：(アプリ用データ領域)/log_files/xxxxxxxxxxxxxxx.txt</li>
 * <li>通常保存日数は7</li>
 * <li>ファイル１つの上限は10×1024×1024文字</li>
 * </ul>
 * </p>
 */
public abstract class LogSaverBase {


    /**
     * Loaded once by the first getPrefs call; later contexts reuse the same preferences.
     */
    private static SharedPreferences prefs = null; // SharedPreferences
    /**
     * Shared by all writers whose own age limit is zero; set from save_days when prefs first load.
     */
    protected static long retentionMillis = 60 * 60 * 24 * 7 * 1000L; // 通常保存期間（ミリ秒）

    /**
     * Set by stopAllWriters from any thread; the writer only checks it on its next writeLine.
     */
    protected boolean closed = false; // trueなら次の書き込み時にファイルを開き直す
    /**
     * Every constructed saver is added here and never removed, so each instance stays reachable
     * for stopAllWriters.
     */
    protected final static ArrayList<LogSaverBase> instances = new ArrayList<>();


    /**
     * Added to the system clock by getCurrentTime; nothing here changes it from zero.
     */
    private static long timeOffsetMillis = 0L; // 現在時刻の補正値


    /**
     * コンストラクタ<br>
     * {@link #retentionMillis} をSharedPreferencesから取得（無ければ初期値）
     *
     * @param context コンテキスト
     */
    public LogSaverBase(Context context) {
        // Loading prefs here makes retentionMillis reflect the stored save_days before any cleanup
        // runs.
        getPrefs(context);
        instances.add(this);
    }

    /**
     * 現在時刻を取得（補正値付き）
     *
     * @return 現在のミリ秒時刻
     */
    protected static long getCurrentTime() {
        return System.currentTimeMillis() + timeOffsetMillis;
    }

    /**
     * SharedPreferencesをロード
     *
     * @param context コンテキスト
     * @return プリファレンス
     */
    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("log_saver", Context.MODE_PRIVATE);

            // ログ保存期間を読む。無ければ７日間
            retentionMillis = prefs.getInt("save_days", 7) * 1000L * 60 * 60 * 24;

        }
        return prefs;
    }

    /**
     * ログファイル置き場
     *
     * @param context コンテキスト
     */
    public static File getLogDir(Context context) {
        // ログ出力先ディレクトリを取得する
        return new File(context.getFilesDir(), "log_files");
    }

    /**
     * ログ保存期間（日）
     *
     * @param context コンテキスト
     * @return ログ保存期間（日）
     */
    public static int getSaveDays(Context context) {
        return getPrefs(context).getInt("save_days", 7);
    }

    /**
     * ログ保存期間（日）変更
     *
     * @param context コンテキスト
     * @param value   ログ保存期間（日）
     */
    public static void setSaveDays(Context context, int value) {
        getPrefs(context).edit().putInt("save_days", value).apply();
        // Updates the in-memory period at once, since getPrefs only reads save_days on first load.
        retentionMillis = value * 1000L * 60 * 60 * 24;
    }

    /**
     * logcat実行設定を取得
     *
     * @param context コンテキスト
     */
    public static boolean isLogcatEnabled(Context context) {

        return getPrefs(context).getBoolean("run_logcat", true); // 初期値:true
    }

    /**
     * logcat実行設定
     *
     * @param context コンテキスト
     * @param value   true:ON, false:OFF
     */
    public static void setLogcatEnabled(Context context, boolean value) {
        getPrefs(context).edit().putBoolean("run_logcat", value).apply();
    }

    /**
     * コメント 取得
     *
     * @param context コンテキスト
     * @return コメント
     */
    public static String getComment(Context context) {
        return getPrefs(context).getString("save_comment", "");
    }

    /**
     * コメント 設定
     *
     * @param context コンテキスト
     * @param value   コメント
     */
    public static void setComment(Context context, String value) {
        getPrefs(context).edit().putString("save_comment", value).apply();
    }

    /**
     * すべてのファイルの終了
     */
    public static void stopAllWriters() {
        // closedをtrueにして次の書き出し時に閉じる
        for (LogSaverBase instance : instances) {
            // Writers are not closed here; each one reopens a fresh file on its next write.
            instance.closed = true;
        }
    }
}
