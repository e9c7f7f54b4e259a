/*
 * Binds the item_row layout: inflate builds R.layout.item_row and passes it to bind, which looks
 * up nine child ids in order. For footer, header and widget, bind wraps the found view in its own
 * nested binding class before moving on. The first missing id aborts with a NullPointerException
 * naming it, and a complete set reaches the private constructor along with the root cast to
 * RelativeLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;
import com.lanretix.android.mamoru.R;

public final class ItemRowBinding {
    private final RelativeLayout root;

    public final ImageView icon;

    /**
     * Nested binding made by RadioGroupBinding.bind from the R.id.footer view; callers reach its
     * contents through this object rather than through a raw view.
     */
    public final RadioGroupBinding footer;

    public final LinearLayout container;

    /**
     * Nested binding made by ProgressBarBinding.bind from the R.id.header view.
     */
    public final ProgressBarBinding header;

    public final TextView action;

    public final TextView description;

    public final TextView subtitle;

    public final TextView title;

    /**
     * Nested binding made by DashboardToolbarBinding.bind from the R.id.widget view, the last one
     * searched.
     */
    public final DashboardToolbarBinding widget;

    private ItemRowBinding(RelativeLayout root, ImageView icon, RadioGroupBinding footer,
            LinearLayout container, ProgressBarBinding header, TextView action, TextView description,
            TextView subtitle, TextView title, DashboardToolbarBinding widget) {
        this.root = root;
        this.icon = icon;
        this.footer = footer;
        this.container = container;
        this.header = header;
        this.action = action;
        this.description = description;
        this.subtitle = subtitle;
        this.title = title;
        this.widget = widget;
    }

    /**
     * The lookup order, not the field order, decides which missing id is reported: if both header
     * and title are absent, the message names header because it is searched first.
     */
    public static ItemRowBinding bind(View rootView) {
        // id of the view being looked up, reported if it is missing
        int i = R.id.icon;
        ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, R.id.icon);
        if (icon != null) {
            i = R.id.footer;
            View footer = ViewBindings.findChildViewById(rootView, R.id.footer);
            if (footer != null) {
                // Each nested bind runs as soon as its view is found, so an exception it raises
                // ends this method before container is searched.
                RadioGroupBinding footerBinding = RadioGroupBinding.bind(footer);
                i = R.id.container;
                LinearLayout container = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.container);
                if (container != null) {
                    i = R.id.header;
                    View header = ViewBindings.findChildViewById(rootView, R.id.header);
                    if (header != null) {
                        ProgressBarBinding headerBinding = ProgressBarBinding.bind(header);
                        i = R.id.action;
                        TextView action = (TextView) ViewBindings.findChildViewById(rootView, R.id.action);
                        if (action != null) {
                            i = R.id.description;
                            TextView description = (TextView) ViewBindings.findChildViewById(rootView, R.id.description);
                            if (description != null) {
                                i = R.id.subtitle;
                                TextView subtitle = (TextView) ViewBindings.findChildViewById(rootView, R.id.subtitle);
                                if (subtitle != null) {
                                    i = R.id.title;
                                    TextView title = (TextView) ViewBindings.findChildViewById(rootView, R.id.title);
                                    if (title != null) {
                                        i = R.id.widget;
                                        View widget = ViewBindings.findChildViewById(rootView, R.id.widget);
                                        if (widget != null) {
                                            DashboardToolbarBinding widgetBinding = DashboardToolbarBinding.bind(widget);
                                            // The root is cast to RelativeLayout only here, after
                                            // all nine lookups have passed.
                                            return new ItemRowBinding(
                                                (RelativeLayout) rootView,
                                                icon,
                                                footerBinding,
                                                container,
                                                headerBinding,
                                                action,
                                                description,
                                                subtitle,
                                                title,
                                                widgetBinding
                                            );
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // i names the first id whose lookup returned null.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(i));
    }

    public static ItemRowBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemRowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // parent supplies layout params only; attaching is done separately below, so bind receives
        // the row itself.
        View view = inflater.inflate(R.layout.item_row, parent, false);
        if (attachToParent) {
            // Needs a non-null parent whenever attachToParent is true, and the row is already
            // attached if the bind below throws.
            parent.addView(view);
        }
        return bind(view);
    }

    public RelativeLayout getRoot() {
        return root;
    }
}
