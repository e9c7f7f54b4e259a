/*
 * Gives typed fields for the views of the grid_item layout, so callers need no id lookups of their
 * own. Both inflate overloads build R.layout.grid_item and pass the new view to bind. bind
 * searches it for 24 child ids in a fixed order and wraps the view found under R.id.widget in a
 * DashboardToolbarBinding. Only when every lookup succeeds does it pass them, with the root, to
 * the private constructor. The first missing id stops the search and is named in a
 * NullPointerException, and each field is set once and never reassigned.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.views.CVPBFontTextView;

import androidx.viewbinding.ViewBindings;

/**
 * Instances come only from bind, since the constructor is private, so every looked-up view an
 * instance holds was tested non-null before construction.
 */
public final class GridItemBinding {
    /**
     * The view bind received, cast to RelativeLayout and exposed only through getRoot; that cast
     * runs after all child lookups succeed, so a root of another type throws ClassCastException
     * only then.
     */
    private final RelativeLayout root;

    /**
     * The ten icons come from R.id.icon1 through R.id.icon10, searched in ascending order, which
     * is also the order in which a missing one is detected.
     */
    public final ImageView icon1;

    public final ImageView icon2;

    public final ImageView icon3;

    public final ImageView icon4;

    public final ImageView icon5;

    public final ImageView icon6;

    public final ImageView icon7;

    public final ImageView icon8;

    public final ImageView icon9;

    public final ImageView icon10;

    /**
     * Five RelativeLayout containers from R.id.item_layout1 to R.id.item_layout5, searched after
     * all ten icons.
     */
    public final RelativeLayout itemLayout1;

    public final RelativeLayout itemLayout2;

    public final RelativeLayout itemLayout3;

    public final RelativeLayout itemLayout4;

    public final RelativeLayout itemLayout5;

    /**
     * Five labels of the custom CVPBFontTextView class; a view with a matching id but another
     * class makes the cast in bind throw ClassCastException instead of the missing-view error.
     */
    public final CVPBFontTextView label1;

    public final CVPBFontTextView label2;

    public final CVPBFontTextView label3;

    public final CVPBFontTextView label4;

    public final CVPBFontTextView label5;

    /**
     * A nested binding rather than a view, built by DashboardToolbarBinding.bind from the view
     * whose id is R.id.widget; the field name and the layout id differ, so look for widget in the
     * layout when changing it.
     */
    public final DashboardToolbarBinding view00;

    /**
     * view10, view20 and view30 stay plain View references with no cast, so any view class under
     * those ids is accepted.
     */
    public final View view10;

    public final View view20;

    public final View view30;

    /**
     * Stores each of the 25 values as given, with no checks, relying on the null tests bind made
     * before calling.
     */
    private GridItemBinding(RelativeLayout root, ImageView icon1, ImageView icon2, ImageView icon3,
            ImageView icon4, ImageView icon5, ImageView icon6, ImageView icon7, ImageView icon8,
            ImageView icon9, ImageView icon10, RelativeLayout itemLayout1, RelativeLayout itemLayout2,
            RelativeLayout itemLayout3, RelativeLayout itemLayout4, RelativeLayout itemLayout5,
            CVPBFontTextView label1, CVPBFontTextView label2, CVPBFontTextView label3,
            CVPBFontTextView label4, CVPBFontTextView label5, DashboardToolbarBinding view00,
            View view10, View view20, View view30) {
        this.root = root;
        this.icon1 = icon1;
        this.icon2 = icon2;
        this.icon3 = icon3;
        this.icon4 = icon4;
        this.icon5 = icon5;
        this.icon6 = icon6;
        this.icon7 = icon7;
        this.icon8 = icon8;
        this.icon9 = icon9;
        this.icon10 = icon10;
        this.itemLayout1 = itemLayout1;
        this.itemLayout2 = itemLayout2;
        this.itemLayout3 = itemLayout3;
        this.itemLayout4 = itemLayout4;
        this.itemLayout5 = itemLayout5;
        this.label1 = label1;
        this.label2 = label2;
        this.label3 = label3;
        this.label4 = label4;
        this.label5 = label5;
        this.view00 = view00;
        this.view10 = view10;
        this.view20 = view20;
        this.view30 = view30;
    }

    /**
     * Each lookup runs only if the one before found its view, so the search stops at the first
     * gap. Success returns from the innermost block, and the throw after the chain is reached only
     * on failure.
     */
    public static GridItemBinding bind(View rootView) {
        // id of the view being looked up, reported if it is missing
        int i = R.id.icon1;
        // ViewBindings.findChildViewById searches the children of rootView for the id and yields
        // null when none matches; the cast then narrows the result to the expected class.
        ImageView icon1 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.icon1);
        if (icon1 != null) {
            i = R.id.icon2;
            ImageView icon2 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.icon2);
            if (icon2 != null) {
                i = R.id.icon3;
                ImageView icon3 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.icon3);
                if (icon3 != null) {
                    i = R.id.icon4;
                    ImageView icon4 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.icon4);
                    if (icon4 != null) {
                        i = R.id.icon5;
                        ImageView icon5 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.icon5);
                        if (icon5 != null) {
                            i = R.id.icon6;
                            ImageView icon6 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.icon6);
                            if (icon6 != null) {
                                i = R.id.icon7;
                                ImageView icon7 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.icon7);
                                if (icon7 != null) {
                                    i = R.id.icon8;
                                    ImageView icon8 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.icon8);
                                    if (icon8 != null) {
                                        i = R.id.icon9;
                                        ImageView icon9 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.icon9);
                                        if (icon9 != null) {
                                            i = R.id.icon10;
                                            ImageView icon10 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.icon10);
                                            if (icon10 != null) {
                                                // Example: if all ten icons are present but
                                                // item_layout1 is absent, i holds R.id.item_layout1
                                                // when this test fails, control drops to the throw,
                                                // and no later id is searched.
                                                i = R.id.item_layout1;
                                                RelativeLayout itemLayout1 = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.item_layout1);
                                                if (itemLayout1 != null) {
                                                    i = R.id.item_layout2;
                                                    RelativeLayout itemLayout2 = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.item_layout2);
                                                    if (itemLayout2 != null) {
                                                        i = R.id.item_layout3;
                                                        RelativeLayout itemLayout3 = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.item_layout3);
                                                        if (itemLayout3 != null) {
                                                            i = R.id.item_layout4;
                                                            RelativeLayout itemLayout4 = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.item_layout4);
                                                            if (itemLayout4 != null) {
                                                                i = R.id.item_layout5;
                                                                RelativeLayout itemLayout5 = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.item_layout5);
                                                                if (itemLayout5 != null) {
                                                                    i = R.id.label1;
                                                                    CVPBFontTextView label1 = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, R.id.label1);
                                                                    if (label1 != null) {
                                                                        i = R.id.label2;
                                                                        CVPBFontTextView label2 = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, R.id.label2);
                                                                        if (label2 != null) {
                                                                            i = R.id.label3;
                                                                            CVPBFontTextView label3 = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, R.id.label3);
                                                                            if (label3 != null) {
                                                                                i = R.id.label4;
                                                                                CVPBFontTextView label4 = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, R.id.label4);
                                                                                if (label4 != null) {
                                                                                    i = R.id.label5;
                                                                                    CVPBFontTextView label5 = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, R.id.label5);
                                                                                    if (label5 != null) {
                                                                                        i = R.id.widget;
                                                                                        View view00 = ViewBindings.findChildViewById(rootView, R.id.widget);
                                                                                        if (view00 != null) {
                                                                                            // The nested binding is created as soon as its view
                                                                                            // is found and before view10 is searched, so if
                                                                                            // DashboardToolbarBinding.bind throws, that
                                                                                            // exception ends this method instead of a report for
                                                                                            // a later id.
                                                                                            DashboardToolbarBinding binding00 = DashboardToolbarBinding.bind(view00);
                                                                                            i = R.id.view10;
                                                                                            View view10 = ViewBindings.findChildViewById(rootView, R.id.view10);
                                                                                            if (view10 != null) {
                                                                                                i = R.id.view20;
                                                                                                View view20 = ViewBindings.findChildViewById(rootView, R.id.view20);
                                                                                                if (view20 != null) {
                                                                                                    i = R.id.view30;
                                                                                                    View view30 = ViewBindings.findChildViewById(rootView, R.id.view30);
                                                                                                    if (view30 != null) {
                                                                                                        // The root cast runs here, last; the arguments
                                                                                                        // follow the constructor order exactly, and the
                                                                                                        // nested toolbar binding, not the raw widget view,
                                                                                                        // goes into view00.
                                                                                                        return new GridItemBinding((RelativeLayout) rootView, icon1, icon2, icon3, icon4, icon5, icon6, icon7, icon8, icon9, icon10, itemLayout1, itemLayout2, itemLayout3, itemLayout4, itemLayout5, label1, label2, label3, label4, label5, binding00, view10, view20, view30);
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
        // Reached only when a lookup returned null; i then holds that first missing id, and
        // getResourceName turns it into a readable name for the message, though nothing was
        // actually dereferenced.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(i));
    }

    public static GridItemBinding inflate(LayoutInflater inflater) {
        // Passes no parent and no attaching, so the root's layout attributes get no parent to
        // resolve against during inflation.
        return inflate(inflater, null, false);
    }

    public static GridItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Gives parent for layout params but always passes false for attaching, so inflate returns
        // the layout root itself, which is the view bind needs.
        View view = inflater.inflate(R.layout.grid_item, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true throws NullPointerException here; the view is
            // added before bind runs, so a missing-id error still leaves it inside parent.
            parent.addView(view);
        }
        // bind checks the fresh view, so any required id absent from R.layout.grid_item throws
        // from this call.
        return bind(view);
    }

    public RelativeLayout getRoot() {
        // The same object bind received, typed as RelativeLayout.
        return root;
    }
}
