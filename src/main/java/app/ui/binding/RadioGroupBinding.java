/*
 * Binds a layout made of an option check box, an option layout, an included sub-layout and a radio
 * group. bind finds each child in order and delegates the included view to SwitchEditBinding.bind,
 * so that view's own children are resolved too. It throws an exception naming the first child not
 * found.
 */
package app.ui.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBindings;

import com.lanretix.android.mamoru.R;

public final class RadioGroupBinding {
    private final LinearLayout rootLayout;
    public final CheckBox checkBox;
    public final RelativeLayout optionLayout;
    /**
     * A nested binding rather than a raw view, built from the included child during bind.
     */
    public final SwitchEditBinding includedOptions;
    public final RadioGroup radioGroup;

    private RadioGroupBinding(LinearLayout rootLayout, CheckBox checkBox, RelativeLayout optionLayout, SwitchEditBinding includedOptions, RadioGroup radioGroup) {
        this.rootLayout = rootLayout;
        this.checkBox = checkBox;
        this.optionLayout = optionLayout;
        this.includedOptions = includedOptions;
        this.radioGroup = radioGroup;
    }

    public static RadioGroupBinding bind(View rootView) {
        int id = R.id.optionCheckBox;
        CheckBox checkBox = (CheckBox) ViewBindings.findChildViewById(rootView, R.id.optionCheckBox);
        if (checkBox != null) {
            id = R.id.optionLayout;
            RelativeLayout optionLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.optionLayout);
            if (optionLayout != null) {
                id = R.id.includedOptions;
                // The included view is fetched as a plain View, so only its presence is checked
                // here, not its type.
                View includedOptions = ViewBindings.findChildViewById(rootView, R.id.includedOptions);
                if (includedOptions != null) {
                    // Bind the included layout with its own binding
                    SwitchEditBinding bind = SwitchEditBinding.bind(includedOptions);
                    // If SwitchEditBinding.bind throws, the exception leaves this method directly,
                    // so the radio group is never checked and id is not used.
                    id = R.id.radioGroup;
                    RadioGroup radioGroup = (RadioGroup) ViewBindings.findChildViewById(rootView, R.id.radioGroup);
                    if (radioGroup != null) {
                        return new RadioGroupBinding((LinearLayout) rootView, checkBox, optionLayout, bind, radioGroup);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public LinearLayout getRootView() {
        return this.rootLayout;
    }
}
