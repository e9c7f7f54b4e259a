/*
 * Binds a RelativeLayout holding four custom text views, found under the ids firstText through
 * fourthText. bind checks them in that order and returns a binding only when all four exist.
 * Otherwise it throws a NullPointerException naming the first absent id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBindings;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.views.CVPBFontTextView;

public final class SecondaryQuadTextBinding {
    /**
     * Private and returned only by getRootView; it is the view passed to bind.
     */
    private final RelativeLayout rootLayout;
    public final CVPBFontTextView firstText;
    public final CVPBFontTextView secondText;
    public final CVPBFontTextView thirdText;
    public final CVPBFontTextView fourthText;

    private SecondaryQuadTextBinding(RelativeLayout rootLayout, CVPBFontTextView firstText, CVPBFontTextView secondText, CVPBFontTextView thirdText, CVPBFontTextView fourthText) {
        this.rootLayout = rootLayout;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.fourthText = fourthText;
    }

    public static SecondaryQuadTextBinding bind(View rootView) {
        // id moves to each id before its lookup, so with secondText and fourthText both missing,
        // the message names secondText.
        int id = R.id.firstText;
        CVPBFontTextView firstText = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, R.id.firstText);
        if (firstText != null) {
            id = R.id.secondText;
            CVPBFontTextView secondText = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, R.id.secondText);
            if (secondText != null) {
                id = R.id.thirdText;
                CVPBFontTextView thirdText = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, R.id.thirdText);
                if (thirdText != null) {
                    id = R.id.fourthText;
                    CVPBFontTextView fourthText = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, R.id.fourthText);
                    if (fourthText != null) {
                        // The root cast requires a RelativeLayout; any other root type raises
                        // ClassCastException after all four lookups succeed.
                        return new SecondaryQuadTextBinding((RelativeLayout) rootView, firstText, secondText, thirdText, fourthText);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public RelativeLayout getRootView() {
        return this.rootLayout;
    }
}
