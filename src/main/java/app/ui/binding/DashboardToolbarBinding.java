/*
 * Gives typed access to the children of a toolbar view: five item layouts, two icons, three
 * labels, and a footer layout with its label. bind checks twelve required children one after
 * another, nesting each check inside the last, and builds the binding only when all twelve are
 * present. If any child is absent, it throws a NullPointerException whose message carries that
 * child's full resource name, because id is reassigned before every lookup. The root itself is
 * never looked up; it is cast to the custom toolbar type when the binding is built.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBindings;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.views.CVPBFontTextView;
import com.lanretix.android.mamoru.views.DataDefenderToolbar;

public final class DashboardToolbarBinding {
    /**
     * Private, so callers reach the toolbar only through getRootView; it is the same view given to
     * bind.
     */
    private final DataDefenderToolbar rootToolbar;
    public final RelativeLayout firstItemLayout;
    public final RelativeLayout secondItemLayout;
    public final RelativeLayout thirdItemLayout;
    public final RelativeLayout fourthItemLayout;
    public final RelativeLayout fifthItemLayout;
    /**
     * There are only two icons against five item layouts and three labels, so the fields do not
     * pair one to one with items.
     */
    public final ImageView firstIcon;
    public final ImageView secondIcon;
    public final CVPBFontTextView firstLabel;
    public final CVPBFontTextView secondLabel;
    public final CVPBFontTextView thirdLabel;
    public final RelativeLayout footerLayout;
    public final CVPBFontTextView footerLabel;

    private DashboardToolbarBinding(DataDefenderToolbar rootToolbar, RelativeLayout firstItemLayout, RelativeLayout secondItemLayout, RelativeLayout thirdItemLayout, RelativeLayout fourthItemLayout, RelativeLayout fifthItemLayout, ImageView firstIcon, ImageView secondIcon, CVPBFontTextView firstLabel, CVPBFontTextView secondLabel, CVPBFontTextView thirdLabel, RelativeLayout footerLayout, CVPBFontTextView footerLabel) {
        this.rootToolbar = rootToolbar;
        this.firstItemLayout = firstItemLayout;
        this.secondItemLayout = secondItemLayout;
        this.thirdItemLayout = thirdItemLayout;
        this.fourthItemLayout = fourthItemLayout;
        this.fifthItemLayout = fifthItemLayout;
        this.firstIcon = firstIcon;
        this.secondIcon = secondIcon;
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
        this.thirdLabel = thirdLabel;
        this.footerLayout = footerLayout;
        this.footerLabel = footerLabel;
    }

    public static DashboardToolbarBinding bind(View rootView) {
        // Lookups run in the constructor's field order, and that order decides which view is
        // reported when several are absent; for example, with both the second icon and the footer
        // label gone, the message names R.id.secondItemIcon.
        int id = R.id.firstItemLayout;
        RelativeLayout firstItemLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.firstItemLayout);
        if (firstItemLayout != null) {
            id = R.id.secondItemLayout;
            RelativeLayout secondItemLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.secondItemLayout);
            if (secondItemLayout != null) {
                id = R.id.thirdItemLayout;
                RelativeLayout thirdItemLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.thirdItemLayout);
                if (thirdItemLayout != null) {
                    id = R.id.fourthItemLayout;
                    RelativeLayout fourthItemLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.fourthItemLayout);
                    if (fourthItemLayout != null) {
                        id = R.id.fifthItemLayout;
                        RelativeLayout fifthItemLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.fifthItemLayout);
                        if (fifthItemLayout != null) {
                            // The ids here are firstItemIcon and secondItemIcon while the fields
                            // are firstIcon and secondIcon; searches of the layout must use the
                            // resource names as written.
                            id = R.id.firstItemIcon;
                            ImageView firstItemIcon = (ImageView) ViewBindings.findChildViewById(rootView, R.id.firstItemIcon);
                            if (firstItemIcon != null) {
                                id = R.id.secondItemIcon;
                                ImageView secondItemIcon = (ImageView) ViewBindings.findChildViewById(rootView, R.id.secondItemIcon);
                                if (secondItemIcon != null) {
                                    id = R.id.firstItemLabel;
                                    CVPBFontTextView firstItemLabel = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, R.id.firstItemLabel);
                                    if (firstItemLabel != null) {
                                        id = R.id.secondItemLabel;
                                        CVPBFontTextView secondItemLabel = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, R.id.secondItemLabel);
                                        if (secondItemLabel != null) {
                                            id = R.id.thirdItemLabel;
                                            CVPBFontTextView thirdItemLabel = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, R.id.thirdItemLabel);
                                            if (thirdItemLabel != null) {
                                                // The footer layout is looked up under
                                                // R.id.toolbarFooterLayout, not under an id matching
                                                // the field name.
                                                id = R.id.toolbarFooterLayout;
                                                RelativeLayout footerLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.toolbarFooterLayout);
                                                if (footerLayout != null) {
                                                    id = R.id.footerLabel;
                                                    CVPBFontTextView footerLabel = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, R.id.footerLabel);
                                                    if (footerLabel != null) {
                                                        // Argument order must match the constructor's
                                                        // parameter list exactly, since several neighbours
                                                        // share a type and a swap would compile yet wire the
                                                        // wrong view.
                                                        return new DashboardToolbarBinding((DataDefenderToolbar) rootView, firstItemLayout, secondItemLayout, thirdItemLayout, fourthItemLayout, fifthItemLayout, firstItemIcon, secondItemIcon, firstItemLabel, secondItemLabel, thirdItemLabel, footerLayout, footerLabel);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached from any failed lookup, so the constructor is never called with a null child.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    /**
     * Returns the toolbar cast in bind.
     */
    public DataDefenderToolbar getRootView() {
        return this.rootToolbar;
    }
}
