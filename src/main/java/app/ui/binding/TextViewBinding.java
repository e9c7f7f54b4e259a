/*
 * Binds a layout whose root is itself a TextView, so the root and textView fields hold the same
 * object; inflate builds R.layout.text_view and hands the result to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanretix.android.mamoru.R;

public final class TextViewBinding {
    private final TextView rootView;
    public final TextView textView;

    private TextViewBinding(TextView rootView, TextView textView) {
        this.rootView = rootView;
        this.textView = textView;
    }

    public static TextViewBinding bind(View rootView) {
        // No child lookup is done; the only check is for a null root, which throws a
        // NullPointerException with the message rootView.
        if (rootView != null) {
            // The root view is the text view itself
            TextView textView = (TextView) rootView;
            return new TextViewBinding(textView, textView);
        }
        throw new NullPointerException("rootView");
    }

    public static TextViewBinding inflate(LayoutInflater inflater) {
        // Passes a null parent and false, so the view gets no parent layout parameters and is not
        // attached.
        return inflate(inflater, null, false);
    }

    public static TextViewBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        View rootView = inflater.inflate(R.layout.text_view, root, false);
        if (attachToRoot) {
            root.addView(rootView);
        }
        return bind(rootView);
    }

    public TextView getRootView() {
        return this.rootView;
    }
}
