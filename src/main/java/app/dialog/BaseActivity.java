package app.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.commons.FragmentHost;
import com.lanretix.android.mamoru.views.DataDefenderToolbar;

/**
 * Base of the app's screens: holds the common section's toolbar and the content view, sets the
 * toolbar up as the action bar, and shows a progress indicator over the screen while work runs.
 */
public abstract class BaseActivity extends AppCompatActivity implements FragmentHost {

    /**
     * The common section (toolbar) and the content of a screen.
     */
    public static class LayoutViews {

        private final DataDefenderToolbar toolbar;
        private final View content;

        public LayoutViews(DataDefenderToolbar toolbar, View content) {
            this.toolbar = toolbar;
            this.content = content;
        }
    }

    private LayoutViews layoutViews = null;
    private ProgressBar progressView = null;
    private View progressOverlay = null;

    /**
     * Must be called before getToolbar, setupToolbar or the progress methods can reach the toolbar
     * or content; until then they treat both as absent.
     */
    protected void setupLayout(LayoutViews views) {
        layoutViews = views;
    }

    public DataDefenderToolbar getToolbar() {
        return layoutViews == null ? null : layoutViews.toolbar;
    }

    /**
     * Sets the held toolbar as the action bar; returns it, or null when none is held.
     */
    protected DataDefenderToolbar setupToolbar() {

        DataDefenderToolbar toolbar = getToolbar();

        if (toolbar == null) {
            // The new Throwable records the call site in the log, since no real exception exists
            // here.
            AppLogger.error(new Throwable(), "[setupToolbar] null");
            return null;
        }

        // Any exception from setSupportActionBar is logged and null returned, so callers must
        // handle a null toolbar.
        try {
            setSupportActionBar(toolbar);
            return toolbar;

        } catch (Throwable t) {
            AppLogger.error(t);
            return null;
        }
    }

    /**
     * Shows a progress indicator over the screen and keeps the content from taking taps.
     */
    public void showProgress() {

        // The overlay is built once, on the first call, and reused; later calls only make it
        // visible again.
        if (progressView == null) {

            ViewGroup root = findViewById(android.R.id.content);

            // Without the content root nothing is shown, and the content is left enabled.
            if (root == null)
                return;

            progressView = new ProgressBar(this);
            // Both views are clickable so they take the touches and nothing beneath the overlay
            // gets a tap.
            progressView.setClickable(true);
            FrameLayout overlay = new FrameLayout(this);
            overlay.setClickable(true);
            overlay.addView(progressView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // Added last to the root, so it is drawn above the screen's existing content.
            root.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            progressOverlay = overlay;
        }

        progressOverlay.setVisibility(View.VISIBLE);

        // setEnabled applies to the content view itself, not its children; the overlay is what
        // blocks taps.
        if (layoutViews != null && layoutViews.content != null)
            layoutViews.content.setEnabled(false);
    }

    public void hideProgress() {

        // Does nothing to the overlay when showProgress never built it; the content is re-enabled
        // either way.
        if (progressOverlay != null)
            progressOverlay.setVisibility(View.GONE);

        if (layoutViews != null && layoutViews.content != null)
            layoutViews.content.setEnabled(true);
    }

    /**
     * True while the activity is neither finishing nor destroyed, so UI work may go on.
     */
    public boolean isActivityAlive() {
        return !isFinishing() && !isDestroyed();
    }

    @Override
    public FragmentActivity getSafeActivity() {

        // Returns null while finishing or destroyed, logging the call site, so callers must check
        // before using it.
        if (isFinishing()) {
            AppLogger.warn(new Throwable(), "finishing");
            return null;
        }

        if (isDestroyed()) {
            AppLogger.warn(new Throwable(), "destroyed");
            return null;
        }
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }
}
