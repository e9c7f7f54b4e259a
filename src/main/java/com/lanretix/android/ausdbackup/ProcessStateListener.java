package com.lanretix.android.ausdbackup;

/**
 * 状態通知用リスナー
 */
interface ProcessStateListener {

	/**
	 * 動作状態を設定する
	 *
	 * @param running 動作状態を設定
	 */
	public abstract void setRunning(boolean running);

	/**
	 * バックアップモードかどうか
	 */
	public abstract boolean isBackupMode();

	/**
	 * 準備完チェックメソッド
	 */
	public abstract boolean isReady();

	/**
	 * 終了完了チェック
	 */
	public abstract boolean isFinished();

}
