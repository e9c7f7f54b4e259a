/*
 * Base fragment that routes all activity access through getSafeActivity, which returns the
 * activity only while it is present, not finishing and not destroyed. The toolbar, finish and
 * fragment-manager helpers each go through it and return null or do nothing otherwise. A subclass
 * supplies its toolbar via setToolbarHolder before calling setupToolbar, which installs it as the
 * support action bar of an AppCompatActivity.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import ContextProvider.AppContext;

import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.commons.FragmentHost;
import com.lanretix.android.mamoru.views.DataDefenderToolbar;

public abstract class BaseToolbarFragment extends Fragment implements FragmentHost {

    /**
     * Fragment専用 Toolbar保持クラス
     */
    public static class ToolbarHolder {

        private final DataDefenderToolbar toolbar;
        private final View container;

        public ToolbarHolder(DataDefenderToolbar toolbar, View container) {
            this.toolbar = toolbar;
            this.container = container;
        }

        /**
         * Static accessor used by setupToolbar; the caller must check for a null holder first.
         */
        static DataDefenderToolbar getToolbar(ToolbarHolder holder) {
            return holder.toolbar;
        }
    }

    /**
     * Null until setToolbarHolder is called; while it is unset, setupToolbar logs an error and
     * returns null.
     */
    private ToolbarHolder toolbarHolder = null;

    protected void setToolbarHolder(ToolbarHolder holder) {
        toolbarHolder = holder;
    }

    protected DataDefenderToolbar setupToolbar() {

        Activity activity = getSafeActivity();

        // A null activity also fails this instanceof check. Only a non-null activity of another
        // type is logged here, because getSafeActivity already warned about the null case.
        if (!(activity instanceof AppCompatActivity)) {

            if (activity != null) {

                AppLogger.error(new Throwable(), "Activity is not AppCompatActivity : activity=" + activity);
            }
            return null;
        }

        if (toolbarHolder == null || ToolbarHolder.getToolbar(toolbarHolder) == null) {
            AppLogger.error(new Throwable(), "[setupToolbar] null");
            return null;
        }

        // setSupportActionBar may throw; any failure is logged and reported as null rather than
        // propagated.
        try {
            ((AppCompatActivity)activity).setSupportActionBar(ToolbarHolder.getToolbar(toolbarHolder));
            return ToolbarHolder.getToolbar(toolbarHolder);

        } catch (Throwable t) {
            AppLogger.error(t);
            return null;
        }
    }

    protected void closeHost() {

        // Skipped when the activity is absent, finishing or destroyed, so a second call after
        // finish() only logs a warning.
        Activity activity = getSafeActivity();

        if (activity != null) {

            try
            {
                activity.finish();
            }
            catch (Throwable t)
            {
                AppLogger.error(t);
            }
        }
    }

    @Override
    public Context getContext() {
        // Falls back to the application context when the fragment is detached, so this never
        // returns null unless AppContext.getAppContext does.
        Context context = super.getContext();

        return context == null ? AppContext.getAppContext() : context;
    }

    public FragmentManager getFragmentManagerSafe() {

        FragmentActivity activity = getSafeActivity();

        if (activity != null) {

            try {
                // An error from getSupportFragmentManager is logged and turns into a null return.
                return activity.getSupportFragmentManager(); } catch (Throwable t) {
                AppLogger.error(t); }
        }

        return null;
    }

    @Override
    public FragmentActivity getSafeActivity() {

        try
        {
            FragmentActivity activity = getActivity();

            // Checks run in this order, and only the first failing condition is logged.
            if (activity == null)
                AppLogger.warn(new Throwable(), "null");
            else if (activity.isFinishing())
                AppLogger.warn(new Throwable(), "finishing");
            else if (activity.isDestroyed())
                AppLogger.warn(new Throwable(), "destroyed");
            else
                return activity;
        }
        catch (Throwable t)
        {
            AppLogger.error(t);
        }

        return null;
    }
}
