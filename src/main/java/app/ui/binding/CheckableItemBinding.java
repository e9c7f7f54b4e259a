/*
 * Wraps an inflated or existing checkable item layout and exposes its check box, inner content
 * layout and three text views. inflate builds the layout from R.layout.checkable_item and hands it
 * to bind. bind finds each required child in turn and fails with a NullPointerException naming the
 * first absent one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.lanretix.android.mamoru.R;

public final class CheckableItemBinding {
    /**
     * Despite its name, this private field holds the root passed to bind; the inner child layout
     * is kept separately in contentLayout2.
     */
    private final LinearLayout contentLayout;
    public final CheckBox checkBox;
    public final LinearLayout contentLayout2;
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView detailText;

    private CheckableItemBinding(LinearLayout rootView, CheckBox checkBox, LinearLayout contentLayout, TextView titleText, TextView subtitleText, TextView detailText) {
        this.contentLayout = rootView;
        this.checkBox = checkBox;
        this.contentLayout2 = contentLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.detailText = detailText;
    }

    public static CheckableItemBinding bind(View rootView) {
        // Updated before each lookup, so the final throw reports the id of whichever child was
        // missing.
        int id = R.id.checkBox;
        CheckBox checkBox = (CheckBox) ViewBindings.findChildViewById(rootView, R.id.checkBox);
        if (checkBox != null) {
            id = R.id.contentLayout;
            LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.contentLayout);
            if (contentLayout != null) {
                id = R.id.titleText;
                TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, R.id.titleText);
                if (titleText != null) {
                    id = R.id.subtitleText;
                    TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, R.id.subtitleText);
                    if (subtitleText != null) {
                        id = R.id.detailText;
                        TextView detailText = (TextView) ViewBindings.findChildViewById(rootView, R.id.detailText);
                        if (detailText != null) {
                            return new CheckableItemBinding((LinearLayout) rootView, checkBox, contentLayout, titleText, subtitleText, detailText);
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static CheckableItemBinding inflate(LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout parameters from a container and is
        // not attached anywhere.
        return inflate(inflater, null, false);
    }

    public static CheckableItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Passing false here lets the parent supply layout parameters while attachment is done by
        // hand below; with attachToRoot true, root must be non-null or addView throws.
        View rootView = inflater.inflate(R.layout.checkable_item, root, false);
        if (attachToRoot) {
            root.addView(rootView);
        }
        return bind(rootView);
    }

    public LinearLayout getRootView() {
        return this.contentLayout;
    }
}
