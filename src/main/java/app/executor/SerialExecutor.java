package app.executor;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Runs the tasks given to it one at a time, in the order given, on the delegate executor: the next
 * task is handed to the delegate only after the previous one has finished.
 */
final class SerialExecutor implements Executor {

	/**
	 * Tasks are handed over one at a time; several workers in the delegate do not make them run in
	 * parallel.
	 */
	private final Executor executor;
	private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
	private Runnable active = null;

	SerialExecutor(final Executor executor) {
		this.executor = executor;
	}

	@Override
	public synchronized void execute(final Runnable runnable) {
		// scheduleNext runs in finally, so a task that throws still lets the next one start.
		tasks.offer(() -> {
			try {
				runnable.run();
			} finally {
				scheduleNext();
			}
		});
		// A new task is handed over at once only when none is running; otherwise the finishing
		// task starts it.
		if (active == null) {
			scheduleNext();
		}
	}

	private synchronized void scheduleNext() {
		active = tasks.poll();
		if (active != null) {
			executor.execute(active);
		}
	}
}
