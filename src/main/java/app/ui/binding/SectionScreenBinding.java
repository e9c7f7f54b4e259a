/*
 * Collects the views of the section_screen layout into typed final fields so a screen can use them
 * without id lookups. Either inflate overload creates the tree and passes its root to bind. bind
 * looks up nineteen child ids in a fixed order, and two of them, info_section and common_section,
 * are wrapped in their own binding classes. On success it builds the instance through the private
 * constructor; otherwise it throws, naming the first id that is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.views.IconTextButton;
import com.lanretix.android.mamoru.views.MaxWidthLayout;
import com.lanretix.android.mamoru.views.SectionBarView;

public final class SectionScreenBinding {
    /**
     * Private and reachable through getRoot. It is typed as RelativeLayout because bind casts the
     * root to it.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final LinearLayout header;

    @NonNull
    public final ImageView logo;

    @NonNull
    public final IconTextButton actionButton;

    @NonNull
    public final LinearLayout buttonBar;

    @NonNull
    public final MaxWidthLayout primaryPanel;

    @NonNull
    public final MaxWidthLayout secondaryPanel;

    @NonNull
    public final SectionBarView sectionBar;

    @NonNull
    public final LinearLayout listContainer;

    @NonNull
    public final LinearLayout footerContainer;

    /**
     * Holds the binding object produced from the info_section view, not the view itself.
     */
    @NonNull
    public final CheckBoxSelectItemBinding2 infoSection;

    @NonNull
    public final ScrollView scrollView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView summaryText;

    @NonNull
    public final TextView descriptionText;

    @NonNull
    public final TextView detailText;

    @NonNull
    public final TextView hintText;

    /**
     * Holds the binding built from the common_section view, the same wrapping used for
     * infoSection.
     */
    @NonNull
    public final DashboardToolbarBinding commonSection;

    @NonNull
    public final MaxWidthLayout bottomPanel;

    /**
     * Private; bind is the only caller, and it calls only after every reference has been found
     * non-null.
     */
    private SectionScreenBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout header,
            @NonNull ImageView logo, @NonNull IconTextButton actionButton,
            @NonNull LinearLayout buttonBar, @NonNull MaxWidthLayout primaryPanel,
            @NonNull MaxWidthLayout secondaryPanel, @NonNull SectionBarView sectionBar,
            @NonNull LinearLayout listContainer, @NonNull LinearLayout footerContainer,
            @NonNull CheckBoxSelectItemBinding2 infoSection, @NonNull ScrollView scrollView,
            @NonNull TextView titleText, @NonNull TextView subtitleText,
            @NonNull TextView summaryText, @NonNull TextView descriptionText,
            @NonNull TextView detailText, @NonNull TextView hintText,
            @NonNull DashboardToolbarBinding commonSection, @NonNull MaxWidthLayout bottomPanel) {
        this.rootView = rootView;
        this.header = header;
        this.logo = logo;
        this.actionButton = actionButton;
        this.buttonBar = buttonBar;
        this.primaryPanel = primaryPanel;
        this.secondaryPanel = secondaryPanel;
        this.sectionBar = sectionBar;
        this.listContainer = listContainer;
        this.footerContainer = footerContainer;
        this.infoSection = infoSection;
        this.scrollView = scrollView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.summaryText = summaryText;
        this.descriptionText = descriptionText;
        this.detailText = detailText;
        this.hintText = hintText;
        this.commonSection = commonSection;
        this.bottomPanel = bottomPanel;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root is left detached and gets no parent-derived layout
     * params.
     */
    @NonNull
    public static SectionScreenBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent receives addView and so must be non-null. When it is
     * false, parent only guides how the inflater resolves the root's layout attributes.
     */
    @NonNull
    public static SectionScreenBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.section_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SectionScreenBinding bind(@NonNull View rootView) {
        // Breaks out to the error below at the first missing required view.
        int id;
        // id tracks the current lookup so that a break leaves the failing id in it. For example,
        // if hint_text is missing and all earlier ids are present, seventeen lookups run, id ends
        // as R.id.hint_text, and common_section and bottom_panel are never looked up.
        missingId: {
            id = R.id.header;
            // findChildViewById is generic, so the typed assignment carries an unchecked cast. If
            // the view under an id exists but has a different type, the assignment throws
            // ClassCastException rather than the missing-id error.
            LinearLayout header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }

            id = R.id.logo;
            ImageView logo = ViewBindings.findChildViewById(rootView, id);
            if (logo == null) {
                break missingId;
            }

            id = R.id.action_button;
            IconTextButton actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = R.id.button_bar;
            LinearLayout buttonBar = ViewBindings.findChildViewById(rootView, id);
            if (buttonBar == null) {
                break missingId;
            }

            id = R.id.primary_panel;
            MaxWidthLayout primaryPanel = ViewBindings.findChildViewById(rootView, id);
            if (primaryPanel == null) {
                break missingId;
            }

            id = R.id.secondary_panel;
            MaxWidthLayout secondaryPanel = ViewBindings.findChildViewById(rootView, id);
            if (secondaryPanel == null) {
                break missingId;
            }

            id = R.id.section_bar;
            SectionBarView sectionBar = ViewBindings.findChildViewById(rootView, id);
            if (sectionBar == null) {
                break missingId;
            }

            id = R.id.list_container;
            LinearLayout listContainer = ViewBindings.findChildViewById(rootView, id);
            if (listContainer == null) {
                break missingId;
            }

            id = R.id.footer_container;
            LinearLayout footerContainer = ViewBindings.findChildViewById(rootView, id);
            if (footerContainer == null) {
                break missingId;
            }

            id = R.id.info_section;
            View infoSection = ViewBindings.findChildViewById(rootView, id);
            if (infoSection == null) {
                break missingId;
            }
            // The info_section view is wrapped before scroll_view and the later ids are looked up.
            CheckBoxSelectItemBinding2 binding_infoSection = CheckBoxSelectItemBinding2.bind(infoSection);

            id = R.id.scroll_view;
            ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            // titleText, subtitleText and detailText come from ids carrying a section_ prefix:
            // section_title_text, section_subtitle_text and section_detail_text.
            id = R.id.section_title_text;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.section_subtitle_text;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.summary_text;
            TextView summaryText = ViewBindings.findChildViewById(rootView, id);
            if (summaryText == null) {
                break missingId;
            }

            id = R.id.description_text;
            TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
            if (descriptionText == null) {
                break missingId;
            }

            id = R.id.section_detail_text;
            TextView detailText = ViewBindings.findChildViewById(rootView, id);
            if (detailText == null) {
                break missingId;
            }

            id = R.id.hint_text;
            TextView hintText = ViewBindings.findChildViewById(rootView, id);
            if (hintText == null) {
                break missingId;
            }

            id = R.id.common_section;
            View commonSection = ViewBindings.findChildViewById(rootView, id);
            if (commonSection == null) {
                break missingId;
            }
            DashboardToolbarBinding binding_commonSection = DashboardToolbarBinding.bind(commonSection);

            id = R.id.bottom_panel;
            MaxWidthLayout bottomPanel = ViewBindings.findChildViewById(rootView, id);
            if (bottomPanel == null) {
                break missingId;
            }

            // The root itself must be a RelativeLayout for this cast; any other type throws
            // ClassCastException after all child lookups have passed.
            return new SectionScreenBinding((RelativeLayout) rootView, header, logo, actionButton,
                    buttonBar, primaryPanel, secondaryPanel, sectionBar, listContainer,
                    footerContainer, binding_infoSection, scrollView, titleText, subtitleText,
                    summaryText, descriptionText, detailText, hintText, binding_commonSection,
                    bottomPanel);
        }
        // Reached only through a break. The message carries the failing id's full resource name in
        // package:type/entry form.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
