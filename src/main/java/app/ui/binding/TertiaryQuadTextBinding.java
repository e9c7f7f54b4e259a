/*
 * Binds a RelativeLayout with four custom text views whose ids carry a tertiary prefix, kept in
 * fields firstText through fourthText. bind looks them up in order, nesting each check inside the
 * previous one. It either returns the binding or throws a NullPointerException naming the first id
 * that found no view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBindings;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.views.CVPBFontTextView;

public final class TertiaryQuadTextBinding {
    private final RelativeLayout rootLayout;
    public final CVPBFontTextView firstText;
    public final CVPBFontTextView secondText;
    public final CVPBFontTextView thirdText;
    public final CVPBFontTextView fourthText;

    private TertiaryQuadTextBinding(RelativeLayout rootLayout, CVPBFontTextView firstText, CVPBFontTextView secondText, CVPBFontTextView thirdText, CVPBFontTextView fourthText) {
        this.rootLayout = rootLayout;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.fourthText = fourthText;
    }

    public static TertiaryQuadTextBinding bind(View rootView) {
        // Only the tertiary ids are searched, so a root whose children lack them fails on the
        // first lookup with R.id.tertiaryFirstLabel in the message.
        int id = R.id.tertiaryFirstLabel;
        CVPBFontTextView firstLabel = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, R.id.tertiaryFirstLabel);
        if (firstLabel != null) {
            id = R.id.tertiarySecondLabel;
            CVPBFontTextView secondLabel = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, R.id.tertiarySecondLabel);
            if (secondLabel != null) {
                id = R.id.tertiaryThirdLabel;
                CVPBFontTextView thirdLabel = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, R.id.tertiaryThirdLabel);
                if (thirdLabel != null) {
                    id = R.id.tertiaryFourthLabel;
                    CVPBFontTextView fourthLabel = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, R.id.tertiaryFourthLabel);
                    if (fourthLabel != null) {
                        // The cast requires the root to be a RelativeLayout; the four found views
                        // are passed in lookup order.
                        return new TertiaryQuadTextBinding((RelativeLayout) rootView, firstLabel, secondLabel, thirdLabel, fourthLabel);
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
