package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ContextProvider.AppContext;
import com.lanretix.android.mamoru.R;

/**
 * Message dialog with up to three buttons (positive, negative, option) whose clicks go to the
 * ButtonListener of the target fragment or the activity, with the request code and the extras.
 */
public abstract class ConfirmDialog extends BaseDialogFragment {

    public static final String TAG = ConfirmDialog.class.getName();

    /**
     * Implemented by the activity or target fragment that receives the button clicks.
     */
    public interface ListenerProvider {

        ButtonListener getButtonListener();
    }

    public interface ButtonListener {

        void onPositive(int requestCode, Bundle extras);

        void onNegative(int requestCode, Bundle extras);

        /** The option (third) button; only dialogs created with an option button call it. */
        default void onNeutral(int requestCode, Bundle extras) {
        }

        void onCancel(int requestCode, Bundle extras);
    }

    protected ButtonListener listener;
    protected Bundle extras;

    public ConfirmDialog(boolean fullScreen) {

        super(fullScreen);
    }

    /**
     * Message, positive and negative buttons by resource id; extras come back to the listener.
     */
    public static ConfirmDialog create(int messageRes, int positiveRes, int negativeRes, Bundle extras, int requestCode) {

        // Values go in the fragment's arguments, so they come back when the fragment is
        // re-created.
        Bundle args = new Bundle();
        args.putInt("messageRes", messageRes);
        args.putInt("positiveId", positiveRes);
        args.putInt("negativeId", negativeRes);
        args.putParcelable("bundle", extras);

        return newDialog(args, null, requestCode);
    }

    /**
     * A message with the default positive button only.
     */
    public static ConfirmDialog createMessage(int messageRes) {

        // No target and request code 0, so a click goes to the activity's listener, if it has one.
        Bundle args = new Bundle();
        args.putInt("messageRes", messageRes);

        return newDialog(args, null, 0);
    }

    public static ConfirmDialog newInstance(int messageRes, int positiveRes) {

        Bundle args = new Bundle();
        args.putInt("messageRes", messageRes);
        args.putInt("positiveId", positiveRes);

        return newDialog(args, null, 0);
    }

    /**
     * Title and description shown as one message, with the default positive and negative buttons;
     * the clicks go to the target fragment, or to the activity when target is null.
     */
    public static ConfirmDialog newInstance(int titleRes, int descriptionRes, Fragment target, int requestCode) {

        Bundle args = new Bundle();
        // Resolved now through the application context, so the text is fixed when the dialog is
        // created.
        args.putString("messageStr", titleMessage(titleRes, descriptionRes));
        args.putInt("negativeId", R.string.dialog_button_negative);

        return newDialog(args, target, requestCode);
    }

    public static ConfirmDialog newInstanceWithPositive(int titleRes, int descriptionRes, int positiveRes, Fragment target, int requestCode) {

        Bundle args = new Bundle();
        args.putString("messageStr", titleMessage(titleRes, descriptionRes));
        args.putInt("positiveId", positiveRes);
        args.putInt("negativeId", R.string.dialog_button_negative);

        return newDialog(args, target, requestCode);
    }

    private static String titleMessage(int titleRes, int descriptionRes) {

        Context context = AppContext.getAppContext();

        // Title and description are split by a blank line, e.g. "Delete?" and "This cannot be
        // undone." give "Delete?\n\nThis cannot be undone."
        return context.getString(titleRes) + "\n\n" + context.getString(descriptionRes);
    }

    private static ConfirmDialog newDialog(Bundle args, Fragment target, int requestCode) {

        ConfirmDialog dialog = new MessageDialog();
        dialog.setArguments(args);
        // The request code is kept with the target, also when the target is null.
        dialog.setTargetFragment(target, requestCode);

        return dialog;
    }

    /**
     * The target fragment's listener is used when it has one; otherwise the activity's.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // When neither the target nor the activity is a ListenerProvider, listener stays null and
        // clicks reach no one.
        Fragment target = getTargetFragment();

        if (target instanceof ListenerProvider) {

            listener = ((ListenerProvider)target).getButtonListener();
            // Returns even when the target's listener is null, so the activity is then not asked.
            return;
        }

        if (getActivity() instanceof ListenerProvider) {

            listener = ((ListenerProvider)getActivity()).getButtonListener();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Back or a touch outside reports a cancel only when a listener was found.
        if (listener != null)
            listener.onCancel(requestCode, extras);
    }
}
