/*
 * Shows a toast and then cancels it after a set delay, using the AsyncTask callbacks as a timer.
 * onPreExecute shows the toast on the main thread, doInBackground sleeps on a worker thread for
 * durationMillis, and onPostExecute cancels the toast and drops the context.
 */
package com.lanretix.android.mamoru.commons;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

public class DelayedToast extends AsyncTask<Void, Void, Integer> {
    private static final String TAG = "z";
    private Context context;
    private int messageId;
    private final int durationMillis;
    private Toast toast = null;

    public DelayedToast(Context context, int messageId, int durationMillis) {
        this.context = context;
        this.messageId = messageId;
        this.durationMillis = durationMillis;
    }

    /**
     * Shows the toast on the thread pool executor and cancels it after durationMillis.
     */
    public static void show(Context context, int messageId, int durationMillis) {
        DelayedToast toast = new DelayedToast(context, messageId, durationMillis);
        // Runs on the parallel pool so the sleep does not hold up other AsyncTasks queued on the
        // default serial executor.
        toast.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        try {
            // If interrupted, the task still returns normally, so the toast is cancelled early
            // instead of staying up.
            Thread.sleep(durationMillis);
        } catch (InterruptedException ex) {
            AppLogger.info(TAG, "doInBackground InterruptedException");
        }
        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        AppLogger.info(TAG, "Toast Cancel");
        toast.cancel();
        toast = null;
        // Clears the context once the toast is gone so the finished task holds no reference to it.
        context = null;
    }

    @Override
    protected void onPreExecute() {
        AppLogger.info(TAG, "Toast Start");
        toast = Toast.makeText(context, messageId, Toast.LENGTH_LONG);
        toast.show();
    }

}
