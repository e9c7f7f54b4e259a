/*
 * Binds the caption layout by inflating it, optionally attaching it to a parent, then finding two
 * required views by ID and keeping them with the RelativeLayout root. Instances come only from
 * bind, so each one holds both views; a missing ID ends in a NullPointerException naming that
 * resource.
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

public final class CaptionBinding {
    private final RelativeLayout rootView;

    /**
     * Filled from R.id.sub_text_3_2, the first ID that bind checks.
     */
    public final CVPBFontTextView labelText;

    /**
     * Filled from R.id.sub_text_5, the second ID that bind checks.
     */
    public final CVPBFontTextView valueText;

    private CaptionBinding(@NonNull RelativeLayout rootView, @NonNull CVPBFontTextView labelText,
          @NonNull CVPBFontTextView valueText) {
        this.rootView = rootView;
        this.labelText = labelText;
        this.valueText = valueText;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static CaptionBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflater has no container to build the root's layout params from.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CaptionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed with attachToRoot false so that it only supplies layout params;
        // attaching happens below and only on request, and a true flag with a null parent throws
        // NullPointerException at addView.
        View root = inflater.inflate(R.layout.caption, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CaptionBinding bind(@NonNull View rootView) {
        int id;
        // Each step stores its ID before the lookup, so a break leaves the ID of the first missing
        // view. If sub_text_3_2 is present but sub_text_5 is absent, the message names sub_text_5.
        missingId: {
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

            return new CaptionBinding((RelativeLayout) rootView, subText32, subText5);
        }
        // getResourceName gives the full package:type/entry name, which is more readable in the
        // message than the raw int ID.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
