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

import com.lanretix.android.mamoru.views.CVPBFontTextView;
import com.lanretix.android.mamoru.views.MaxWidthLayout;

import androidx.viewbinding.ViewBindings;

/**
 * Typed references to the views of a settings screen layout whose root must be a LinearLayout. All
 * fields are non-null once bind returns.
 */
public final class SettingsBinding {
    /**
     * The same object as sectionTenLayout: bind passes the cast rootView for both.
     */
    private final LinearLayout root;

    public final ImageButton backButton;

    public final ImageButton homeButton;

    public final ImageButton searchButton;

    public final ImageButton menuButton;

    public final ImageButton refreshButton;

    public final ImageButton settingsButton;

    public final ImageButton helpButton;

    public final ImageButton closeButton;

    public final CVPBFontTextView titleText;

    public final CheckBox enableCheckBox;

    /**
     * Must be a MaxWidthLayout in the layout, as must footerLayout. The cast in bind enforces it.
     */
    public final MaxWidthLayout contentLayout;

    public final Button okButton;

    public final Button cancelButton;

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
     * Not looked up by id. bind fills it with the root view itself, so changes made through this
     * field affect the whole screen's root.
     */
    public final LinearLayout sectionTenLayout;

    public final ScrollView scrollView;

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

    public final CVPBFontTextView valueOne;

    public final CVPBFontTextView valueTwo;

    public final TextView labelTwelve;

    public final CVPBFontTextView valueThree;

    public final TextView labelThirteen;

    public final CVPBFontTextView valueFour;

    public final TextView labelFourteen;

    public final CVPBFontTextView valueFive;

    /**
     * Nested binding under the id shared with the other bindings' toolbar fields.
     */
    public final DashboardToolbarBinding widget;

    public final MaxWidthLayout footerLayout;

    /**
     * Private so that instances come only from bind. Argument order must match the field order
     * used at the return in bind; both sectionTenLayout and root get the same value there.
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
        this.widget = widget;
        this.footerLayout = footerLayout;
    }

    /**
     * Looks up 44 child views plus the root in a fixed order. The first null result ends the chain
     * and is reported by id. Each cast throws ClassCastException on a type mismatch, which happens
     * before any later id is checked.
     */
    public static SettingsBinding bind(View rootView) {
        // id of the view being looked up, reported if it is missing
        int i = 2131296369;
        // i always names the lookup in progress, so the exception at the end reports the first
        // missing view, not the last one found.
        ImageButton backButton = (ImageButton) ViewBindings.findChildViewById(rootView, 2131296369);
        if (backButton != null) {
            i = 2131296370;
            ImageButton homeButton = (ImageButton) ViewBindings.findChildViewById(rootView, 2131296370);
            if (homeButton != null) {
                i = 2131296371;
                ImageButton searchButton = (ImageButton) ViewBindings.findChildViewById(rootView, 2131296371);
                if (searchButton != null) {
                    i = 2131296373;
                    ImageButton menuButton = (ImageButton) ViewBindings.findChildViewById(rootView, 2131296373);
                    if (menuButton != null) {
                        i = 2131296374;
                        ImageButton refreshButton = (ImageButton) ViewBindings.findChildViewById(rootView, 2131296374);
                        if (refreshButton != null) {
                            i = 2131296375;
                            ImageButton settingsButton = (ImageButton) ViewBindings.findChildViewById(rootView, 2131296375);
                            if (settingsButton != null) {
                                i = 2131296376;
                                ImageButton helpButton = (ImageButton) ViewBindings.findChildViewById(rootView, 2131296376);
                                if (helpButton != null) {
                                    i = 2131296377;
                                    ImageButton closeButton = (ImageButton) ViewBindings.findChildViewById(rootView, 2131296377);
                                    if (closeButton != null) {
                                        i = 2131296378;
                                        CVPBFontTextView titleText = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, 2131296378);
                                        if (titleText != null) {
                                            i = 2131296405;
                                            CheckBox enableCheckBox = (CheckBox) ViewBindings.findChildViewById(rootView, 2131296405);
                                            if (enableCheckBox != null) {
                                                i = 2131296436;
                                                MaxWidthLayout contentLayout = (MaxWidthLayout) ViewBindings.findChildViewById(rootView, 2131296436);
                                                if (contentLayout != null) {
                                                    i = 2131296437;
                                                    Button okButton = (Button) ViewBindings.findChildViewById(rootView, 2131296437);
                                                    if (okButton != null) {
                                                        i = 2131296438;
                                                        Button cancelButton = (Button) ViewBindings.findChildViewById(rootView, 2131296438);
                                                        if (cancelButton != null) {
                                                            i = 2131296585;
                                                            LinearLayout sectionOneLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131296585);
                                                            if (sectionOneLayout != null) {
                                                                i = 2131296586;
                                                                RelativeLayout sectionTwoLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, 2131296586);
                                                                if (sectionTwoLayout != null) {
                                                                    i = 2131296587;
                                                                    LinearLayout sectionThreeLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131296587);
                                                                    if (sectionThreeLayout != null) {
                                                                        i = 2131296605;
                                                                        LinearLayout sectionFourLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131296605);
                                                                        if (sectionFourLayout != null) {
                                                                            i = 2131296607;
                                                                            RelativeLayout sectionFiveLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, 2131296607);
                                                                            if (sectionFiveLayout != null) {
                                                                                i = 2131296611;
                                                                                LinearLayout sectionSixLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131296611);
                                                                                if (sectionSixLayout != null) {
                                                                                    i = 2131296612;
                                                                                    RelativeLayout sectionSevenLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, 2131296612);
                                                                                    if (sectionSevenLayout != null) {
                                                                                        i = 2131296613;
                                                                                        LinearLayout sectionEightLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131296613);
                                                                                        if (sectionEightLayout != null) {
                                                                                            i = 2131296615;
                                                                                            LinearLayout sectionNineLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131296615);
                                                                                            if (sectionNineLayout != null) {
                                                                                                // The root view is taken instead of a lookup here.
                                                                                                // The cast throws ClassCastException if the root is
                                                                                                // not a LinearLayout, before the remaining children
                                                                                                // are checked. i is not changed, so no id is tied to
                                                                                                // this step.
                                                                                                LinearLayout sectionTenLayout = (LinearLayout) rootView;
                                                                                                i = 2131296797;
                                                                                                ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(rootView, 2131296797);
                                                                                                if (scrollView != null) {
                                                                                                    i = 2131296885;
                                                                                                    TextView labelOne = (TextView) ViewBindings.findChildViewById(rootView, 2131296885);
                                                                                                    if (labelOne != null) {
                                                                                                        i = 2131296886;
                                                                                                        TextView labelTwo = (TextView) ViewBindings.findChildViewById(rootView, 2131296886);
                                                                                                        if (labelTwo != null) {
                                                                                                            i = 2131296887;
                                                                                                            TextView labelThree = (TextView) ViewBindings.findChildViewById(rootView, 2131296887);
                                                                                                            if (labelThree != null) {
                                                                                                                i = 2131296888;
                                                                                                                TextView labelFour = (TextView) ViewBindings.findChildViewById(rootView, 2131296888);
                                                                                                                if (labelFour != null) {
                                                                                                                    i = 2131296889;
                                                                                                                    TextView labelFive = (TextView) ViewBindings.findChildViewById(rootView, 2131296889);
                                                                                                                    if (labelFive != null) {
                                                                                                                        i = 2131296890;
                                                                                                                        TextView labelSix = (TextView) ViewBindings.findChildViewById(rootView, 2131296890);
                                                                                                                        if (labelSix != null) {
                                                                                                                            i = 2131296901;
                                                                                                                            TextView labelSeven = (TextView) ViewBindings.findChildViewById(rootView, 2131296901);
                                                                                                                            if (labelSeven != null) {
                                                                                                                                i = 2131296902;
                                                                                                                                TextView labelEight = (TextView) ViewBindings.findChildViewById(rootView, 2131296902);
                                                                                                                                if (labelEight != null) {
                                                                                                                                    i = 2131296903;
                                                                                                                                    TextView labelNine = (TextView) ViewBindings.findChildViewById(rootView, 2131296903);
                                                                                                                                    if (labelNine != null) {
                                                                                                                                        i = 2131296904;
                                                                                                                                        TextView labelTen = (TextView) ViewBindings.findChildViewById(rootView, 2131296904);
                                                                                                                                        if (labelTen != null) {
                                                                                                                                            i = 2131296905;
                                                                                                                                            TextView labelEleven = (TextView) ViewBindings.findChildViewById(rootView, 2131296905);
                                                                                                                                            if (labelEleven != null) {
                                                                                                                                                // Views under these ids alternate between TextView
                                                                                                                                                // and CVPBFontTextView. The layout must keep each
                                                                                                                                                // id's type to match its cast.
                                                                                                                                                i = 2131296906;
                                                                                                                                                CVPBFontTextView valueOne = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, 2131296906);
                                                                                                                                                if (valueOne != null) {
                                                                                                                                                    i = 2131296918;
                                                                                                                                                    CVPBFontTextView valueTwo = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, 2131296918);
                                                                                                                                                    if (valueTwo != null) {
                                                                                                                                                        i = 2131296919;
                                                                                                                                                        TextView labelTwelve = (TextView) ViewBindings.findChildViewById(rootView, 2131296919);
                                                                                                                                                        if (labelTwelve != null) {
                                                                                                                                                            i = 2131296920;
                                                                                                                                                            CVPBFontTextView valueThree = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, 2131296920);
                                                                                                                                                            if (valueThree != null) {
                                                                                                                                                                i = 2131296921;
                                                                                                                                                                TextView labelThirteen = (TextView) ViewBindings.findChildViewById(rootView, 2131296921);
                                                                                                                                                                if (labelThirteen != null) {
                                                                                                                                                                    i = 2131296922;
                                                                                                                                                                    CVPBFontTextView valueFour = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, 2131296922);
                                                                                                                                                                    if (valueFour != null) {
                                                                                                                                                                        i = 2131296923;
                                                                                                                                                                        TextView labelFourteen = (TextView) ViewBindings.findChildViewById(rootView, 2131296923);
                                                                                                                                                                        if (labelFourteen != null) {
                                                                                                                                                                            i = 2131296927;
                                                                                                                                                                            CVPBFontTextView valueFive = (CVPBFontTextView) ViewBindings.findChildViewById(rootView, 2131296927);
                                                                                                                                                                            if (valueFive != null) {
                                                                                                                                                                                i = 2131296979;
                                                                                                                                                                                View widget = ViewBindings.findChildViewById(rootView, 2131296979);
                                                                                                                                                                                if (widget != null) {
                                                                                                                                                                                    // Built before footerLayout is looked up, so errors
                                                                                                                                                                                    // inside the nested binding take precedence over a
                                                                                                                                                                                    // missing footer.
                                                                                                                                                                                    DashboardToolbarBinding widgetBinding = DashboardToolbarBinding.bind(widget);
                                                                                                                                                                                    i = 2131296982;
                                                                                                                                                                                    MaxWidthLayout footerLayout = (MaxWidthLayout) ViewBindings.findChildViewById(rootView, 2131296982);
                                                                                                                                                                                    if (footerLayout != null) {
                                                                                                                                                                                        // sectionTenLayout fills both the root argument and
                                                                                                                                                                                        // its own field.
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
        // Reached only through a null lookup, with i holding that lookup's id. For example, a
        // missing footer makes i the footerLayout id. getResourceName throws
        // Resources.NotFoundException if i names no resource.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(i));
    }

    /**
     * Inflates with no parent and no attaching. The caller must add getRoot() to a container
     * itself.
     */
    public static SettingsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Throws NullPointerException if attachToParent is true and parent is null.
     */
    public static SettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent with false gives the root the parent's layout params but keeps the layout
        // root as the value handed to bind. Attaching follows explicitly.
        View view = inflater.inflate(2131492898, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * The LinearLayout root. It is the same object as sectionTenLayout.
     */
    public LinearLayout getRoot() {
        return root;
    }
}
