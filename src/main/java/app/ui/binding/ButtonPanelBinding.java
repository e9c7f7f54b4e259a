/*
 * Holds typed references to the views of the button_panel layout so callers reach them as fields
 * instead of repeated id lookups. Both inflate overloads end in bind, which checks each required
 * id under the root one by one, wraps the two included sections in their own binding types, and
 * only then builds the instance through the private constructor. Every field is final and set once
 * there, so a constructed binding has every reference filled. A missing id stops binding with an
 * exception naming that id, and a root that is not a LinearLayout fails at the cast.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.views.MaxWidthLayout;
import com.lanretix.android.mamoru.views.SectionBarView;

public final class ButtonPanelBinding {
    /**
     * Private and exposed only through getRoot. It is typed as LinearLayout because bind casts the
     * root to that type.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout topContainer;

    @NonNull
    public final LinearLayout middleContainer;

    @NonNull
    public final Button primaryButton;

    @NonNull
    public final RelativeLayout leftRow;

    @NonNull
    public final Button secondaryButton;

    @NonNull
    public final TextView captionText;

    @NonNull
    public final RelativeLayout actionRow;

    @NonNull
    public final ImageView iconView;

    @NonNull
    public final MaxWidthLayout mainPanel;

    /**
     * Holds the view whose id is button_bar, not one named bottom_container; bind looks it up
     * under that id.
     */
    @NonNull
    public final LinearLayout bottomContainer;

    @NonNull
    public final SectionBarView sectionBar;

    @NonNull
    public final LinearLayout sideContainer;

    /**
     * A nested binding built from the view with id item_section, not the raw view, so that
     * section's children are reached through this object.
     */
    @NonNull
    public final ScrollableFormBinding itemSection;

    @NonNull
    public final TextView labelText;

    /**
     * Same pattern as itemSection: wraps the view with id common_section in its own binding.
     */
    @NonNull
    public final DashboardToolbarBinding commonSection;

    /**
     * Private, so instances come only from bind, after every reference has been checked non-null.
     */
    private ButtonPanelBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout topContainer, @NonNull LinearLayout middleContainer,
            @NonNull Button primaryButton, @NonNull RelativeLayout leftRow,
            @NonNull Button secondaryButton, @NonNull TextView captionText,
            @NonNull RelativeLayout actionRow, @NonNull ImageView iconView,
            @NonNull MaxWidthLayout mainPanel, @NonNull LinearLayout bottomContainer,
            @NonNull SectionBarView sectionBar, @NonNull LinearLayout sideContainer,
            @NonNull ScrollableFormBinding itemSection, @NonNull TextView labelText,
            @NonNull DashboardToolbarBinding commonSection) {
        this.rootView = rootView;
        this.topContainer = topContainer;
        this.middleContainer = middleContainer;
        this.primaryButton = primaryButton;
        this.leftRow = leftRow;
        this.secondaryButton = secondaryButton;
        this.captionText = captionText;
        this.actionRow = actionRow;
        this.iconView = iconView;
        this.mainPanel = mainPanel;
        this.bottomContainer = bottomContainer;
        this.sectionBar = sectionBar;
        this.sideContainer = sideContainer;
        this.itemSection = itemSection;
        this.labelText = labelText;
        this.commonSection = commonSection;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a container and stays
     * detached.
     */
    @NonNull
    public static ButtonPanelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent goes to the inflater even when not attaching, so the root's layout attributes are
     * resolved against it; attaching is done separately with addView. When attachToParent is true,
     * parent is dereferenced, so it must then be non-null.
     */
    @NonNull
    public static ButtonPanelBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.button_panel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Works on any view already inflated from button_panel. Lookups go through
     * ViewBindings.findChildViewById, which searches the root's descendants but not the root
     * itself.
     */
    @NonNull
    public static ButtonPanelBinding bind(@NonNull View rootView) {
        // Breaks out to the error below at the first missing required view.
        int id;
        // The label and the String declared after the block share the name missingId without
        // clashing, because Java keeps labels in a separate namespace.
        missingId: {
            // id is assigned before each lookup, so after a break it still holds the id that
            // failed. If primary_button is absent, the top_container and middle_container checks
            // pass, id ends as R.id.primary_button, and no later id is tried.
            id = R.id.top_container;
            LinearLayout topContainer = ViewBindings.findChildViewById(rootView, id);
            if (topContainer == null) {
                break missingId;
            }

            id = R.id.middle_container;
            LinearLayout middleContainer = ViewBindings.findChildViewById(rootView, id);
            if (middleContainer == null) {
                break missingId;
            }

            id = R.id.primary_button;
            Button primaryButton = ViewBindings.findChildViewById(rootView, id);
            if (primaryButton == null) {
                break missingId;
            }

            id = R.id.left_row;
            RelativeLayout leftRow = ViewBindings.findChildViewById(rootView, id);
            if (leftRow == null) {
                break missingId;
            }

            id = R.id.secondary_button;
            Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
            if (secondaryButton == null) {
                break missingId;
            }

            id = R.id.caption_text;
            TextView captionText = ViewBindings.findChildViewById(rootView, id);
            if (captionText == null) {
                break missingId;
            }

            id = R.id.action_row;
            RelativeLayout actionRow = ViewBindings.findChildViewById(rootView, id);
            if (actionRow == null) {
                break missingId;
            }

            id = R.id.icon_view;
            ImageView iconView = ViewBindings.findChildViewById(rootView, id);
            if (iconView == null) {
                break missingId;
            }

            id = R.id.main_panel;
            MaxWidthLayout mainPanel = ViewBindings.findChildViewById(rootView, id);
            if (mainPanel == null) {
                break missingId;
            }

            id = R.id.button_bar;
            LinearLayout bottomContainer = ViewBindings.findChildViewById(rootView, id);
            if (bottomContainer == null) {
                break missingId;
            }

            id = R.id.panel_section_bar;
            SectionBarView sectionBar = ViewBindings.findChildViewById(rootView, id);
            if (sectionBar == null) {
                break missingId;
            }

            id = R.id.side_container;
            LinearLayout sideContainer = ViewBindings.findChildViewById(rootView, id);
            if (sideContainer == null) {
                break missingId;
            }

            id = R.id.item_section;
            View itemSection = ViewBindings.findChildViewById(rootView, id);
            if (itemSection == null) {
                break missingId;
            }
            // The included view is handed to ScrollableFormBinding.bind before the remaining
            // lookups run, and the constructor receives the resulting binding, not the view.
            ScrollableFormBinding binding_itemSection = ScrollableFormBinding.bind(itemSection);

            id = R.id.label_text;
            TextView labelText = ViewBindings.findChildViewById(rootView, id);
            if (labelText == null) {
                break missingId;
            }

            id = R.id.common_section;
            View commonSection = ViewBindings.findChildViewById(rootView, id);
            if (commonSection == null) {
                break missingId;
            }
            DashboardToolbarBinding binding_commonSection = DashboardToolbarBinding.bind(commonSection);

            // Reached only when every lookup succeeded. The cast requires the root itself to be a
            // LinearLayout; any other root type throws ClassCastException here even though all
            // children were found.
            return new ButtonPanelBinding((LinearLayout) rootView, topContainer, middleContainer,
                    primaryButton, leftRow, secondaryButton, captionText, actionRow, iconView,
                    mainPanel, bottomContainer, sectionBar, sideContainer, binding_itemSection,
                    labelText, binding_commonSection);
        }
        // Reached only through a break, since the success path returns inside the block.
        // getResourceName gives the full name in package:type/entry form, so the message reads
        // like "Missing required view with ID: <package>:id/primary_button".
        String missingId = rootView.getResources().getResourceName(id);
        // The failure is raised as a NullPointerException. Only the first missing id is named,
        // even when several are absent.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
