/*
 * Binds a block of four status text views. inflate builds the tree from R.layout.status_texts, and
 * bind finds each text by ID in a fixed order before keeping them with the RelativeLayout root.
 * The first ID not found stops the lookups and is named in a NullPointerException.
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

import androidx.viewbinding.ViewBindings;

public final class StatusTextsBinding {
    private final RelativeLayout rootView;

    /**
     * Filled from R.id.sub_text_2.
     */
    public final CVPBFontTextView firstText;

    /**
     * Filled from R.id.sub_text_3_1.
     */
    public final CVPBFontTextView secondText;

    /**
     * Filled from R.id.sub_text_3_2.
     */
    public final CVPBFontTextView thirdText;

    /**
     * Filled from R.id.sub_text_5.
     */
    public final CVPBFontTextView fourthText;

    private StatusTextsBinding(@NonNull RelativeLayout rootView,
          @NonNull CVPBFontTextView firstText, @NonNull CVPBFontTextView secondText,
          @NonNull CVPBFontTextView thirdText, @NonNull CVPBFontTextView fourthText) {
        this.rootView = rootView;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.fourthText = fourthText;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static StatusTextsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only sizes the root's layout params during inflation. addView below attaches
        // the root on request and needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.status_texts, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static StatusTextsBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup first stores its ID, so a break out of the block keeps the first missing
        // one. For example, if sub_text_3_1 is absent, the message names it and the last two IDs
        // are not checked.
        missingId: {
            id = R.id.sub_text_2;
            CVPBFontTextView subText2 = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, R.id.sub_text_2);
            if (subText2 == null) {
                break missingId;
            }

            id = R.id.sub_text_3_1;
            CVPBFontTextView subText31 = (CVPBFontTextView) ViewBindings.findChildViewById(rootView,
                    R.id.sub_text_3_1);
            if (subText31 == null) {
                break missingId;
            }

            id = R.id.sub_text_3_2;
            CVPBFontTextView subText32 = (CVPBFontTextView) ViewBindings.findChildViewById(rootView,
                    R.id.sub_text_3_2);
            if (subText32 == null) {
                break missingId;
            }

            id = R.id.sub_text_5;
            CVPBFontTextView subText5 = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, R.id.sub_text_5);
            if (subText5 == null) {
                break missingId;
            }

            return new StatusTextsBinding((RelativeLayout) rootView, subText2, subText31, subText32,
                    subText5);
        }
        // getResourceName turns the int ID into its package:type/entry name, so the exception text
        // shows a readable name rather than a number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
