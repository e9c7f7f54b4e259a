/*
 * Binds the item detail layout. bind looks up eight required views by ID in a fixed order and
 * passes the summary_0 container to DashboardToolbarBinding. It stores the results with the
 * RelativeLayout root. The root is used twice, as rootView and as contentLayout, so both refer to
 * one view object. The first missing ID stops the lookups and is named in a NullPointerException,
 * while a view of an unexpected type fails its cast with ClassCastException.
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

public final class ItemDetailBinding {
    private final RelativeLayout rootView;

    /**
     * Filled from R.id.card_layout and cast to LinearLayout.
     */
    public final LinearLayout bodyLayout;

    /**
     * Filled from R.id.card_title_text.
     */
    public final CVPBFontTextView titleText;

    /**
     * Filled from R.id.dialog_layout; the view there must be a MaxWidthLayout or the cast throws.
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
     * This view is never looked up. bind passes the root itself, so it is the same object that
     * getRoot returns.
     */
    public final RelativeLayout contentLayout;

    /**
     * Filled from R.id.summary_1_layout.
     */
    public final RelativeLayout sideLayout;

    /**
     * The nested binding built from the summary_0 container.
     */
    public final DashboardToolbarBinding footerInclude;

    private ItemDetailBinding(@NonNull RelativeLayout rootView,
          @NonNull LinearLayout bodyLayout, @NonNull CVPBFontTextView titleText,
          @NonNull MaxWidthLayout iconLayout, @NonNull ImageView iconImage,
          @NonNull CVPBFontTextView subtitleText, @NonNull CVPBFontTextView footnoteText,
          @NonNull RelativeLayout contentLayout, @NonNull RelativeLayout sideLayout,
          @NonNull DashboardToolbarBinding footerInclude) {
        this.rootView = rootView;
        this.bodyLayout = bodyLayout;
        this.titleText = titleText;
        this.iconLayout = iconLayout;
        this.iconImage = iconImage;
        this.subtitleText = subtitleText;
        this.footnoteText = footnoteText;
        this.contentLayout = contentLayout;
        this.sideLayout = sideLayout;
        this.footerInclude = footerInclude;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ItemDetailBinding inflate(@NonNull LayoutInflater inflater,
             @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent, when given, only supplies layout params here. The tree is attached by
        // addView below, and only when attachToParent is true, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.item_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemDetailBinding bind(@NonNull View rootView) {
        int id;
        // Each step sets id before its lookup, so a break leaves the ID of the first view not
        // found for the message below.
        missingId: {
            id = R.id.card_layout;
            LinearLayout itemBody = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.card_layout);
            if (itemBody == null) {
                break missingId;
            }

            id = R.id.card_title_text;
            CVPBFontTextView itemTitleText = (CVPBFontTextView) ViewBindings.findChildViewById(rootView,
                    R.id.card_title_text);
            if (itemTitleText == null) {
                break missingId;
            }

            id = R.id.dialog_layout;
            MaxWidthLayout itemCardLayout = (MaxWidthLayout) ViewBindings.findChildViewById(rootView,
                    R.id.dialog_layout);
            if (itemCardLayout == null) {
                break missingId;
            }

            id = R.id.card_img;
            ImageView itemImg = (ImageView) ViewBindings.findChildViewById(rootView, R.id.card_img);
            if (itemImg == null) {
                break missingId;
            }

            id = R.id.item_sub_text_1;
            CVPBFontTextView itemSubText1 = (CVPBFontTextView) ViewBindings.findChildViewById(rootView,
                    R.id.item_sub_text_1);
            if (itemSubText1 == null) {
                break missingId;
            }

            id = R.id.card_caption_text;
            CVPBFontTextView itemCaptionText = (CVPBFontTextView) ViewBindings.findChildViewById(rootView,
                    R.id.card_caption_text);
            if (itemCaptionText == null) {
                break missingId;
            }

            // The root is cast in the middle of the lookups. A root that is not a RelativeLayout
            // throws ClassCastException here, before summary_1_layout and summary_0 are checked.
            RelativeLayout itemDetail = (RelativeLayout) rootView;

            id = R.id.summary_1_layout;
            RelativeLayout itemSide = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.summary_1_layout);
            if (itemSide == null) {
                break missingId;
            }

            id = R.id.summary_0;
            View summary0 = ViewBindings.findChildViewById(rootView, R.id.summary_0);
            if (summary0 == null) {
                break missingId;
            }
            // The include is bound as soon as it is found, and any exception from that bind passes
            // through uncaught, since this method has no try block.
            DashboardToolbarBinding binding_summary0 = DashboardToolbarBinding.bind(summary0);

            return new ItemDetailBinding(itemDetail, itemBody, itemTitleText, itemCardLayout,
                    itemImg, itemSubText1, itemCaptionText, itemDetail, itemSide, binding_summary0);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
