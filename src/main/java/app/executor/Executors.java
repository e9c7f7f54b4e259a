package app.executor;

import java.util.concurrent.Executor;

/**
 * Factory methods for Executor instances; directExecutor runs each task immediately on the calling
 * thread.
 */
public abstract class Executors {

	/**
	 * 逐次処理.
	 *
	 * @return 逐次処理実行用 Executor
	 */
	public static Executor directExecutor() {
		return DirectExecutor.INSTANCE;
	}

	/**
	 * 逐次処理を行う Executor を返す.
	 *
	 * @param executor 処理を引き渡す Executor
	 *
	 * @return 逐次処理 Executor
	 */
	public static Executor serialExecutor(final Executor executor) {
		return new SerialExecutor(executor);
	}

	/**
	 * Single-element enum so there is exactly one shared instance; execute runs the task
	 * synchronously and any exception reaches the caller.
	 */
	private enum DirectExecutor implements Executor {

		INSTANCE;

		@Override
		public void execute(final Runnable runnable) {
			runnable.run();
		}
	}

}
