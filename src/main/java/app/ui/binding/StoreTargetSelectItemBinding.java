/*
 * Gives typed access to the views of the store_target_select_item layout, whose root is a
 * StoreTargetSelectItemView. The layout holds ConstraintLayout Barrier helpers alongside ordinary
 * views. inflate creates the tree and calls bind, which checks eighteen child ids in a fixed
 * order. bind either builds the instance from all of them or throws, naming the first id that is
 * absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.views.CVPBFontTextView;
import com.lanretix.android.mamoru.views.StoreTargetSelectItemView;

public final class StoreTargetSelectItemBinding {
    @NonNull
    private final StoreTargetSelectItemView rootView;

    /**
     * Barriers are ConstraintLayout helper views but are still required ids here, so removing one
     * from the layout makes bind throw.
     */
    @NonNull
    public final Barrier checkBarrier;

    @NonNull
    public final CheckBox checkBox;

    /**
     * Bound from the view with id icon.
     */
    @NonNull
    public final ImageView thumbnail;

    /**
     * Typed as plain View, like bottomDivider, so a view of any type under that id passes the
     * lookup.
     */
    @NonNull
    public final View topDivider;

    @NonNull
    public final View bottomDivider;

    @NonNull
    public final Barrier startBarrier;

    @NonNull
    public final Barrier endBarrier;

    /**
     * Bound from the view with id badgeLayout and typed as ConstraintLayout.
     */
    @NonNull
    public final ConstraintLayout content;

    @NonNull
    public final LinearLayout leftPanel;

    @NonNull
    public final LinearLayout rightPanel;

    @NonNull
    public final ImageView arrow;

    @NonNull
    public final CVPBFontTextView titleText;

    @NonNull
    public final Barrier textBarrier;

    @NonNull
    public final CVPBFontTextView subtitleText;

    @NonNull
    public final CVPBFontTextView valueText;

    @NonNull
    public final CVPBFontTextView extraText;

    /**
     * Bound from the view with id detail_text, not from an id named footer_text.
     */
    @NonNull
    public final CVPBFontTextView footerText;

    @NonNull
    public final CVPBFontTextView noteText;

    /**
     * Private; only bind calls it, once all eighteen lookups have returned non-null.
     */
    private StoreTargetSelectItemBinding(@NonNull StoreTargetSelectItemView rootView,
            @NonNull Barrier checkBarrier, @NonNull CheckBox checkBox,
            @NonNull ImageView thumbnail, @NonNull View topDivider, @NonNull View bottomDivider,
            @NonNull Barrier startBarrier, @NonNull Barrier endBarrier,
            @NonNull ConstraintLayout content, @NonNull LinearLayout leftPanel,
            @NonNull LinearLayout rightPanel, @NonNull ImageView arrow,
            @NonNull CVPBFontTextView titleText, @NonNull Barrier textBarrier,
            @NonNull CVPBFontTextView subtitleText, @NonNull CVPBFontTextView valueText,
            @NonNull CVPBFontTextView extraText, @NonNull CVPBFontTextView footerText,
            @NonNull CVPBFontTextView noteText) {
        this.rootView = rootView;
        this.checkBarrier = checkBarrier;
        this.checkBox = checkBox;
        this.thumbnail = thumbnail;
        this.topDivider = topDivider;
        this.bottomDivider = bottomDivider;
        this.startBarrier = startBarrier;
        this.endBarrier = endBarrier;
        this.content = content;
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;
        this.arrow = arrow;
        this.titleText = titleText;
        this.textBarrier = textBarrier;
        this.subtitleText = subtitleText;
        this.valueText = valueText;
        this.extraText = extraText;
        this.footerText = footerText;
        this.noteText = noteText;
    }

    @NonNull
    public StoreTargetSelectItemView getRoot() {
        return rootView;
    }

    /**
     * This is the only inflate overload. When attachToParent is true, parent receives addView and
     * must be non-null; when it is false, parent only guides the inflater's layout attribute
     * resolution.
     */
    @NonNull
    public static StoreTargetSelectItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.store_target_select_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static StoreTargetSelectItemBinding bind(@NonNull View rootView) {
        // Breaks out to the error below at the first missing required view.
        int id;
        // id records the current lookup, so a break reports exactly that one. If text_barrier is
        // missing, the first twelve lookups succeed, id ends as R.id.text_barrier, and
        // subtitle_text through note_text are never checked.
        missingId: {
            id = R.id.check_barrier;
            Barrier checkBarrier = ViewBindings.findChildViewById(rootView, id);
            if (checkBarrier == null) {
                break missingId;
            }

            id = R.id.check_box;
            CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
            if (checkBox == null) {
                break missingId;
            }

            id = R.id.icon;
            ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
            if (thumbnail == null) {
                break missingId;
            }

            id = R.id.top_divider;
            View topDivider = ViewBindings.findChildViewById(rootView, id);
            if (topDivider == null) {
                break missingId;
            }

            id = R.id.bottom_divider;
            View bottomDivider = ViewBindings.findChildViewById(rootView, id);
            if (bottomDivider == null) {
                break missingId;
            }

            id = R.id.start_barrier;
            Barrier startBarrier = ViewBindings.findChildViewById(rootView, id);
            if (startBarrier == null) {
                break missingId;
            }

            id = R.id.end_barrier;
            Barrier endBarrier = ViewBindings.findChildViewById(rootView, id);
            if (endBarrier == null) {
                break missingId;
            }

            // findChildViewById is generic, so the typed assignment carries an unchecked cast. The
            // view under badgeLayout must be a ConstraintLayout or a subclass, or this line throws
            // ClassCastException instead of the missing-id error.
            id = R.id.badgeLayout;
            ConstraintLayout content = ViewBindings.findChildViewById(rootView, id);
            if (content == null) {
                break missingId;
            }

            id = R.id.left_panel;
            LinearLayout leftPanel = ViewBindings.findChildViewById(rootView, id);
            if (leftPanel == null) {
                break missingId;
            }

            id = R.id.right_panel;
            LinearLayout rightPanel = ViewBindings.findChildViewById(rootView, id);
            if (rightPanel == null) {
                break missingId;
            }

            id = R.id.arrow;
            ImageView arrow = ViewBindings.findChildViewById(rootView, id);
            if (arrow == null) {
                break missingId;
            }

            id = R.id.title_text;
            CVPBFontTextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.text_barrier;
            Barrier textBarrier = ViewBindings.findChildViewById(rootView, id);
            if (textBarrier == null) {
                break missingId;
            }

            id = R.id.subtitle_text;
            CVPBFontTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.value_text;
            CVPBFontTextView valueText = ViewBindings.findChildViewById(rootView, id);
            if (valueText == null) {
                break missingId;
            }

            id = R.id.extra_text;
            CVPBFontTextView extraText = ViewBindings.findChildViewById(rootView, id);
            if (extraText == null) {
                break missingId;
            }

            id = R.id.detail_text;
            CVPBFontTextView footerText = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            id = R.id.note_text;
            CVPBFontTextView noteText = ViewBindings.findChildViewById(rootView, id);
            if (noteText == null) {
                break missingId;
            }

            // The root itself must be a StoreTargetSelectItemView; any other root type throws
            // ClassCastException here after all child lookups have passed.
            return new StoreTargetSelectItemBinding((StoreTargetSelectItemView) rootView,
                    checkBarrier, checkBox, thumbnail, topDivider, bottomDivider, startBarrier,
                    endBarrier, content, leftPanel, rightPanel, arrow, titleText, textBarrier,
                    subtitleText, valueText, extraText, footerText, noteText);
        }
        // Reached only by a break. The failing id's full resource name, in package:type/entry
        // form, is put into the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
