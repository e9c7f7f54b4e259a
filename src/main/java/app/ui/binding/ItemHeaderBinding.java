/*
 * Binds the item header layout. bind fills six view fields by ID lookups in a fixed order, and
 * binds the summary_0 include through DashboardToolbarBinding. rootContainer is not looked up,
 * because it is the root view itself, so it and getRoot return the same object. The first missing
 * ID stops the lookups and its resource name goes into a NullPointerException, while a view of an
 * unexpected type fails its cast with ClassCastException.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.views.CVPBFontTextView;
import com.lanretix.android.mamoru.views.MaxWidthLayout;

import androidx.viewbinding.ViewBindings;

public final class ItemHeaderBinding {
    private final RelativeLayout rootView;

    /**
     * Filled from R.id.card_layout.
     */
    public final LinearLayout bodyLayout;

    /**
     * Filled from R.id.card_title_text.
     */
    public final CVPBFontTextView titleText;

    /**
     * Filled from R.id.dialog_layout and cast to MaxWidthLayout.
     */
    public final MaxWidthLayout iconLayout;

    /**
     * Filled from R.id.card_img.
     */
    public final ImageView iconImage;

    /**
     * Filled from R.id.item_sub_text_1.
     */
    public final CVPBFontTextView subtitleText;

    /**
     * Filled from R.id.card_caption_text.
     */
    public final CVPBFontTextView footnoteText;

    /**
     * This field holds the same object as rootView, because bind passes the cast root into both.
     */
    public final RelativeLayout rootContainer;

    public final DashboardToolbarBinding footerInclude;

    private ItemHeaderBinding(@NonNull RelativeLayout rootView,
          @NonNull LinearLayout bodyLayout, @NonNull CVPBFontTextView titleText,
          @NonNull MaxWidthLayout iconLayout, @NonNull ImageView iconImage,
          @NonNull CVPBFontTextView subtitleText, @NonNull CVPBFontTextView footnoteText,
          @NonNull RelativeLayout rootContainer, @NonNull DashboardToolbarBinding footerInclude) {
        this.rootView = rootView;
        this.bodyLayout = bodyLayout;
        this.titleText = titleText;
        this.iconLayout = iconLayout;
        this.iconImage = iconImage;
        this.subtitleText = subtitleText;
        this.footnoteText = footnoteText;
        this.rootContainer = rootContainer;
        this.footerInclude = footerInclude;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ItemHeaderBinding inflate(@NonNull LayoutInflater inflater,
          @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used only for layout params while inflating; the tree is added to it below
        // only when attachToParent is true, and then the parent must be non-null.
        View root = inflater.inflate(R.layout.item_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemHeaderBinding bind(@NonNull View rootView) {
        int id;
        // Each step stores its ID before the lookup, so a break carries the first missing ID out
        // of the block. For example, if card_img is absent, the later IDs are never checked and
        // the message names card_img.
        missingId: {
            id = R.id.card_layout;
            LinearLayout cardLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.card_layout);
            if (cardLayout == null) {
                break missingId;
            }

            id = R.id.card_title_text;
            CVPBFontTextView cardTitleText = (CVPBFontTextView) ViewBindings.findChildViewById(rootView,
                    R.id.card_title_text);
            if (cardTitleText == null) {
                break missingId;
            }

            id = R.id.dialog_layout;
            MaxWidthLayout dialogLayout = (MaxWidthLayout) ViewBindings.findChildViewById(rootView, R.id.dialog_layout);
            if (dialogLayout == null) {
                break missingId;
            }

            id = R.id.card_img;
            ImageView cardImg = (ImageView) ViewBindings.findChildViewById(rootView, R.id.card_img);
            if (cardImg == null) {
                break missingId;
            }

            id = R.id.item_sub_text_1;
            CVPBFontTextView itemSubText1 = (CVPBFontTextView) ViewBindings.findChildViewById(rootView,
                    R.id.item_sub_text_1);
            if (itemSubText1 == null) {
                break missingId;
            }

            id = R.id.card_caption_text;
            CVPBFontTextView cardCaptionText = (CVPBFontTextView) ViewBindings.findChildViewById(rootView,
                    R.id.card_caption_text);
            if (cardCaptionText == null) {
                break missingId;
            }

            // Casting the root here means that a root which is not a RelativeLayout throws
            // ClassCastException before summary_0 is looked up.
            RelativeLayout rootContainer = (RelativeLayout) rootView;

            id = R.id.summary_0;
            View summary0 = ViewBindings.findChildViewById(rootView, R.id.summary_0);
            if (summary0 == null) {
                break missingId;
            }
            // The include's inner views are checked by DashboardToolbarBinding.bind, which may throw
            // with its own ID.
            DashboardToolbarBinding binding_summary0 = DashboardToolbarBinding.bind(summary0);

            return new ItemHeaderBinding(rootContainer, cardLayout, cardTitleText, dialogLayout,
                    cardImg, itemSubText1, cardCaptionText, rootContainer, binding_summary0);
        }
        // getResourceName turns the int ID into its package:type/entry name for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
