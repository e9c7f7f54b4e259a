/*
 * Binds an options panel that has five buttons, a check box, seven layout containers and four
 * labels, all of them required. bind looks up 16 IDs one after another, casts each view to its
 * expected widget type, and builds the holder around the LinearLayout root only when every lookup
 * succeeds. The first ID that is not found stops the lookups and is named in a
 * NullPointerException. A view of the wrong type fails its cast with ClassCastException instead.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanretix.android.mamoru.R;

import androidx.viewbinding.ViewBindings;

public final class OptionsPanelBinding {
    private final LinearLayout rootView;

    /**
     * firstButton through fourthButton come from R.id.options_btn_1 to options_btn_4, in that
     * order.
     */
    public final Button firstButton;

    public final Button secondButton;

    public final Button thirdButton;

    public final Button fourthButton;

    /**
     * Filled from R.id.sub_text rather than from an options_btn ID.
     */
    public final Button fifthButton;

    /**
     * Filled from R.id.caution_check_box.
     */
    public final CheckBox checkBox;

    /**
     * Filled from R.id.card_top.
     */
    public final LinearLayout headerLayout;

    /**
     * Filled from R.id.card_body.
     */
    public final LinearLayout bodyLayout;

    /**
     * Filled from R.id.card_body_top_contents and cast to RelativeLayout, unlike its LinearLayout
     * neighbours.
     */
    public final RelativeLayout topRowLayout;

    /**
     * Filled from R.id.card_body_mid_contents.
     */
    public final LinearLayout middleLayout;

    /**
     * Filled from R.id.card_body_bottom_contents and cast to RelativeLayout.
     */
    public final RelativeLayout bottomLayout;

    /**
     * Filled from R.id.card_body_extra_contents.
     */
    public final LinearLayout extraLayout;

    /**
     * Filled from R.id.card_bottom.
     */
    public final LinearLayout actionsLayout;

    /**
     * Filled from R.id.caution_check_box_text_1.
     */
    public final TextView firstLabel;

    /**
     * secondLabel through fourthLabel come from R.id.warning_text_1 to warning_text_3, in that
     * order.
     */
    public final TextView secondLabel;

    public final TextView thirdLabel;

    public final TextView fourthLabel;

    private OptionsPanelBinding(@NonNull LinearLayout rootView, @NonNull Button firstButton,
          @NonNull Button secondButton, @NonNull Button thirdButton, @NonNull Button fourthButton,
          @NonNull Button fifthButton, @NonNull CheckBox checkBox,
          @NonNull LinearLayout headerLayout, @NonNull LinearLayout bodyLayout,
          @NonNull RelativeLayout topRowLayout, @NonNull LinearLayout middleLayout,
          @NonNull RelativeLayout bottomLayout, @NonNull LinearLayout extraLayout,
          @NonNull LinearLayout actionsLayout, @NonNull TextView firstLabel,
          @NonNull TextView secondLabel, @NonNull TextView thirdLabel,
          @NonNull TextView fourthLabel) {
        this.rootView = rootView;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.thirdButton = thirdButton;
        this.fourthButton = fourthButton;
        this.fifthButton = fifthButton;
        this.checkBox = checkBox;
        this.headerLayout = headerLayout;
        this.bodyLayout = bodyLayout;
        this.topRowLayout = topRowLayout;
        this.middleLayout = middleLayout;
        this.bottomLayout = bottomLayout;
        this.extraLayout = extraLayout;
        this.actionsLayout = actionsLayout;
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
        this.thirdLabel = thirdLabel;
        this.fourthLabel = fourthLabel;
    }

    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static OptionsPanelBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root gets no layout params from a container and is left detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OptionsPanelBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the parent only supplies layout params. The root is attached
        // by addView below and only on request, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.options_panel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OptionsPanelBinding bind(@NonNull View rootView) {
        int id;
        // id is written before each lookup, so breaking out keeps the ID of the first absent view.
        // For example, if options_btn_1 to options_btn_4 are found but sub_text is absent, id
        // holds R.id.sub_text and the later 11 IDs are never checked.
        missingId: {
            id = R.id.options_btn_1;
            Button optionsBtn1 = (Button) ViewBindings.findChildViewById(rootView, R.id.options_btn_1);
            if (optionsBtn1 == null) {
                break missingId;
            }

            id = R.id.options_btn_2;
            Button optionsBtn2 = (Button) ViewBindings.findChildViewById(rootView, R.id.options_btn_2);
            if (optionsBtn2 == null) {
                break missingId;
            }

            id = R.id.options_btn_3;
            Button optionsBtn3 = (Button) ViewBindings.findChildViewById(rootView, R.id.options_btn_3);
            if (optionsBtn3 == null) {
                break missingId;
            }

            id = R.id.options_btn_4;
            Button optionsBtn4 = (Button) ViewBindings.findChildViewById(rootView, R.id.options_btn_4);
            if (optionsBtn4 == null) {
                break missingId;
            }

            id = R.id.sub_text;
            Button subText = (Button) ViewBindings.findChildViewById(rootView, R.id.sub_text);
            if (subText == null) {
                break missingId;
            }

            // The check box lookup comes after all five buttons, so a missing button is always
            // reported ahead of a missing check box.
            id = R.id.caution_check_box;
            CheckBox cautionCheckBox = (CheckBox) ViewBindings.findChildViewById(rootView, R.id.caution_check_box);
            if (cautionCheckBox == null) {
                break missingId;
            }

            id = R.id.card_top;
            LinearLayout cardTop = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.card_top);
            if (cardTop == null) {
                break missingId;
            }

            id = R.id.card_body;
            LinearLayout cardBody = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.card_body);
            if (cardBody == null) {
                break missingId;
            }

            id = R.id.card_body_top_contents;
            RelativeLayout cardBodyTopContents = (RelativeLayout) ViewBindings.findChildViewById(rootView,
                    R.id.card_body_top_contents);
            if (cardBodyTopContents == null) {
                break missingId;
            }

            id = R.id.card_body_mid_contents;
            LinearLayout cardBodyMidContents = (LinearLayout) ViewBindings.findChildViewById(rootView,
                    R.id.card_body_mid_contents);
            if (cardBodyMidContents == null) {
                break missingId;
            }

            id = R.id.card_body_bottom_contents;
            RelativeLayout cardBodyBottomContents = (RelativeLayout) ViewBindings.findChildViewById(rootView,
                    R.id.card_body_bottom_contents);
            if (cardBodyBottomContents == null) {
                break missingId;
            }

            id = R.id.card_body_extra_contents;
            LinearLayout cardBodyExtraContents = (LinearLayout) ViewBindings.findChildViewById(rootView,
                    R.id.card_body_extra_contents);
            if (cardBodyExtraContents == null) {
                break missingId;
            }

            id = R.id.card_bottom;
            LinearLayout cardBottom = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.card_bottom);
            if (cardBottom == null) {
                break missingId;
            }

            id = R.id.caution_check_box_text_1;
            TextView cautionCheckBoxText1 = (TextView) ViewBindings.findChildViewById(rootView,
                    R.id.caution_check_box_text_1);
            if (cautionCheckBoxText1 == null) {
                break missingId;
            }

            id = R.id.warning_text_1;
            TextView warningText1 = (TextView) ViewBindings.findChildViewById(rootView, R.id.warning_text_1);
            if (warningText1 == null) {
                break missingId;
            }

            id = R.id.warning_text_2;
            TextView warningText2 = (TextView) ViewBindings.findChildViewById(rootView, R.id.warning_text_2);
            if (warningText2 == null) {
                break missingId;
            }

            id = R.id.warning_text_3;
            TextView warningText3 = (TextView) ViewBindings.findChildViewById(rootView, R.id.warning_text_3);
            if (warningText3 == null) {
                break missingId;
            }

            // The root is cast to LinearLayout only here, so a root of another type throws
            // ClassCastException even after all 16 views were found.
            return new OptionsPanelBinding((LinearLayout) rootView, optionsBtn1, optionsBtn2,
                    optionsBtn3, optionsBtn4, subText, cautionCheckBox, cardTop, cardBody,
                    cardBodyTopContents, cardBodyMidContents, cardBodyBottomContents,
                    cardBodyExtraContents, cardBottom, cautionCheckBoxText1, warningText1,
                    warningText2, warningText3);
        }
        // getResourceName returns the package:type/entry form of the ID, and that string is
        // appended to the fixed message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
