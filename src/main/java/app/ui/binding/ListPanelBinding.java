/*
 * Binds a list panel. bind finds seven required views by ID in a fixed order, binds the summary_0
 * include through DashboardToolbarBinding, and keeps all of them with the RelativeLayout root. The
 * one-argument inflate delegates to the three-argument one with no parent. The first ID that is
 * not found stops the lookups and is named in a NullPointerException.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanretix.android.mamoru.R;

import androidx.viewbinding.ViewBindings;

public final class ListPanelBinding {
    private final RelativeLayout rootView;

    /**
     * Filled from R.id.sub_text, which must be a Button in this layout.
     */
    public final Button actionButton;

    /**
     * Filled from R.id.card_top.
     */
    public final LinearLayout headerLayout;

    /**
     * Filled from R.id.list_menu.
     */
    public final LinearLayout contentLayout;

    /**
     * Filled from R.id.item_list.
     */
    public final ListView itemList;

    /**
     * Filled from R.id.main_text.
     */
    public final TextView titleText;

    /**
     * The nested binding built from the summary_0 container.
     */
    public final DashboardToolbarBinding footerInclude;

    /**
     * Filled from R.id.caption_text, the last ID that bind checks.
     */
    public final TextView subtitleText;

    private ListPanelBinding(@NonNull RelativeLayout rootView, @NonNull Button actionButton,
          @NonNull LinearLayout headerLayout, @NonNull LinearLayout contentLayout,
          @NonNull ListView itemList, @NonNull TextView titleText,
          @NonNull DashboardToolbarBinding footerInclude, @NonNull TextView subtitleText) {
        this.rootView = rootView;
        this.actionButton = actionButton;
        this.headerLayout = headerLayout;
        this.contentLayout = contentLayout;
        this.itemList = itemList;
        this.titleText = titleText;
        this.footerInclude = footerInclude;
        this.subtitleText = subtitleText;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ListPanelBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the root gets no layout params built from a container, and it is never
        // attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListPanelBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the parent only sizes the root's layout params. addView below
        // attaches the root and needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.list_panel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListPanelBinding bind(@NonNull View rootView) {
        int id;
        // id is set before every lookup, so a break leaves the first missing ID for the message
        // built after the block.
        missingId: {
            id = R.id.sub_text;
            Button subText = (Button) ViewBindings.findChildViewById(rootView, R.id.sub_text);
            if (subText == null) {
                break missingId;
            }

            id = R.id.card_top;
            LinearLayout cardTop = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.card_top);
            if (cardTop == null) {
                break missingId;
            }

            id = R.id.list_menu;
            LinearLayout listMenu = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.list_menu);
            if (listMenu == null) {
                break missingId;
            }

            id = R.id.item_list;
            ListView itemList = (ListView) ViewBindings.findChildViewById(rootView, R.id.item_list);
            if (itemList == null) {
                break missingId;
            }

            id = R.id.main_text;
            TextView mainText = (TextView) ViewBindings.findChildViewById(rootView, R.id.main_text);
            if (mainText == null) {
                break missingId;
            }

            id = R.id.summary_0;
            View summary0 = ViewBindings.findChildViewById(rootView, R.id.summary_0);
            if (summary0 == null) {
                break missingId;
            }
            // The include is bound before caption_text is checked. An exception from this nested
            // bind passes through uncaught, so it surfaces even if caption_text is also missing.
            DashboardToolbarBinding binding_summary0 = DashboardToolbarBinding.bind(summary0);

            id = R.id.caption_text;
            TextView captionText = (TextView) ViewBindings.findChildViewById(rootView, R.id.caption_text);
            if (captionText == null) {
                break missingId;
            }

            // The root cast runs only after every lookup succeeds, so a root of the wrong type
            // shows up as a ClassCastException at this point.
            return new ListPanelBinding((RelativeLayout) rootView, subText, cardTop, listMenu,
                    itemList, mainText, binding_summary0, captionText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
