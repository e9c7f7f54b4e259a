package com.lanretix.android.ausdbackup;

/**
 * 処理状態の通知先
 */
public interface ProcessCallback {

	/**
	 * Called on the UI thread once the background wait has ended.
	 *
	 * @param listener the wait's state
	 */
	public abstract void onWaitFinished(ProcessStateListener listener);

	/**
	 * エラー表示実行
	 *
	 * @param errorMessage エラーメッセージを指定
	 */
	public abstract void showError(String errorMessage);

	/**
	 * 自身に関わる情報をリセットするための実装
	 */
	public abstract void reset();

	/**
	 * Called on a background thread: starts the run when none is going and waits until it ends.
	 *
	 * @param listener the wait's state
	 */
	public abstract void startAndWait(ProcessStateListener listener);
}
