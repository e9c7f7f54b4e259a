/*
 * Abstract full-screen dialog that lists choices in a RecyclerView backed by an OptionAdapter,
 * together with a message and up to two buttons. A subclass's DialogBuilder resolves texts through
 * the host's context, stores them with the request code in the argument bundle, creates the
 * concrete dialog and attaches the adapter to the new instance. onCreateDialog caches the
 * arguments, then onCreateView builds and binds the views. The positive button starts disabled
 * until the adapter reports through its EnabledListener. onAttach finds a DialogCallback on the
 * target fragment or else on the activity.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.RecyclerPanelBinding;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.commons.StringUtils;

public abstract class RecyclerDialogFragment extends DialogFragment {

    /**
     * Implemented by the target fragment or the activity so onAttach can obtain the
     * DialogCallback.
     */
    public interface DialogHostProvider {

        DialogCallback getCallback();
    }

    public interface DialogCallback {

        void onDismiss();
        /**
         * result is whatever the subclass's getResult() returns when the positive button is
         * pressed.
         */
        void onResult(int requestCode, Object result);
    }

    public abstract static class DialogBuilder {

        private String message;
        private String positive;
        private String negative;
        private int requestCode;
        /**
         * target and requestCode have no setters here, so create() passes their defaults to setTargetFragment.
         */
        private Fragment target;
        private OptionAdapter adapter;

        /**
         * Used only to resolve string resources in the setters, so it must have a context when
         * they are called.
         */
        protected final com.lanretix.android.mamoru.commons.ContextProvider host;

        public DialogBuilder(com.lanretix.android.mamoru.commons.ContextProvider host) {
            this.host = host;
        }

        public DialogBuilder setMessageRes(int resId) {

            // The string is resolved now and stored as text, so the argument bundle holds text
            // rather than a resource id.
            message = host.getContext().getString(resId);

            return this;
        }

        public DialogBuilder setPositiveText(int resId) {

            positive = host.getContext().getString(resId);

            return this;
        }

        public DialogBuilder setNegativeText(int resId) {

            negative = host.getContext().getString(resId);

            return this;
        }

        public DialogBuilder setListener(OptionAdapter adapter) {

            this.adapter = adapter;

            return this;
        }

        /**
         * Subclasses supply the instance through createDialogInstance and may add argument keys by
         * overriding fillArguments. The adapter goes into the instance field instead of the
         * bundle.
         */
        public RecyclerDialogFragment create() {

            Bundle args = new Bundle();

            fillArguments(args);

            RecyclerDialogFragment dialog = createDialogInstance();

            dialog.setArguments(args);
            dialog.setTargetFragment(target, requestCode);

            setAdapter(dialog, adapter);

            return dialog;
        }

        protected abstract RecyclerDialogFragment createDialogInstance();

        /**
         * An override that adds keys keeps these base keys only if it calls this implementation.
         */
        protected void fillArguments(Bundle args) {

            args.putString("key_message", message);
            args.putString("key_positive", positive);
            args.putString("key_negative", negative);
            args.putInt("key_request_code", requestCode);
        }
    }

    /**
     * Holds the views a subclass supplies from createViews; bindViews treats a null message,
     * positive or negative view as absent.
     */
    protected static class DialogViews {

        final View root;
        final RecyclerView list;
        final TextView message;
        final TextView positive;
        final TextView negative;

        public DialogViews(View root, RecyclerView list, TextView message, TextView positive, TextView negative) {

            this.root = root;
            this.list = list;
            this.message = message;
            this.positive = positive;
            this.negative = negative;
        }
    }

    public abstract static class OptionAdapter extends RecyclerView.Adapter {

        public interface EnabledListener {

            void onEnabledChanged(boolean enabled);
        }

        protected int selected = -1;
        /**
         * Set by bindViews to the positive button's setEnabled when that button is visible;
         * otherwise it stays unset.
         */
        protected EnabledListener listener;

        public void setEnabledListener(EnabledListener listener) {

            this.listener = listener;
        }
    }

    private DialogCallback callback;
    /**
     * Stays 0 until bindViews reads "key_request_code", and 0 is also the value the builder writes
     * by default.
     */
    private int requestCode = 0;

    protected Bundle args;
    protected OptionAdapter adapter;

    protected DialogViews createViews(LayoutInflater inflater, ViewGroup container) {

        RecyclerPanelBinding binding = RecyclerPanelBinding.inflate(inflater, container, false);

        // The binding's footer, subtitle and title texts serve as the message, positive and
        // negative views, in that order.
        return new DialogViews(binding.getRoot(), binding.itemRecycler,
                binding.footerText, binding.subtitleText, binding.titleText);
    }

    protected void bindViews(DialogViews views) {

        views.list.setAdapter(adapter);
        // A new vertical LinearLayoutManager is created on each bind, using the fragment's
        // context.
        views.list.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(getContext()));

        if (args != null) {

            String message = args.getString("key_message");

            if (views.message != null && message != null) {

                views.message.setText(message);
            }

            if (views.positive != null) {

                String positive = args.getString("key_positive");

                if (StringUtils.isNotEmpty(positive)) {

                    views.positive.setText(positive);
                    views.positive.setOnClickListener(this::onPositiveClick);
                    // The positive button starts disabled; only the adapter's EnabledListener,
                    // wired below, can enable it.
                    views.positive.setEnabled(false);
                } else {

                    // An empty or null label hides the button, which also keeps the adapter
                    // listener from being wired.
                    views.positive.setVisibility(View.GONE);
                }
            }

            if (views.negative != null) {

                String negative = args.getString("key_negative");

                if (StringUtils.isNotEmpty(negative)) {

                    views.negative.setText(negative);
                    views.negative.setOnClickListener(this::onNegativeClick);
                } else {

                    views.negative.setVisibility(View.GONE);
                }
            }

            // A missing key gives 0.
            requestCode = args.getInt("key_request_code");
        }

        // Wired only when there is an adapter and a visible positive button; otherwise the
        // adapter's listener stays unset.
        if (adapter != null && views.positive != null && views.positive.getVisibility() == View.VISIBLE) {

            adapter.setEnabledListener(views.positive::setEnabled);
        }
    }

    protected abstract Object getResult();

    protected abstract void onDismissed();

    /**
     * Within this class only the negative button leads here; the positive path skips onDismissed
     * and onDismiss.
     */
    protected void dismissWithCallback() {

        dismiss();

        onDismissed();

        if (callback != null)
            callback.onDismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // args is cached here so that bindViews, which runs later in onCreateView, can read it.
        args = getArguments();

        return new Dialog(getActivity(), R.style.DialogTheme);
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {

        DialogViews views = createViews(inflater, container);

        bindViews(views);

        return views.root;
    }

    private void onPositiveClick(View view) {

        // getResult() runs after dismiss() has been requested, and its value is passed with the
        // request code from the arguments.
        dismiss();

        Object result = getResult();

        if (callback != null) {

            callback.onResult(requestCode, result);
        }
    }

    private void onNegativeClick(View view) {

        dismissWithCallback();
    }

    @Override
    public void onResume() {

        super.onResume();

        Dialog dialog = getDialog();

        if (dialog != null) {

            Window window = dialog.getWindow();

            if (window != null) {

                WindowManager.LayoutParams attr = window.getAttributes();
                attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
                attr.height = ViewGroup.LayoutParams.MATCH_PARENT;
                window.setAttributes(attr);
            }
        }
    }

    /**
     * The target fragment is preferred; the activity is consulted when the target is not a
     * provider or returns a null callback.
     */
    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        Fragment target = getTargetFragment();

        if (target instanceof DialogHostProvider) {

            callback = ((DialogHostProvider)target).getCallback();

            if (callback != null)
                return;
        }

        FragmentActivity activity = getActivity();

        if (activity instanceof DialogHostProvider) {

            callback = ((DialogHostProvider)(activity)).getCallback();
        }
    }

    private void setAdapter(OptionAdapter adapter) {

        this.adapter = adapter;
    }

    /**
     * Called by DialogBuilder.create after setArguments to attach the adapter to the new instance.
     */
    static void setAdapter(RecyclerDialogFragment target, OptionAdapter adapter) {

        target.setAdapter(adapter);
    }
}
