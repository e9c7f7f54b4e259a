/*
 * Binds the settings layout, whose root bind treats as a LinearLayout holding image buttons, a
 * title, a check box, two buttons, section containers, a scroll view, label and value texts, a
 * nested toolbar binding and a footer. inflate builds R.layout.settings and hands the view to
 * bind, which searches 44 child ids one after another, casting each to its expected class. bind
 * stops with a NullPointerException naming the first id not found. Partway through, bind casts the
 * root itself to LinearLayout and uses that one object for both root and sectionTenLayout. Only a
 * complete set reaches the private constructor, and no field changes afterwards.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.views.CVPBFontTextView;
import com.lanretix.android.mamoru.views.MaxWidthLayout;

import androidx.viewbinding.ViewBindings;

/**
 * Instances exist only through bind, which tests every looked-up field for null before calling the
 * private constructor; there are no setters or other mutable state.
 */
public final class SettingsBinding {
    /**
     * Holds the same reference as sectionTenLayout, because bind passes one cast of rootView into
     * both constructor slots, so comparing the two with == yields true.
     */
    private final LinearLayout root;

    /**
     * The eight ImageButtons are searched first, back_button through close_button, so a layout
     * missing several of them reports the earliest one in that order.
     */
    public final ImageButton backButton;

    public final ImageButton homeButton;

    public final ImageButton searchButton;

    public final ImageButton menuButton;

    public final ImageButton refreshButton;

    public final ImageButton settingsButton;

    public final ImageButton helpButton;

    public final ImageButton closeButton;

    /**
     * Uses the custom CVPBFontTextView class; a plain TextView under R.id.title_text would make
     * the cast in bind throw ClassCastException.
     */
    public final CVPBFontTextView titleText;

    /**
     * Looked up right after the title; bind checks only that the view exists, not whether it is
     * checked.
     */
    public final CheckBox enableCheckBox;

    /**
     * contentLayout and footerLayout both use the custom MaxWidthLayout class, and each is cast
     * from whatever view carries its id.
     */
    public final MaxWidthLayout contentLayout;

    /**
     * okButton and cancelButton are plain Buttons, unlike the ImageButtons above, and are searched
     * right after contentLayout.
     */
    public final Button okButton;

    public final Button cancelButton;

    /**
     * The section containers mix classes: two, five and seven are RelativeLayouts and the rest are
     * LinearLayouts, and each cast in bind must match the class the layout uses for that id.
     */
    public final LinearLayout sectionOneLayout;

    public final RelativeLayout sectionTwoLayout;

    public final LinearLayout sectionThreeLayout;

    public final LinearLayout sectionFourLayout;

    public final RelativeLayout sectionFiveLayout;

    public final LinearLayout sectionSixLayout;

    public final RelativeLayout sectionSevenLayout;

    public final LinearLayout sectionEightLayout;

    public final LinearLayout sectionNineLayout;

    /**
     * Not filled by a child lookup: bind takes it from rootView itself, so it is the same object
     * as root and no id is searched for it.
     */
    public final LinearLayout sectionTenLayout;

    /**
     * Searched right after the root cast, so a root that is not a LinearLayout fails before this
     * id is checked.
     */
    public final ScrollView scrollView;

    /**
     * labelOne through labelEleven are plain TextViews, searched in numeric order after the scroll
     * view.
     */
    public final TextView labelOne;

    public final TextView labelTwo;

    public final TextView labelThree;

    public final TextView labelFour;

    public final TextView labelFive;

    public final TextView labelSix;

    public final TextView labelSeven;

    public final TextView labelEight;

    public final TextView labelNine;

    public final TextView labelTen;

    public final TextView labelEleven;

    /**
     * From here the lookup order alternates: value_one, value_two, label_twelve, value_three,
     * label_thirteen, value_four, label_fourteen, value_five; the values are CVPBFontTextView and
     * the labels TextView, so a swapped cast throws ClassCastException.
     */
    public final CVPBFontTextView valueOne;

    public final CVPBFontTextView valueTwo;

    public final TextView labelTwelve;

    public final CVPBFontTextView valueThree;

    public final TextView labelThirteen;

    public final CVPBFontTextView valueFour;

    public final TextView labelFourteen;

    public final CVPBFontTextView valueFive;

    /**
     * Nested binding built by DashboardToolbarBinding.bind from the R.id.widget view, which is
     * searched after value_five and before footer_layout.
     */
    public final DashboardToolbarBinding widget;

    /**
     * The last id searched, so its absence is reported only when every earlier lookup and the
     * nested toolbar bind have succeeded.
     */
    public final MaxWidthLayout footerLayout;

    /**
     * Parameter order follows the field declaration order. The call in bind passes
     * sectionTenLayout twice, first as root and again in its own slot. Many neighbouring
     * parameters share a type, so a swap compiles without error; check the order against that call
     * when editing.
     */
    private SettingsBinding(LinearLayout root, ImageButton backButton, ImageButton homeButton,
            ImageButton searchButton, ImageButton menuButton, ImageButton refreshButton,
            ImageButton settingsButton, ImageButton helpButton, ImageButton closeButton,
            CVPBFontTextView titleText, CheckBox enableCheckBox, MaxWidthLayout contentLayout,
            Button okButton, Button cancelButton, LinearLayout sectionOneLayout,
            RelativeLayout sectionTwoLayout, LinearLayout sectionThreeLayout,
            LinearLayout sectionFourLayout, RelativeLayout sectionFiveLayout,
            LinearLayout sectionSixLayout, RelativeLayout sectionSevenLayout,
            LinearLayout sectionEightLayout, LinearLayout sectionNineLayout,
            LinearLayout sectionTenLayout, ScrollView scrollView, TextView labelOne,
            TextView labelTwo, TextView labelThree, TextView labelFour, TextView labelFive,
            TextView labelSix, TextView labelSeven, TextView labelEight, TextView labelNine,
            TextView labelTen, TextView labelEleven, CVPBFontTextView valueOne,
            CVPBFontTextView valueTwo, TextView labelTwelve, CVPBFontTextView valueThree,
            TextView labelThirteen, CVPBFontTextView valueFour, TextView labelFourteen,
            CVPBFontTextView valueFive, DashboardToolbarBinding widget, MaxWidthLayout footerLayout) {
        // Plain assignments with no checks; bind has already ruled out null for each looked-up
        // view.
        this.root = root;
        this.backButton = backButton;
        this.homeButton = homeButton;
        this.searchButton = searchButton;
        this.menuButton = menuButton;
        this.refreshButton = refreshButton;
        this.settingsButton = settingsButton;
        this.helpButton = helpButton;
        this.closeButton = closeButton;
        this.titleText = titleText;
        this.enableCheckBox = enableCheckBox;
        this.contentLayout = contentLayout;
        this.okButton = okButton;
        this.cancelButton = cancelButton;
        this.sectionOneLayout = sectionOneLayout;
        this.sectionTwoLayout = sectionTwoLayout;
        this.sectionThreeLayout = sectionThreeLayout;
        this.sectionFourLayout = sectionFourLayout;
        this.sectionFiveLayout = sectionFiveLayout;
        this.sectionSixLayout = sectionSixLayout;
        this.sectionSevenLayout = sectionSevenLayout;
        this.sectionEightLayout = sectionEightLayout;
        this.sectionNineLayout = sectionNineLayout;
        // Receives the same object as root above.
        this.sectionTenLayout = sectionTenLayout;
        this.scrollView = scrollView;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.labelFour = labelFour;
        this.labelFive = labelFive;
        this.labelSix = labelSix;
        this.labelSeven = labelSeven;
        this.labelEight = labelEight;
        this.labelNine = labelNine;
        this.labelTen = labelTen;
        this.labelEleven = labelEleven;
        this.valueOne = valueOne;
        this.valueTwo = valueTwo;
        this.labelTwelve = labelTwelve;
        this.valueThree = valueThree;
        this.labelThirteen = labelThirteen;
        this.valueFour = valueFour;
        this.labelFourteen = labelFourteen;
        this.valueFive = valueFive;
        // Stores the nested binding, not the widget view it was built from.
        this.widget = widget;
        this.footerLayout = footerLayout;
    }

    /**
     * Accepts a view inflated from R.layout.settings or obtained elsewhere. Each of the 44 lookups
     * sits in a null test that guards the next step, so the first gap ends the search and falls
     * through to the throw after the chain. Success returns from the innermost block.
     */
    public static SettingsBinding bind(View rootView) {
        // id of the view being looked up, reported if it is missing
        int i = R.id.back_button;
        // findChildViewById gives null for an absent id; a view found with another class throws
        // ClassCastException at this cast instead of reaching the missing-view report.
        ImageButton backButton = (ImageButton) ViewBindings.findChildViewById(rootView, R.id.back_button);
        if (backButton != null) {
            i = R.id.home_button;
            ImageButton homeButton = (ImageButton) ViewBindings.findChildViewById(rootView, R.id.home_button);
            if (homeButton != null) {
                i = R.id.search_button;
                ImageButton searchButton = (ImageButton) ViewBindings.findChildViewById(rootView, R.id.search_button);
                if (searchButton != null) {
                    i = R.id.menu_button;
                    ImageButton menuButton = (ImageButton) ViewBindings.findChildViewById(rootView, R.id.menu_button);
                    if (menuButton != null) {
                        i = R.id.refresh_button;
                        ImageButton refreshButton = (ImageButton) ViewBindings.findChildViewById(rootView, R.id.refresh_button);
                        if (refreshButton != null) {
                            i = R.id.settings_button;
                            ImageButton settingsButton = (ImageButton) ViewBindings.findChildViewById(rootView, R.id.settings_button);
                            if (settingsButton != null) {
                                i = R.id.help_button;
                                ImageButton helpButton = (ImageButton) ViewBindings.findChildViewById(rootView, R.id.help_button);
                                if (helpButton != null) {
                                    i = R.id.close_button;
                                    ImageButton closeButton = (ImageButton) ViewBindings.findChildViewById(rootView, R.id.close_button);
                                    if (closeButton != null) {
                                        i = R.id.title_text;
                                        // Example: when all eight buttons exist but title_text
                                        // does not, i equals R.id.title_text at the null test
                                        // below, the rest of the chain is skipped, and the message
                                        // names title_text.
                                        CVPBFontTextView titleText = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, R.id.title_text);
                                        if (titleText != null) {
                                            i = R.id.enable_check_box;
                                            CheckBox enableCheckBox = (CheckBox) ViewBindings.findChildViewById(rootView, R.id.enable_check_box);
                                            if (enableCheckBox != null) {
                                                i = R.id.content_layout;
                                                // A view of a class other than MaxWidthLayout under
                                                // content_layout throws ClassCastException here.
                                                MaxWidthLayout contentLayout = (MaxWidthLayout) ViewBindings.findChildViewById(rootView, R.id.content_layout);
                                                if (contentLayout != null) {
                                                    i = R.id.ok_button;
                                                    Button okButton = (Button) ViewBindings.findChildViewById(rootView, R.id.ok_button);
                                                    if (okButton != null) {
                                                        i = R.id.cancel_button;
                                                        // i was moved to cancel_button before this lookup,
                                                        // so a missing Cancel button is named correctly even
                                                        // though OK was found.
                                                        Button cancelButton = (Button) ViewBindings.findChildViewById(rootView, R.id.cancel_button);
                                                        if (cancelButton != null) {
                                                            i = R.id.section_one_layout;
                                                            // The nine section lookups switch cast targets to
                                                            // match the field types, and i is updated before
                                                            // each one so the report names the exact section
                                                            // missing.
                                                            LinearLayout sectionOneLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.section_one_layout);
                                                            if (sectionOneLayout != null) {
                                                                i = R.id.section_two_layout;
                                                                RelativeLayout sectionTwoLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.section_two_layout);
                                                                if (sectionTwoLayout != null) {
                                                                    i = R.id.section_three_layout;
                                                                    LinearLayout sectionThreeLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.section_three_layout);
                                                                    if (sectionThreeLayout != null) {
                                                                        i = R.id.section_four_layout;
                                                                        LinearLayout sectionFourLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.section_four_layout);
                                                                        if (sectionFourLayout != null) {
                                                                            i = R.id.section_five_layout;
                                                                            RelativeLayout sectionFiveLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.section_five_layout);
                                                                            if (sectionFiveLayout != null) {
                                                                                i = R.id.section_six_layout;
                                                                                LinearLayout sectionSixLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.section_six_layout);
                                                                                if (sectionSixLayout != null) {
                                                                                    i = R.id.section_seven_layout;
                                                                                    RelativeLayout sectionSevenLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.section_seven_layout);
                                                                                    if (sectionSevenLayout != null) {
                                                                                        i = R.id.section_eight_layout;
                                                                                        LinearLayout sectionEightLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.section_eight_layout);
                                                                                        if (sectionEightLayout != null) {
                                                                                            i = R.id.section_nine_layout;
                                                                                            LinearLayout sectionNineLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.section_nine_layout);
                                                                                            if (sectionNineLayout != null) {
                                                                                                // Here rootView is cast rather than searched, and i
                                                                                                // still holds R.id.section_nine_layout, which is
                                                                                                // harmless because that lookup already succeeded. A
                                                                                                // root of another type throws ClassCastException at
                                                                                                // once, before scroll_view or any later id is
                                                                                                // checked.
                                                                                                LinearLayout sectionTenLayout = (LinearLayout) rootView;
                                                                                                i = R.id.scroll_view;
                                                                                                // i moves to scroll_view only after the root cast,
                                                                                                // which keeps the reported id in step with the next
                                                                                                // lookup.
                                                                                                ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(rootView, R.id.scroll_view);
                                                                                                if (scrollView != null) {
                                                                                                    i = R.id.label_one;
                                                                                                    // Example: if label_five is missing, i holds
                                                                                                    // R.id.label_five when its test fails, and labels
                                                                                                    // six to eleven and every later id are never
                                                                                                    // searched.
                                                                                                    TextView labelOne = (TextView) ViewBindings.findChildViewById(rootView, R.id.label_one);
                                                                                                    if (labelOne != null) {
                                                                                                        i = R.id.label_two;
                                                                                                        TextView labelTwo = (TextView) ViewBindings.findChildViewById(rootView, R.id.label_two);
                                                                                                        if (labelTwo != null) {
                                                                                                            i = R.id.label_three;
                                                                                                            TextView labelThree = (TextView) ViewBindings.findChildViewById(rootView, R.id.label_three);
                                                                                                            if (labelThree != null) {
                                                                                                                i = R.id.label_four;
                                                                                                                TextView labelFour = (TextView) ViewBindings.findChildViewById(rootView, R.id.label_four);
                                                                                                                if (labelFour != null) {
                                                                                                                    i = R.id.label_five;
                                                                                                                    TextView labelFive = (TextView) ViewBindings.findChildViewById(rootView, R.id.label_five);
                                                                                                                    if (labelFive != null) {
                                                                                                                        i = R.id.label_six;
                                                                                                                        TextView labelSix = (TextView) ViewBindings.findChildViewById(rootView, R.id.label_six);
                                                                                                                        if (labelSix != null) {
                                                                                                                            i = R.id.label_seven;
                                                                                                                            TextView labelSeven = (TextView) ViewBindings.findChildViewById(rootView, R.id.label_seven);
                                                                                                                            if (labelSeven != null) {
                                                                                                                                i = R.id.label_eight;
                                                                                                                                TextView labelEight = (TextView) ViewBindings.findChildViewById(rootView, R.id.label_eight);
                                                                                                                                if (labelEight != null) {
                                                                                                                                    i = R.id.label_nine;
                                                                                                                                    TextView labelNine = (TextView) ViewBindings.findChildViewById(rootView, R.id.label_nine);
                                                                                                                                    if (labelNine != null) {
                                                                                                                                        i = R.id.label_ten;
                                                                                                                                        TextView labelTen = (TextView) ViewBindings.findChildViewById(rootView, R.id.label_ten);
                                                                                                                                        if (labelTen != null) {
                                                                                                                                            i = R.id.label_eleven;
                                                                                                                                            TextView labelEleven = (TextView) ViewBindings.findChildViewById(rootView, R.id.label_eleven);
                                                                                                                                            if (labelEleven != null) {
                                                                                                                                                i = R.id.value_one;
                                                                                                                                                // First of the CVPBFontTextView values; from here
                                                                                                                                                // the ids alternate between values and labels.
                                                                                                                                                CVPBFontTextView valueOne = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, R.id.value_one);
                                                                                                                                                if (valueOne != null) {
                                                                                                                                                    i = R.id.value_two;
                                                                                                                                                    CVPBFontTextView valueTwo = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, R.id.value_two);
                                                                                                                                                    if (valueTwo != null) {
                                                                                                                                                        i = R.id.label_twelve;
                                                                                                                                                        // label_twelve is a plain TextView between two
                                                                                                                                                        // CVPBFontTextView values, so its cast differs from
                                                                                                                                                        // both neighbours.
                                                                                                                                                        TextView labelTwelve = (TextView) ViewBindings.findChildViewById(rootView, R.id.label_twelve);
                                                                                                                                                        if (labelTwelve != null) {
                                                                                                                                                            i = R.id.value_three;
                                                                                                                                                            CVPBFontTextView valueThree = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, R.id.value_three);
                                                                                                                                                            if (valueThree != null) {
                                                                                                                                                                i = R.id.label_thirteen;
                                                                                                                                                                TextView labelThirteen = (TextView) ViewBindings.findChildViewById(rootView, R.id.label_thirteen);
                                                                                                                                                                if (labelThirteen != null) {
                                                                                                                                                                    i = R.id.value_four;
                                                                                                                                                                    CVPBFontTextView valueFour = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, R.id.value_four);
                                                                                                                                                                    if (valueFour != null) {
                                                                                                                                                                        i = R.id.label_fourteen;
                                                                                                                                                                        TextView labelFourteen = (TextView) ViewBindings.findChildViewById(rootView, R.id.label_fourteen);
                                                                                                                                                                        if (labelFourteen != null) {
                                                                                                                                                                            i = R.id.value_five;
                                                                                                                                                                            CVPBFontTextView valueFive = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, R.id.value_five);
                                                                                                                                                                            if (valueFive != null) {
                                                                                                                                                                                i = R.id.widget;
                                                                                                                                                                                // The widget view is found by id and wrapped at
                                                                                                                                                                                // once; the raw view is not kept in any field.
                                                                                                                                                                                View widget = ViewBindings.findChildViewById(rootView, R.id.widget);
                                                                                                                                                                                if (widget != null) {
                                                                                                                                                                                    // The nested bind runs before footer_layout is
                                                                                                                                                                                    // searched, so an exception from it ends this method
                                                                                                                                                                                    // with that exception instead of the missing-view
                                                                                                                                                                                    // report.
                                                                                                                                                                                    DashboardToolbarBinding widgetBinding = DashboardToolbarBinding.bind(widget);
                                                                                                                                                                                    i = R.id.footer_layout;
                                                                                                                                                                                    // Last lookup; it shares the MaxWidthLayout class
                                                                                                                                                                                    // with contentLayout.
                                                                                                                                                                                    MaxWidthLayout footerLayout = (MaxWidthLayout) ViewBindings.findChildViewById(rootView, R.id.footer_layout);
                                                                                                                                                                                    if (footerLayout != null) {
                                                                                                                                                                                        // sectionTenLayout appears twice, first as root and
                                                                                                                                                                                        // later in its own slot, and the argument list must
                                                                                                                                                                                        // stay in constructor order.
                                                                                                                                                                                        return new SettingsBinding(sectionTenLayout, backButton, homeButton, searchButton, menuButton, refreshButton, settingsButton, helpButton, closeButton, titleText, enableCheckBox, contentLayout, okButton, cancelButton, sectionOneLayout, sectionTwoLayout, sectionThreeLayout, sectionFourLayout, sectionFiveLayout, sectionSixLayout, sectionSevenLayout, sectionEightLayout, sectionNineLayout, sectionTenLayout, scrollView, labelOne, labelTwo, labelThree, labelFour, labelFive, labelSix, labelSeven, labelEight, labelNine, labelTen, labelEleven, valueOne, valueTwo, labelTwelve, valueThree, labelThirteen, valueFour, labelFourteen, valueFive, widgetBinding, footerLayout);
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
        // Reached only when a lookup above returned null, with i holding that view's id;
        // getResourceName expands the numeric id into its package:type/entry form, so a missing
        // footer_layout is reported under that full resource name.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(i));
    }

    public static SettingsBinding inflate(LayoutInflater inflater) {
        // No parent is given, so inflation applies no parent layout params and the view is left
        // unattached.
        return inflate(inflater, null, false);
    }

    public static SettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // false is always passed, so inflate returns the settings root itself, which is the view
        // bind expects, while parent still supplies layout params.
        View view = inflater.inflate(R.layout.settings, parent, false);
        if (attachToParent) {
            // attachToParent with a null parent throws NullPointerException at addView.
            parent.addView(view);
        }
        // addView runs first, so a bind failure still leaves the inflated view attached to parent.
        return bind(view);
    }

    public LinearLayout getRoot() {
        // Typed as LinearLayout, matching the cast bind made of rootView.
        return root;
    }
}
