package dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.RecyclerDialogFragment;
import app.ui.binding.RecyclerPanelBinding;

import com.lanretix.android.ausdbackup.process.sdbackup.BaseBRContacts;
import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.commons.ContextProvider;
import com.lanretix.android.mamoru.commons.StringUtils;
import com.lanretix.android.mamoru.preferences.ContactAccountStore;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Dialog with a title, a message, a list to choose from and one closing button, built like
 * RecyclerDialogFragment: strings go into the arguments, the adapter is set on the instance.
 */
public class ListDialog extends DialogFragment {

    /**
     * Each setter resolves its string at once, so the host's context must be available when the
     * setters are called.
     */
    public static class Builder {

        private final ContextProvider host;
        private String title;
        private String message;
        private String positive;
        private ListAdapter adapter;

        public Builder(ContextProvider host) {
            this.host = host;
        }

        public Builder setTitle(int resId) {

            title = host.getContext().getString(resId);

            return this;
        }

        public Builder setMessage(int resId) {

            message = host.getContext().getString(resId);

            return this;
        }

        public Builder setPositiveButton(int resId) {

            positive = host.getContext().getString(resId);

            return this;
        }

        public Builder setAdapter(ListAdapter adapter) {

            this.adapter = adapter;

            return this;
        }

        public ListDialog create() {

            Bundle args = new Bundle();
            // These keys must match the ones onCreateView reads; an unset string is stored as null
            // and its view is hidden.
            args.putString("key_title", title);
            args.putString("key_message", message);
            args.putString("key_positive", positive);

            ListDialog dialog = new ListDialog();
            dialog.setArguments(args);
            // The adapter is not part of the Bundle, so it is lost if the fragment is recreated.
            dialog.adapter = adapter;

            return dialog;
        }
    }

    /**
     * One text row per item: an account's name and contact count, or the item's text. A tapped row
     * is handed to the dialog as the user's choice.
     */
    public static class ListAdapter extends RecyclerView.Adapter<ListAdapter.ItemHolder> {

        static class ItemHolder extends RecyclerView.ViewHolder {

            final TextView text;

            ItemHolder(TextView text) {
                super(text);
                this.text = text;
            }
        }

        private final List items;
        private Consumer<Object> chooser;

        public ListAdapter(List items) {
            // A null list shows as empty instead of failing in getItemCount.
            this.items = items == null ? new ArrayList() : items;
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            TextView text = new TextView(parent.getContext());
            // This is 16dp in pixels: density 2.0 gives 32px at the sides and 16px at the top and
            // bottom.
            int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
            text.setPadding(padding, padding / 2, padding, padding / 2);
            text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            return new ItemHolder(text);
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {

            Object item = items.get(position);

            if (item instanceof BaseBRContacts.AccountInfo) {

                BaseBRContacts.AccountInfo account = (BaseBRContacts.AccountInfo) item;
                // An account with 12 contacts shows as its name followed by " (12)".
                holder.text.setText(account.getAccountName() + " (" + account.getContactCount() + ")");
            } else {

                holder.text.setText(String.valueOf(item));
            }
            // Set on every bind because holders are reused for other items; chooser is read only
            // at tap time.
            holder.text.setOnClickListener(v -> chooser.accept(item));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private ListAdapter adapter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The theme given here styles the dialog window.
        return new Dialog(getActivity(), R.style.DialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        RecyclerPanelBinding binding = RecyclerPanelBinding.inflate(inflater, container, false);

        binding.itemRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.itemRecycler.setAdapter(adapter);
        // The chooser is attached only here, so taps reach the dialog once its view exists.
        if (adapter != null) {
            adapter.chooser = this::onItemChosen;
        }

        Bundle args = getArguments();

        // A missing Bundle or key hides the view, through setText.
        setText(binding.titleText, args == null ? null : args.getString("key_title"));
        setText(binding.footerText, args == null ? null : args.getString("key_message"));
        setText(binding.subtitleText, args == null ? null : args.getString("key_positive"));
        // The positive text sits in subtitleText; tapping it closes the dialog without a choice.
        binding.subtitleText.setOnClickListener(v -> dismiss());

        return binding.getRoot();
    }

    /**
     * A chosen account becomes the one the contacts are restored into (ContactAccountStore, read
     * back when the contacts info is loaded); the host activity is then told, as
     * RecyclerDialogFragment tells it, and reloads.
     */
    private void onItemChosen(Object item) {

        if (item instanceof BaseBRContacts.AccountInfo) {

            // requireContext throws if the fragment is no longer attached.
            ContactAccountStore.create(requireContext()).setSelectedContactAccount((BaseBRContacts.AccountInfo) item);
        }
        // The callback is looked up before dismiss, while getActivity still returns the host.
        RecyclerDialogFragment.DialogCallback callback = getActivity() instanceof RecyclerDialogFragment.DialogHostProvider
                ? ((RecyclerDialogFragment.DialogHostProvider) getActivity()).getCallback() : null;
        dismiss();

        if (callback != null) {

            // Result code 0 with the chosen item, whatever its type.
            callback.onResult(0, item);
        }
    }

    private static void setText(TextView view, String text) {

        // Null or empty text hides the view, so no blank line is left.
        if (StringUtils.isNotEmpty(text)) {

            view.setText(text);
        } else {

            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        Dialog dialog = getDialog();

        // Sized in onResume because the window exists only once the dialog is created;
        // MATCH_PARENT both ways fills the screen.
        if (dialog != null && dialog.getWindow() != null) {

            Window window = dialog.getWindow();
            WindowManager.LayoutParams attr = window.getAttributes();
            attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attr.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(attr);
        }
    }
}
