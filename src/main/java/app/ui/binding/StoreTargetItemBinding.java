/*
 * Gives typed access to the views of the store_target_item layout, whose root is a
 * StoreTargetItemView. Only the three-argument inflate exists here, so each caller states a parent
 * and whether to attach. bind looks up nine child ids in order. It either builds the binding from
 * all of them or throws, naming the first id that is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.views.CVPBFontTextView;
import com.lanretix.android.mamoru.views.CVPBFontTextViewImpl;
import com.lanretix.android.mamoru.views.StoreTargetItemView;

public final class StoreTargetItemBinding {
    /**
     * Private and returned by getRoot as a StoreTargetItemView, the type bind casts the root to.
     */
    @NonNull
    private final StoreTargetItemView rootView;

    /**
     * Typed as CVPBFontTextViewImpl, while priceText, dateText and detailText use
     * CVPBFontTextView. The view under name_text must be of this type, or the assignment in bind
     * throws ClassCastException.
     */
    @NonNull
    public final CVPBFontTextViewImpl nameText;

    @NonNull
    public final CVPBFontTextView priceText;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final RelativeLayout badgeLayout;

    @NonNull
    public final TextView countText;

    @NonNull
    public final CVPBFontTextView dateText;

    @NonNull
    public final CVPBFontTextView detailText;

    @NonNull
    public final TextView statusText;

    private StoreTargetItemBinding(@NonNull StoreTargetItemView rootView,
            @NonNull CVPBFontTextViewImpl nameText, @NonNull CVPBFontTextView priceText,
            @NonNull ImageView icon, @NonNull LinearLayout container,
            @NonNull RelativeLayout badgeLayout, @NonNull TextView countText,
            @NonNull CVPBFontTextView dateText, @NonNull CVPBFontTextView detailText,
            @NonNull TextView statusText) {
        this.rootView = rootView;
        this.nameText = nameText;
        this.priceText = priceText;
        this.icon = icon;
        this.container = container;
        this.badgeLayout = badgeLayout;
        this.countText = countText;
        this.dateText = dateText;
        this.detailText = detailText;
        this.statusText = statusText;
    }

    @NonNull
    public StoreTargetItemView getRoot() {
        return rootView;
    }

    /**
     * parent must be non-null when attachToParent is true, since addView is called on it. When it
     * is false, the inflater still uses parent to resolve the root's layout attributes.
     */
    @NonNull
    public static StoreTargetItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.store_target_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static StoreTargetItemBinding bind(@NonNull View rootView) {
        // Breaks out to the error below at the first missing required view.
        int id;
        // id holds the id of the lookup in progress, so a break reports the right one. If
        // countText is missing, the checks from name_text through badgeLayout pass, id ends as
        // R.id.countText, and date_text, detail_text and status_text are never checked.
        missingId: {
            id = R.id.name_text;
            CVPBFontTextViewImpl nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                break missingId;
            }

            id = R.id.price_text;
            CVPBFontTextView priceText = ViewBindings.findChildViewById(rootView, id);
            if (priceText == null) {
                break missingId;
            }

            id = R.id.icon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.container;
            LinearLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            // The ids badgeLayout and countText are camelCase while the others use underscores;
            // these lookups refer to the R.id names exactly as written.
            id = R.id.badgeLayout;
            RelativeLayout badgeLayout = ViewBindings.findChildViewById(rootView, id);
            if (badgeLayout == null) {
                break missingId;
            }

            id = R.id.countText;
            TextView countText = ViewBindings.findChildViewById(rootView, id);
            if (countText == null) {
                break missingId;
            }

            id = R.id.date_text;
            CVPBFontTextView dateText = ViewBindings.findChildViewById(rootView, id);
            if (dateText == null) {
                break missingId;
            }

            id = R.id.detail_text;
            CVPBFontTextView detailText = ViewBindings.findChildViewById(rootView, id);
            if (detailText == null) {
                break missingId;
            }

            id = R.id.status_text;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            // The root must itself be a StoreTargetItemView; any other root type throws
            // ClassCastException here even though every child was found.
            return new StoreTargetItemBinding((StoreTargetItemView) rootView, nameText, priceText,
                    icon, container, badgeLayout, countText, dateText, detailText, statusText);
        }
        // Reached only by a break. The message carries the failing id's full resource name in
        // package:type/entry form.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
