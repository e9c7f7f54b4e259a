/*
 * Binds a layout made of five included sections. bind finds each section's container by ID, in
 * order from top to bottom, and hands it at once to that section's own binding class. The five
 * nested bindings are then kept next to the LinearLayout root. The lookups stop at the first
 * missing container, which is reported by its resource name in a NullPointerException. This class
 * has no one-argument inflate, so callers always pass a parent argument, and it may be null only
 * when attachToParent is false.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanretix.android.mamoru.R;

import androidx.viewbinding.ViewBindings;

public final class CompositeCardBinding {
    private final LinearLayout rootView;

    /**
     * The include fields map to containers as follows: headerInclude to ll_top_contents,
     * detailInclude to ll_mid_contents, sideInclude to ll_mid_contents2, footerInclude to
     * ll_bottom_contents and statusInclude to ll_bottom_contents2. The field names do not follow
     * the IDs, so check this mapping before renaming anything.
     */
    public final ImageTextsBinding headerInclude;

    public final FourTextBinding detailInclude;

    public final StatusQuadTextBinding sideInclude;

    public final TertiaryQuadTextBinding footerInclude;

    public final SecondaryQuadTextBinding statusInclude;

    private CompositeCardBinding(@NonNull LinearLayout rootView,
          @NonNull ImageTextsBinding headerInclude, @NonNull FourTextBinding detailInclude,
          @NonNull StatusQuadTextBinding sideInclude,
          @NonNull TertiaryQuadTextBinding footerInclude,
          @NonNull SecondaryQuadTextBinding statusInclude) {
        this.rootView = rootView;
        this.headerInclude = headerInclude;
        this.detailInclude = detailInclude;
        this.sideInclude = sideInclude;
        this.footerInclude = footerInclude;
        this.statusInclude = statusInclude;
    }

    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static CompositeCardBinding inflate(@NonNull LayoutInflater inflater,
           @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the parent only sizes the root's layout params. addView below
        // does the attaching, and it needs a non-null parent whenever attachToParent is true.
        View root = inflater.inflate(R.layout.composite_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CompositeCardBinding bind(@NonNull View rootView) {
        int id;
        // id always holds the ID that is about to be looked up, so breaking out of this block
        // reports exactly the first container that was not found.
        missingId: {
            id = R.id.ll_top_contents;
            View llTopContents = ViewBindings.findChildViewById(rootView, R.id.ll_top_contents);
            if (llTopContents == null) {
                break missingId;
            }
            // The nested bind runs as soon as its container is found, before the next container is
            // checked. An exception from inside this section therefore surfaces ahead of a later
            // missing container, and it passes through uncaught.
            ImageTextsBinding binding_llTopContents = ImageTextsBinding.bind(llTopContents);

            id = R.id.ll_mid_contents;
            View llMidContents = ViewBindings.findChildViewById(rootView, R.id.ll_mid_contents);
            if (llMidContents == null) {
                break missingId;
            }
            FourTextBinding binding_llMidContents = FourTextBinding.bind(llMidContents);

            id = R.id.ll_mid_contents2;
            View llMidContents2 = ViewBindings.findChildViewById(rootView, R.id.ll_mid_contents2);
            if (llMidContents2 == null) {
                break missingId;
            }
            StatusQuadTextBinding binding_llMidContents2 = StatusQuadTextBinding.bind(llMidContents2);

            id = R.id.ll_bottom_contents;
            View llBottomContents = ViewBindings.findChildViewById(rootView, R.id.ll_bottom_contents);
            if (llBottomContents == null) {
                break missingId;
            }
            TertiaryQuadTextBinding binding_llBottomContents = TertiaryQuadTextBinding.bind(llBottomContents);

            id = R.id.ll_bottom_contents2;
            View llBottomContents2 = ViewBindings.findChildViewById(rootView, R.id.ll_bottom_contents2);
            if (llBottomContents2 == null) {
                break missingId;
            }
            SecondaryQuadTextBinding binding_llBottomContents2 = SecondaryQuadTextBinding.bind(llBottomContents2);

            // The root is cast only here, at the end. A layout whose root is not a LinearLayout
            // fails with ClassCastException, even after all five sections have been bound.
            return new CompositeCardBinding((LinearLayout) rootView, binding_llTopContents,
                    binding_llMidContents, binding_llMidContents2, binding_llBottomContents,
                    binding_llBottomContents2);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
