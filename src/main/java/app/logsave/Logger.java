/*
 * Queues log entries from any thread and writes them on one background thread into a rotating
 * file, each line prefixed in a logcat-like form. configure must be called first; without a
 * provider, log and setWaitMode only warn. The queue's monitor guards the queue, instance and
 * wakeLatch: the thread drains the queue, then waits up to 60 seconds on a one-shot latch that
 * log() counts down, and ends on timeout. setWaitMode(true) stops the thread and closes the file
 * while entries keep queuing; setWaitMode(false) restarts the thread if any are waiting.
 */
package app.logsave;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * ログ出力処理
 */
public class Logger extends Thread {

	private static final String TAG = "j";
	private static LogContextProvider contextProvider = null; // gate
	private static boolean useAppLog = true;
	/**
	 * Its monitor also guards instance and wakeLatch, so enqueue, wake-up and thread exit are
	 * ordered.
	 */
	private static final LinkedList<LogEntry> queue = new LinkedList<>(); // 書き出し待ちキュー
	/**
	 * Non-null while a writer thread is alive; run clears it under the queue lock when it ends.
	 */
	private static Logger instance = null; // starter
	/**
	 * Cleared by setWaitMode(true) to make the running thread leave its loop.
	 */
	private static boolean running = false; // 動作フラグ
	private static boolean waitMode = false; // 停止モード
	/**
	 * Created once by the first Logger and then reused, so later configure calls do not change its
	 * prefix.
	 */
	private static RotatingLogWriter writer = null;
	private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.JAPAN);

	/**
	 * Created by hasPending when the queue is empty, counted down by log or setWaitMode, and reset
	 * to null after each wait.
	 */
	private CountDownLatch wakeLatch = null; // 停止・再開用

	/**
	 * コンストラクタ<br>
	 * writer生成あり（初回）<br>
	 * gateがnullの場合、何もしない
	 */
	private Logger() {
		if (contextProvider == null) {
			SaveLogger.warn(TAG, "[LogSave] gate null.");
			return;
		}

		if (writer == null) {
			// "AppLog" with 0 follows the shared retention from LogSaverBase; "RLog" keeps files
			// for 30 days.
			writer = new RotatingLogWriter(contextProvider, useAppLog ? "AppLog" : "RLog", useAppLog ? 0 : 30);
		}
	}

	/**
	 * 処理データを確認し、無ければwakeLatchを用意
	 *
	 * @return 処理データあり
	 */
	private boolean hasPending() {
		// Testing emptiness and creating the latch under the same lock as log() means an entry
		// added after this check finds the new latch and counts it down, so it is not missed.
		synchronized (queue) {
			boolean ret = !queue.isEmpty();
			if (!ret) {
				// 処理リクエストがない
				// このためwakeLatchを新規に生成し再待機可能とする
				wakeLatch = new CountDownLatch(1);
			}
			return ret;
		}
	}

	/**
	 * logcat形式の接頭文字列を作成
	 *
	 * @param entry ログデータ
	 * @return 接頭文字列
	 */
	private static String formatEntry(LogEntry entry) {
		// Produces the time, the pid and tid each padded to 5, the level letter, and the tag
		// left-aligned to 8 places; for example, tag "Net" ends as "Net     : ".
		return String.format(Locale.JAPAN, "%s %s %s %-8s: ",
				timestampFormat.format(entry.timestamp),
				entry.processIds, entry.level, entry.tag);
	}

	/**
	 * ログ保存の設定
	 *
	 * @param provider    コンテキスト取得元
	 * @param appLogFlag  true:AppLog false:RLog
	 */
	public static void configure(LogContextProvider provider, boolean appLogFlag) {
		contextProvider = provider;
		useAppLog = appLogFlag;
	}

	/**
	 * ログをキューに追加し、書き出しスレッドを起動または再開する
	 *
	 * @param level ログ種別
	 * @param tag   タグ
	 * @param msg   ログメッセージ
	 * @param tr    例外
	 */
	public static void log(int level, String tag, String msg, Throwable tr) {
		// Without a provider the entry is dropped, not queued.
		if (contextProvider == null) {
			SaveLogger.warn(TAG, "[log] gate null.");
			return;
		}

		// ログ追加
		LogEntry entry = new LogEntry(level, tag, msg, tr);
		synchronized (queue) {
			queue.add(entry);
			SaveLogger.debug(TAG, "[log] add size(" + queue.size() + ")");
			// In wait mode entries pile up with no thread; setWaitMode(false) starts one to drain
			// them.
			if (waitMode) {
				return;
			}
			// Starts a thread if none is alive; otherwise wakes it only if it is parked, since a
			// busy thread rechecks the queue itself.
			if (instance == null) {
				instance = new Logger();
				SaveLogger.debug(TAG, "[log] start thread");
				instance.start();
			} else if (instance.wakeLatch != null) {
				// 待ち状態ならここで解除
				instance.wakeLatch.countDown();
			}
		}
	}

	/**
	 * キューのデータをファイルに書き出す
	 */
	@Override
	public void run() {
		// Set again on every start, which undoes the flag cleared by a previous wait-mode stop.
		running = true;
		SaveLogger.debug(TAG, "[LogSave] thread run: thread start");
		while (running) {
			while (hasPending()) {
				SaveLogger.debug(TAG, "[LogSave] thread run: size(" + queue.size() + ")");
				// キューから取り出して処理
				LogEntry entry;
				synchronized (queue) {
					// Only the removal holds the lock; formatting and file I/O run outside it, so
					// callers of log are not blocked by writes.
					entry = queue.remove();
				}
				try {
					String base = formatEntry(entry);
					writer.writeLine(base + entry.message);
					if (entry.tr != null) {
						// Every stack trace line gets the same prefix so the trace groups with its
						// message.
						for (String m : Log.getStackTraceString(entry.tr).split("\n")) {
							writer.writeLine(base + m);
						}
					}
				} catch (Throwable t) {
					// A failure on one entry is reported and the loop moves on to the next.
					SaveLogger.error(TAG, "[LogSave]", t);
				}
			}
			// 次のログを最大60秒待つ
			try {
				SaveLogger.debug(TAG, "[LogSave] thread run: wait 60s");
				// The latch is non-null here because the last hasPending call returned false and
				// created it.
				if (wakeLatch.await(60, TimeUnit.SECONDS)) {
					SaveLogger.debug(TAG, "[LogSave] thread run: wait end");
					synchronized (queue) {
						wakeLatch = null;
					}
					// Goes back to check running, so a wake from setWaitMode ends the loop.
					continue;
				} else {
					// 60秒経過
					synchronized (queue) {
						wakeLatch = null;
					}
					SaveLogger.debug(TAG, "[LogSave] thread run: timeout 60s");
				}
			} catch (Throwable t) {
				synchronized (queue) {
					wakeLatch = null;
				}
				SaveLogger.error(TAG, "[LogSave]", t);
			}
			// Reached on timeout or error; the thread ends and the next log call starts a new one.
			break;
		}

		synchronized (queue) {
			instance = null;
			SaveLogger.debug(TAG, "[LogSave] thread run: thread end");
		}
	}

	/**
	 * 書き出しの休止・再開
	 *
	 * @param value true:休止 false:再開
	 */
	public static void setWaitMode(boolean value) {
		if (contextProvider == null) {
			SaveLogger.warn(TAG, "[logSaveWaitMode] gate null.");
			return;
		}

		// Stopping busy-waits, polling every 200 ms until run has cleared instance.
		if (value) {
			if (waitMode) {
				return; // 既に適用済み
			}
			SaveLogger.debug(TAG, "[logSaveWaitMode] stop thread");

			waitMode = true;

			while (instance != null) {
				running = false; // 停止フラグ

				// 待機スレッド再開
				synchronized (queue) {
					// Wakes a thread parked in await so it sees running false now instead of after
					// up to 60 seconds.
					if (instance.wakeLatch != null) {
						instance.wakeLatch.countDown();
					}
				}
				try {
					Thread.sleep(200);
				} catch (Throwable e) {
				}
			}
			if (writer != null) {
				// closeWriter also resets the closed flag, so the next write opens a new file with
				// the next sequence number.
				writer.closeWriter();
			}
		} else {
			if (!waitMode) {
				return; // 既に適用済み
			}
			// 再開
			synchronized (queue) {
				// Done under the lock so a concurrent log call either sees wait mode still on or
				// finds the thread started here.
				waitMode = false;
				if (instance == null) {
					// A thread still alive would drain the queue itself, so none is started.
					if (queue.isEmpty()) {
						// キューが空であれば何もしない
					} else {
						instance = new Logger();
						SaveLogger.debug(TAG, "[logSaveWaitMode] start thread");
						instance.start();
					}
				}
			}
		}
	}

	/**
	 * キューに積むログ1件分のデータ
	 */
	private static class LogEntry {
		final Date timestamp;
		final String level;
		final String tag;
		final String message;
		String processIds;
		Throwable tr;

		LogEntry(int priority, String tag, String message, Throwable tr) {
			// The time is taken when the entry is queued, not when it is written.
			timestamp = new Date(System.currentTimeMillis());
			// Maps the android.util.Log priority to one letter; any other value becomes "?".
			switch (priority) {
			case Log.VERBOSE:
				level = "V";
				break;
			case Log.DEBUG:
				level = "D";
				break;
			case Log.INFO:
				level = "I";
				break;
			case Log.WARN:
				level = "W";
				break;
			case Log.ERROR:
				level = "E";
				break;
			case Log.ASSERT:
				level = "A";
				break;
			default:
				level = "?";
				break;
			}
			// The pid and tid are those of the calling thread, each right-aligned to width 5.
			this.processIds = String.format(Locale.JAPAN, "%5d %5d", android.os.Process.myPid(), android.os.Process.myTid());
			this.tag = tag;
			this.message = message;
			this.tr = tr;
		}
	}
}
