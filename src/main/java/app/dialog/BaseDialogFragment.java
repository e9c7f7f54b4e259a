/*
 * Base for dialogs that, in full-screen mode, build their own themed Dialog, inflate a
 * StatusTextsBinding, hand it to the subclass's bindContent and stretch the window over the whole
 * screen on each resume; otherwise DialogFragment's defaults are used. onCreateDialog restores
 * requestCode first, so it is set before onCreateView binds the content. onSaveInstanceState
 * writes requestCode back so it survives recreation.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.ui.binding.StatusTextsBinding;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.commons.AppLogger;

public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Set in readArguments during onCreateDialog; subclasses pass it to their listeners.
     */
    protected int requestCode;
    /**
     * Package-private so subclasses in this package can reach the views; it is cleared in
     * onDestroyView only in full-screen mode.
     */
    StatusTextsBinding binding = null;
    private final boolean fullScreen;

    public BaseDialogFragment(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        if (fullScreen)
            binding = null;
    }

    @Override
    public void onResume() {

        super.onResume();

        if (fullScreen)
            expandWindow();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Saved under the same key readArguments reads, so a recreated dialog reports the same
        // code.
        outState.putInt("key_request_code", requestCode);
    }

    protected void readArguments(Bundle savedInstanceState) {

        // On a first creation the request code comes from getTargetRequestCode(); after recreation it comes from
        // saved state, which defaults to 0 if the key is missing.
        requestCode = savedInstanceState == null ? getTargetRequestCode() : savedInstanceState.getInt("key_request_code");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        readArguments(savedInstanceState);

        return fullScreen ? createDialog() : super.onCreateDialog(savedInstanceState);
    }

    protected Dialog createDialog() {

        // setCancelable(false) is applied to every full-screen dialog.
        setCancelable(false);

        return new Dialog(getActivity(), R.style.DialogTheme);
    }

    protected View inflateContent(LayoutInflater inflater, ViewGroup container) {

        // attachToRoot is false because the root is returned to the fragment framework, which adds
        // it to the container itself.
        binding = StatusTextsBinding.inflate(inflater, container, false);

        // bindContent runs before the root is returned, so subclasses fill views and set click
        // handlers during onCreateView.
        bindContent(binding);

        return binding.getRoot();
    }

    protected abstract void bindContent(StatusTextsBinding binding);

    protected void expandWindow() {

        Dialog dialog = getDialog();

        // getDialog() may be null before the dialog exists; the window is assumed to be non-null after
        // that.
        if (dialog == null)
            return;

        Window window = dialog.getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        // MATCH_PARENT in both dimensions makes the themed dialog cover the whole window instead
        // of wrapping its content.
        attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attr.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(attr);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return fullScreen ? inflateContent(inflater, container) : super.onCreateView(inflater, container, savedInstanceState);
    }

    protected FragmentActivity getSafeActivity() {

        // Returns the activity only when it exists, is not finishing and is not destroyed. Each
        // rejection logs a warning with a fresh Throwable for its stack trace, and any exception
        // is logged and also gives null.
        try
        {
            FragmentActivity activity = getActivity();

            if (activity == null) {
                AppLogger.warn(new Throwable(), "null");
                return null;
            }

            if (activity.isFinishing()) {
                AppLogger.warn(new Throwable(), "finishing");
                return null;
            }

            if (activity.isDestroyed()) {
                AppLogger.warn(new Throwable(), "destroyed");
                return null;
            }
            return activity;
        } catch (Throwable t) {
            AppLogger.error(t); }
        return null;
    }
}
