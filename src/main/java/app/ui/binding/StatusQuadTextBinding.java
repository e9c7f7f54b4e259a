/*
 * Binds a RelativeLayout with four custom text views, looked up under firstLabel through
 * fourthLabel and stored in fields named firstText through fourthText. bind checks the four in
 * order and throws a NullPointerException naming the first missing id. Otherwise it wraps them
 * together with the root cast to RelativeLayout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBindings;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.views.CVPBFontTextView;

public final class StatusQuadTextBinding {
    /**
     * Private; callers obtain it through getRootView.
     */
    private final RelativeLayout rootLayout;
    public final CVPBFontTextView firstText;
    public final CVPBFontTextView secondText;
    public final CVPBFontTextView thirdText;
    public final CVPBFontTextView fourthText;

    private StatusQuadTextBinding(RelativeLayout rootLayout, CVPBFontTextView firstText, CVPBFontTextView secondText, CVPBFontTextView thirdText, CVPBFontTextView fourthText) {
        this.rootLayout = rootLayout;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.fourthText = fourthText;
    }

    public static StatusQuadTextBinding bind(View rootView) {
        // For example, if only the third label is absent, id is R.id.thirdLabel when that lookup
        // returns null, and the message uses that name.
        int id = R.id.firstLabel;
        CVPBFontTextView firstLabel = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, R.id.firstLabel);
        if (firstLabel != null) {
            id = R.id.secondLabel;
            CVPBFontTextView secondLabel = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, R.id.secondLabel);
            if (secondLabel != null) {
                id = R.id.thirdLabel;
                CVPBFontTextView thirdLabel = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, R.id.thirdLabel);
                if (thirdLabel != null) {
                    id = R.id.fourthLabel;
                    CVPBFontTextView fourthLabel = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, R.id.fourthLabel);
                    if (fourthLabel != null) {
                        // Locals map by position, so firstLabel goes to firstText and so on; the
                        // constructor order fixes which field holds which label.
                        return new StatusQuadTextBinding((RelativeLayout) rootView, firstLabel, secondLabel, thirdLabel, fourthLabel);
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
