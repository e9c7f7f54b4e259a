/*
 * Binds a LinearLayout whose only required child is a custom text view with id R.id.text; inflate
 * builds R.layout.single_text and passes it to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.views.CVPBFontTextView;

public final class SingleTextBinding {
    private final LinearLayout rootLayout;
    public final CVPBFontTextView textView;

    private SingleTextBinding(LinearLayout rootLayout, CVPBFontTextView textView) {
        this.rootLayout = rootLayout;
        this.textView = textView;
    }

    public static SingleTextBinding bind(View rootView) {
        // With a single lookup, no id variable is needed; the throw below names R.id.text
        // directly.
        CVPBFontTextView textView = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, R.id.text);
        if (textView != null) {
            return new SingleTextBinding((LinearLayout) rootView, textView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.text)));
    }

    public static SingleTextBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // The parent is used only for layout parameters; attachment happens below and needs a
        // non-null root when attachToRoot is true.
        View rootView = inflater.inflate(R.layout.single_text, root, false);
        if (attachToRoot) {
            root.addView(rootView);
        }
        return bind(rootView);
    }

    public LinearLayout getRootView() {
        return this.rootLayout;
    }
}
