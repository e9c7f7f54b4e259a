/*
 * Binds the views of the scroll_content layout, including a nested binding for an included toolbar
 * layout. The one-argument inflate forwards to the three-argument one with no parent; that one
 * inflates without attaching, optionally adds the root to the parent, then calls bind. bind finds
 * each required child by ID, stops at the first absent one and throws with its resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.views.MaxWidthLayout;

public final class ScrollContentBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaxWidthLayout contentLayout;

  @NonNull
  public final LinearLayout listLayout;

  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final ScrollView scrollView;

  /**
   * A nested binding, not a view: bind builds it with DashboardToolbarBinding.bind on the view
   * found under included_layout.
   */
  @NonNull
  public final DashboardToolbarBinding includedLayout;

  @NonNull
  public final MaxWidthLayout footerLayout;

  @NonNull
  public final RelativeLayout firstSection;

  @NonNull
  public final RelativeLayout secondSection;

  @NonNull
  public final RelativeLayout thirdSection;

  @NonNull
  public final RelativeLayout fourthSection;

  private ScrollContentBinding(@NonNull RelativeLayout rootView,
      @NonNull MaxWidthLayout contentLayout, @NonNull LinearLayout listLayout,
      @NonNull RelativeLayout headerLayout, @NonNull ScrollView scrollView,
      @NonNull DashboardToolbarBinding includedLayout, @NonNull MaxWidthLayout footerLayout,
      @NonNull RelativeLayout firstSection, @NonNull RelativeLayout secondSection,
      @NonNull RelativeLayout thirdSection, @NonNull RelativeLayout fourthSection) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.listLayout = listLayout;
    this.headerLayout = headerLayout;
    this.scrollView = scrollView;
    this.includedLayout = includedLayout;
    this.footerLayout = footerLayout;
    this.firstSection = firstSection;
    this.secondSection = secondSection;
    this.thirdSection = thirdSection;
    this.fourthSection = fourthSection;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScrollContentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching; the caller adds getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScrollContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned root is the layout's own root, which bind expects. When
    // attachToParent is true, parent must not be null, since addView is called on it.
    View root = inflater.inflate(R.layout.scroll_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScrollContentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup records its ID in id first; a break leaves that ID for the error after the
    // block.
    missingId: {
      id = R.id.content_layout;
      MaxWidthLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.list_layout;
      LinearLayout listLayout = ViewBindings.findChildViewById(rootView, id);
      if (listLayout == null) {
        break missingId;
      }

      // headerLayout is the root view itself, taken by cast rather than an ID lookup.
      RelativeLayout headerLayout = (RelativeLayout) rootView;

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.included_layout;
      View includedLayout = ViewBindings.findChildViewById(rootView, id);
      if (includedLayout == null) {
        break missingId;
      }
      // Any exception from the nested bind propagates from here, before footer_layout and the four
      // sections are looked up.
      DashboardToolbarBinding binding_includedLayout = DashboardToolbarBinding.bind(includedLayout);

      id = R.id.footer_layout;
      MaxWidthLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = R.id.first_section;
      RelativeLayout firstSection = ViewBindings.findChildViewById(rootView, id);
      if (firstSection == null) {
        break missingId;
      }

      id = R.id.second_section;
      RelativeLayout secondSection = ViewBindings.findChildViewById(rootView, id);
      if (secondSection == null) {
        break missingId;
      }

      id = R.id.third_section;
      RelativeLayout thirdSection = ViewBindings.findChildViewById(rootView, id);
      if (thirdSection == null) {
        break missingId;
      }

      id = R.id.fourth_section;
      RelativeLayout fourthSection = ViewBindings.findChildViewById(rootView, id);
      if (fourthSection == null) {
        break missingId;
      }

      // All lookups succeeded; the root is passed both as rootView and as headerLayout.
      return new ScrollContentBinding((RelativeLayout) rootView, contentLayout, listLayout,
          headerLayout, scrollView, binding_includedLayout, footerLayout, firstSection,
          secondSection, thirdSection, fourthSection);
    }
    // Only a break gets here, so id is the first ID whose view was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
