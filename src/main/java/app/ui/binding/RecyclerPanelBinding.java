/*
 * Binds a panel of three text views around a MaxHeightRecyclerView. inflate builds the tree from
 * R.layout.recycler_panel, and bind finds the four required views by ID in the order title,
 * subtitle, list, footer, then keeps them with the RelativeLayout root. The first ID not found
 * stops the lookups and is named in a NullPointerException.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.views.CVPBFontTextView;
import com.lanretix.android.mamoru.views.MaxHeightRecyclerView;

import androidx.viewbinding.ViewBindings;

public final class RecyclerPanelBinding {
    private final RelativeLayout rootView;

    /**
     * Filled from R.id.sub_text_2.
     */
    public final CVPBFontTextView titleText;

    /**
     * Filled from R.id.sub_text_3_2.
     */
    public final CVPBFontTextView subtitleText;

    /**
     * Filled from R.id.list_recycler; the view there must be a MaxHeightRecyclerView or the cast
     * throws ClassCastException.
     */
    public final MaxHeightRecyclerView itemRecycler;

    /**
     * Filled from R.id.sub_text_5.
     */
    public final CVPBFontTextView footerText;

    private RecyclerPanelBinding(@NonNull RelativeLayout rootView,
          @NonNull CVPBFontTextView titleText, @NonNull CVPBFontTextView subtitleText,
          @NonNull MaxHeightRecyclerView itemRecycler, @NonNull CVPBFontTextView footerText) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.itemRecycler = itemRecycler;
        this.footerText = footerText;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static RecyclerPanelBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the parent only supplies layout params. The root is attached
        // by addView below, and only when attachToParent is true, which needs a non-null parent.
        View root = inflater.inflate(R.layout.recycler_panel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerPanelBinding bind(@NonNull View rootView) {
        int id;
        // id is set before each lookup, so a break leaves the first missing ID. If only
        // list_recycler is absent, the message names it and sub_text_5 is never checked.
        missingId: {
            id = R.id.sub_text_2;
            CVPBFontTextView subText2 = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, R.id.sub_text_2);
            if (subText2 == null) {
                break missingId;
            }

            id = R.id.sub_text_3_2;
            CVPBFontTextView subText32 = (CVPBFontTextView) ViewBindings.findChildViewById(rootView,
                    R.id.sub_text_3_2);
            if (subText32 == null) {
                break missingId;
            }

            id = R.id.list_recycler;
            MaxHeightRecyclerView listRecycler = (MaxHeightRecyclerView) ViewBindings.findChildViewById(rootView,
                    R.id.list_recycler);
            if (listRecycler == null) {
                break missingId;
            }

            id = R.id.sub_text_5;
            CVPBFontTextView subText5 = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, R.id.sub_text_5);
            if (subText5 == null) {
                break missingId;
            }

            // The root is cast only after all four views are found, so a root of the wrong type
            // shows up here as a ClassCastException.
            return new RecyclerPanelBinding((RelativeLayout) rootView, subText2, subText32,
                    listRecycler, subText5);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
