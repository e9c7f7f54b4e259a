/*
 * Gives typed access to a scrolling form screen: a header with title, message, caption, action
 * button and optional icon, plus a content area, a footer, a progress bar, the scroll view and a
 * top area. bind walks eleven required children in a fixed order, nesting each lookup inside the
 * last, and builds the binding only when all are found. On the first missing child it throws a
 * NullPointerException with that child's resource name, taken from id. Every field is final and
 * public apart from the root, which getRootView returns.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.views.MaxWidthLayout;

public final class ScrollableFormBinding {
    private final LinearLayout rootLayout;
    public final LinearLayout headerLayout;
    /**
     * Resolved from R.id.formContentLayout, so it is a MaxWidthLayout child distinct from the
     * header and footer layouts.
     */
    public final MaxWidthLayout contentLayout;
    public final LinearLayout footerLayout;
    public final Button actionButton;
    public final TextView titleText;
    public final TextView messageText;
    public final TextView captionText;
    public final ImageView iconImage;
    public final ProgressBar progressBar;
    public final ScrollView scrollView;
    /**
     * Filled from the view with id R.id.topLayout; the field and id names differ, so searches must
     * use the id.
     */
    public final MaxWidthLayout bottomLayout;

    private ScrollableFormBinding(LinearLayout rootLayout, LinearLayout headerLayout, MaxWidthLayout contentLayout, LinearLayout footerLayout, Button actionButton, TextView titleText, TextView messageText, TextView captionText, ImageView iconImage, ProgressBar progressBar, ScrollView scrollView, MaxWidthLayout bottomLayout) {
        this.rootLayout = rootLayout;
        this.headerLayout = headerLayout;
        this.contentLayout = contentLayout;
        this.footerLayout = footerLayout;
        this.actionButton = actionButton;
        this.titleText = titleText;
        this.messageText = messageText;
        this.captionText = captionText;
        this.iconImage = iconImage;
        this.progressBar = progressBar;
        this.scrollView = scrollView;
        this.bottomLayout = bottomLayout;
    }

    /**
     * Each lookup calls ViewBindings.findChildViewById on the same root; a found view of the wrong
     * class raises ClassCastException at its cast rather than the missing-view exception.
     */
    public static ScrollableFormBinding bind(View rootView) {
        int id = R.id.headerLayout;
        LinearLayout headerLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.headerLayout);
        if (headerLayout != null) {
            id = R.id.formContentLayout;
            MaxWidthLayout contentLayout = (MaxWidthLayout) ViewBindings.findChildViewById(rootView, R.id.formContentLayout);
            if (contentLayout != null) {
                id = R.id.footerLayout;
                LinearLayout footerLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.footerLayout);
                if (footerLayout != null) {
                    id = R.id.headerActionButton;
                    Button headerActionButton = (Button) ViewBindings.findChildViewById(rootView, R.id.headerActionButton);
                    if (headerActionButton != null) {
                        id = R.id.headerTitleText;
                        TextView headerTitleText = (TextView) ViewBindings.findChildViewById(rootView, R.id.headerTitleText);
                        if (headerTitleText != null) {
                            id = R.id.headerMessageText;
                            TextView headerMessageText = (TextView) ViewBindings.findChildViewById(rootView, R.id.headerMessageText);
                            if (headerMessageText != null) {
                                id = R.id.headerCaptionText;
                                TextView headerCaptionText = (TextView) ViewBindings.findChildViewById(rootView, R.id.headerCaptionText);
                                if (headerCaptionText != null) {
                                    // Despite the word optional in its id, a missing icon still
                                    // aborts bind with the exception, like every other child here.
                                    id = R.id.optionalIconImage;
                                    ImageView optionalIconImage = (ImageView) ViewBindings.findChildViewById(rootView, R.id.optionalIconImage);
                                    if (optionalIconImage != null) {
                                        id = R.id.progressBar;
                                        ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, R.id.progressBar);
                                        if (progressBar != null) {
                                            id = R.id.scrollView;
                                            ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(rootView, R.id.scrollView);
                                            if (scrollView != null) {
                                                id = R.id.topLayout;
                                                MaxWidthLayout topLayout = (MaxWidthLayout) ViewBindings.findChildViewById(rootView, R.id.topLayout);
                                                if (topLayout != null) {
                                                    // Locals are passed in constructor order; several
                                                    // TextViews sit in a row, so reordering them would
                                                    // compile but swap the title, message and caption
                                                    // fields.
                                                    return new ScrollableFormBinding((LinearLayout) rootView, headerLayout, contentLayout, footerLayout, headerActionButton, headerTitleText, headerMessageText, headerCaptionText, optionalIconImage, progressBar, scrollView, topLayout);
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
        // For example, if the header is found but no R.id.formContentLayout child exists, id was
        // set to that id just before the null lookup, so the message reports the form content
        // layout.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public LinearLayout getRootView() {
        return this.rootLayout;
    }
}
