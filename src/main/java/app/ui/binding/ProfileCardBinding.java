/*
 * Binds a profile card layout. bind finds 12 required views by ID in a fixed order: a card and a
 * content layout, two buttons, two icons, two containers, a bottom container, two texts, and the
 * summary_0 include, which is passed to DashboardToolbarBinding. The root RelativeLayout is stored
 * twice, as rootView and as overlayLayout. The first ID that is not found stops the lookups and is
 * reported by its resource name in a NullPointerException.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.views.MaxWidthLayout;

import androidx.viewbinding.ViewBindings;

public final class ProfileCardBinding {
    private final RelativeLayout rootView;

    /**
     * Filled from R.id.card_layout, which must be a MaxWidthLayout here.
     */
    public final MaxWidthLayout cardLayout;

    /**
     * Filled from R.id.dialog_special_btn_1.
     */
    public final Button firstButton;

    /**
     * Filled from R.id.dialog_special_btn_2.
     */
    public final Button secondButton;

    /**
     * Filled from R.id.dialog_item_img_1.
     */
    public final ImageView firstIcon;

    /**
     * Filled from R.id.dialog_item_img_2.
     */
    public final ImageView secondIcon;

    /**
     * Filled from R.id.dialog_item_layout_1.
     */
    public final RelativeLayout firstContainer;

    /**
     * Filled from R.id.dialog_item_layout_2.
     */
    public final RelativeLayout secondContainer;

    /**
     * Filled from R.id.dialog_layout.
     */
    public final MaxWidthLayout contentLayout;

    /**
     * This view is not looked up. It is the root itself, so it is the same object that getRoot
     * returns.
     */
    public final RelativeLayout overlayLayout;

    /**
     * Filled from R.id.summary_1_layout.
     */
    public final RelativeLayout bottomContainer;

    /**
     * Filled from R.id.summary_1_text_1.
     */
    public final TextView titleText;

    /**
     * Filled from R.id.sub_text_5 and cast to TextView.
     */
    public final TextView subtitleText;

    /**
     * The nested binding built from the summary_0 container.
     */
    public final DashboardToolbarBinding statusInclude;

    private ProfileCardBinding(@NonNull RelativeLayout rootView, @NonNull MaxWidthLayout cardLayout,
          @NonNull Button firstButton, @NonNull Button secondButton, @NonNull ImageView firstIcon,
          @NonNull ImageView secondIcon, @NonNull RelativeLayout firstContainer,
          @NonNull RelativeLayout secondContainer, @NonNull MaxWidthLayout contentLayout,
          @NonNull RelativeLayout overlayLayout, @NonNull RelativeLayout bottomContainer,
          @NonNull TextView titleText, @NonNull TextView subtitleText,
          @NonNull DashboardToolbarBinding statusInclude) {
        this.rootView = rootView;
        this.cardLayout = cardLayout;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.firstIcon = firstIcon;
        this.secondIcon = secondIcon;
        this.firstContainer = firstContainer;
        this.secondContainer = secondContainer;
        this.contentLayout = contentLayout;
        this.overlayLayout = overlayLayout;
        this.bottomContainer = bottomContainer;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.statusInclude = statusInclude;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ProfileCardBinding inflate(@NonNull LayoutInflater inflater,
           @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only sizes the root's layout params during inflation. addView below attaches
        // the root when asked, and then the parent must not be null.
        View root = inflater.inflate(R.layout.profile_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ProfileCardBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup first records its ID in id, so a break carries the first missing ID to the
        // exception below. For example, if dialog_item_img_2 is missing, the message names it, and
        // the containers, texts and include after it are not checked.
        missingId: {
            id = R.id.card_layout;
            MaxWidthLayout cardLayout = (MaxWidthLayout) ViewBindings.findChildViewById(rootView, R.id.card_layout);
            if (cardLayout == null) {
                break missingId;
            }

            id = R.id.dialog_special_btn_1;
            Button dialogSpecialBtn1 = (Button) ViewBindings.findChildViewById(rootView, R.id.dialog_special_btn_1);
            if (dialogSpecialBtn1 == null) {
                break missingId;
            }

            id = R.id.dialog_special_btn_2;
            Button dialogSpecialBtn2 = (Button) ViewBindings.findChildViewById(rootView, R.id.dialog_special_btn_2);
            if (dialogSpecialBtn2 == null) {
                break missingId;
            }

            id = R.id.dialog_item_img_1;
            ImageView dialogItemImg1 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.dialog_item_img_1);
            if (dialogItemImg1 == null) {
                break missingId;
            }

            id = R.id.dialog_item_img_2;
            ImageView dialogItemImg2 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.dialog_item_img_2);
            if (dialogItemImg2 == null) {
                break missingId;
            }

            id = R.id.dialog_item_layout_1;
            RelativeLayout dialogItemLayout1 = (RelativeLayout) ViewBindings.findChildViewById(rootView,
                    R.id.dialog_item_layout_1);
            if (dialogItemLayout1 == null) {
                break missingId;
            }

            id = R.id.dialog_item_layout_2;
            RelativeLayout dialogItemLayout2 = (RelativeLayout) ViewBindings.findChildViewById(rootView,
                    R.id.dialog_item_layout_2);
            if (dialogItemLayout2 == null) {
                break missingId;
            }

            id = R.id.dialog_layout;
            MaxWidthLayout dialogLayout = (MaxWidthLayout) ViewBindings.findChildViewById(rootView, R.id.dialog_layout);
            if (dialogLayout == null) {
                break missingId;
            }

            // The root is cast partway through. A root that is not a RelativeLayout throws
            // ClassCastException here, before summary_1_layout and the remaining IDs are looked
            // up.
            RelativeLayout overflowMenuLayout = (RelativeLayout) rootView;

            id = R.id.summary_1_layout;
            RelativeLayout summary1Layout = (RelativeLayout) ViewBindings.findChildViewById(rootView,
                    R.id.summary_1_layout);
            if (summary1Layout == null) {
                break missingId;
            }

            id = R.id.summary_1_text_1;
            TextView summary1Text1 = (TextView) ViewBindings.findChildViewById(rootView, R.id.summary_1_text_1);
            if (summary1Text1 == null) {
                break missingId;
            }

            id = R.id.sub_text_5;
            TextView subText5 = (TextView) ViewBindings.findChildViewById(rootView, R.id.sub_text_5);
            if (subText5 == null) {
                break missingId;
            }

            id = R.id.summary_0;
            View summary0 = ViewBindings.findChildViewById(rootView, R.id.summary_0);
            if (summary0 == null) {
                break missingId;
            }
            // The include is bound only after every other view was found. Any exception from this
            // nested bind passes through uncaught.
            DashboardToolbarBinding binding_summary0 = DashboardToolbarBinding.bind(summary0);

            // overflowMenuLayout is passed both as rootView and as overlayLayout, which is why
            // those two fields hold one object.
            return new ProfileCardBinding(overflowMenuLayout, cardLayout, dialogSpecialBtn1,
                    dialogSpecialBtn2, dialogItemImg1, dialogItemImg2, dialogItemLayout1,
                    dialogItemLayout2, dialogLayout, overflowMenuLayout, summary1Layout,
                    summary1Text1, subText5, binding_summary0);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
