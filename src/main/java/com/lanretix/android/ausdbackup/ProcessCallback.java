package com.lanretix.android.ausdbackup;

/**
 * 処理状態の通知先
 */
public interface ProcessCallback {

	/**
	 * リスナーを登録する
	 *
	 * @param listener 登録するリスナーを指定
	 */
	public abstract void addListener(ProcessStateListener listener);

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
	 * リスナーの登録を解除する
	 *
	 * @param listener 登録を解除するリスナーを指定
	 */
	public abstract void removeListener(ProcessStateListener listener);
}
