/*
 * Binds a radio option row holding a radio button, a label and a value text. The root is a
 * LinearLayout stored twice, as root and as content layout, so those two fields always reference
 * the same object. inflate builds R.layout.radio_option and binds it. bind throws a
 * NullPointerException naming the first required child that is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.views.CVPBFontTextView;

public final class RadioOptionBinding {
    private final LinearLayout rootLayout;
    public final AppCompatRadioButton radioButton;
    public final LinearLayout contentLayout;
    public final CVPBFontTextView labelText;
    public final CVPBFontTextView valueText;

    private RadioOptionBinding(LinearLayout rootLayout, AppCompatRadioButton radioButton, LinearLayout contentLayout, CVPBFontTextView labelText, CVPBFontTextView valueText) {
        this.rootLayout = rootLayout;
        this.radioButton = radioButton;
        this.contentLayout = contentLayout;
        this.labelText = labelText;
        this.valueText = valueText;
    }

    public static RadioOptionBinding bind(View rootView) {
        // id starts at the radio button and advances before each later lookup, giving the throw
        // the id of the failing child.
        int id = R.id.radioButton;
        AppCompatRadioButton radioButton = (AppCompatRadioButton) ViewBindings.findChildViewById(rootView, R.id.radioButton);
        if (radioButton != null) {
            // The root layout also serves as the content layout
            LinearLayout contentLayout = (LinearLayout) rootView;
            id = R.id.labelText;
            CVPBFontTextView labelText = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, R.id.labelText);
            if (labelText != null) {
                id = R.id.valueText;
                CVPBFontTextView valueText = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, R.id.valueText);
                if (valueText != null) {
                    return new RadioOptionBinding(contentLayout, radioButton, contentLayout, labelText, valueText);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static RadioOptionBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Unlike CheckableItemBinding, there is no one-argument inflate; callers must pass root
        // and attachToRoot, and root must be non-null when attachToRoot is true.
        View rootView = inflater.inflate(R.layout.radio_option, root, false);
        if (attachToRoot) {
            root.addView(rootView);
        }
        return bind(rootView);
    }

    public LinearLayout getRootView() {
        return this.rootLayout;
    }
}
