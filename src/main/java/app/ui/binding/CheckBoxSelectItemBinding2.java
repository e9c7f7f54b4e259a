/*
 * Holds direct references to the child views of a check-box select item, so callers can reach them
 * without repeated lookups. The static bind method looks up six required children of a given root
 * view in a fixed order. It either returns an instance that wraps them all or throws an exception
 * naming the first child not found. Every field is final and set once in the private constructor,
 * so an instance exists only after a successful bind.
 */
package app.ui.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.views.CVPBCheckBoxSelectItemView;
import com.lanretix.android.mamoru.views.CVPBFontTextView;

public final class CheckBoxSelectItemBinding2 {
    /**
     * Kept private and exposed through getRootView; it is the same object passed to bind, cast to
     * the custom item view type.
     */
    private final CVPBCheckBoxSelectItemView rootView;
    public final CheckBox checkBox;
    public final ImageView iconImage;
    public final RelativeLayout containerLayout;
    public final LinearLayout detailLayout;
    public final TextView titleText;
    public final CVPBFontTextView descriptionText;

    private CheckBoxSelectItemBinding2(CVPBCheckBoxSelectItemView rootView, CheckBox checkBox, ImageView iconImage, RelativeLayout containerLayout, LinearLayout detailLayout, TextView titleText, CVPBFontTextView descriptionText) {
        this.rootView = rootView;
        this.checkBox = checkBox;
        this.iconImage = iconImage;
        this.containerLayout = containerLayout;
        this.detailLayout = detailLayout;
        this.titleText = titleText;
        this.descriptionText = descriptionText;
    }

    public static CheckBoxSelectItemBinding2 bind(View rootView) {
        // id always holds the resource id of the lookup in progress, so when a lookup yields null
        // and control falls through to the throw, the message names that view; for example, if the
        // check box is found but the icon is not, id is R.id.iconImage.
        int id = R.id.selectItemCheckBox;
        CheckBox checkBox = (CheckBox) ViewBindings.findChildViewById(rootView, R.id.selectItemCheckBox);
        if (checkBox != null) {
            id = R.id.iconImage;
            ImageView iconImage = (ImageView) ViewBindings.findChildViewById(rootView, R.id.iconImage);
            if (iconImage != null) {
                id = R.id.containerLayout;
                RelativeLayout containerLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.containerLayout);
                if (containerLayout != null) {
                    id = R.id.detailLayout;
                    LinearLayout detailLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.detailLayout);
                    if (detailLayout != null) {
                        id = R.id.selectItemTitleText;
                        TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, R.id.selectItemTitleText);
                        if (titleText != null) {
                            id = R.id.descriptionText;
                            CVPBFontTextView descriptionText = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, R.id.descriptionText);
                            if (descriptionText != null) {
                                // The root cast throws ClassCastException if the view passed in is
                                // not the custom item view, even when every child was found.
                                return new CheckBoxSelectItemBinding2((CVPBCheckBoxSelectItemView) rootView, checkBox, iconImage, containerLayout, detailLayout, titleText, descriptionText);
                            }
                        }
                    }
                }
            }
        }
        // Reached whenever any lookup returns null; getResourceName turns the saved id into its
        // full resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public CVPBCheckBoxSelectItemView getRootView() {
        return this.rootView;
    }
}
