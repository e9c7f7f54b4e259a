/*
 * Gives typed access to the views of the list_screen layout, whose root is a RelativeLayout.
 * inflate creates the view tree and hands it to bind, which looks up each required id in a fixed
 * order. bind wraps the list_section and common_section includes in their own bindings and builds
 * the instance only when all lookups succeed. The first missing id ends binding with an exception
 * naming it.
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

public final class ListScreenBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Bound from the view with id header.
   */
  @NonNull
  public final MaxWidthLayout topPanel;

  /**
   * Bound from the view with id footer_container, not from an id named for content.
   */
  @NonNull
  public final LinearLayout contentContainer;

  /**
   * A nested binding built from the view with id list_section, so its children are reached through
   * it rather than through this class.
   */
  @NonNull
  public final InformationLayoutBinding listSection;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final DashboardToolbarBinding commonSection;

  @NonNull
  public final MaxWidthLayout bottomPanel;

  @NonNull
  public final RelativeLayout rowOne;

  @NonNull
  public final RelativeLayout rowTwo;

  @NonNull
  public final RelativeLayout rowThree;

  @NonNull
  public final RelativeLayout rowFour;

  private ListScreenBinding(@NonNull RelativeLayout rootView, @NonNull MaxWidthLayout topPanel,
      @NonNull LinearLayout contentContainer, @NonNull InformationLayoutBinding listSection,
      @NonNull ScrollView scrollView, @NonNull DashboardToolbarBinding commonSection,
      @NonNull MaxWidthLayout bottomPanel, @NonNull RelativeLayout rowOne,
      @NonNull RelativeLayout rowTwo, @NonNull RelativeLayout rowThree,
      @NonNull RelativeLayout rowFour) {
    this.rootView = rootView;
    this.topPanel = topPanel;
    this.contentContainer = contentContainer;
    this.listSection = listSection;
    this.scrollView = scrollView;
    this.commonSection = commonSection;
    this.bottomPanel = bottomPanel;
    this.rowOne = rowOne;
    this.rowTwo = rowTwo;
    this.rowThree = rowThree;
    this.rowFour = rowFour;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Leaves the root detached and without layout params derived from a parent.
   */
  @NonNull
  public static ListScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true, since addView is called on it. When
   * attachToParent is false, parent is used only by the inflater to resolve the root's layout
   * attributes.
   */
  @NonNull
  public static ListScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListScreenBinding bind(@NonNull View rootView) {
    // Breaks out to the error below at the first missing required view.
    int id;
    // Each id is stored in id just before its lookup, so a break leaves the failing one there. If
    // row_three is missing, id ends as R.id.row_three and row_four is never checked.
    missingId: {
      id = R.id.header;
      MaxWidthLayout topPanel = ViewBindings.findChildViewById(rootView, id);
      if (topPanel == null) {
        break missingId;
      }

      id = R.id.footer_container;
      LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.list_section;
      View listSection = ViewBindings.findChildViewById(rootView, id);
      if (listSection == null) {
        break missingId;
      }
      // The list_section view is wrapped before scroll_view and the later ids are looked up.
      InformationLayoutBinding binding_listSection = InformationLayoutBinding.bind(listSection);

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.common_section;
      View commonSection = ViewBindings.findChildViewById(rootView, id);
      if (commonSection == null) {
        break missingId;
      }
      DashboardToolbarBinding binding_commonSection = DashboardToolbarBinding.bind(commonSection);

      id = R.id.bottom_panel;
      MaxWidthLayout bottomPanel = ViewBindings.findChildViewById(rootView, id);
      if (bottomPanel == null) {
        break missingId;
      }

      id = R.id.row_one;
      RelativeLayout rowOne = ViewBindings.findChildViewById(rootView, id);
      if (rowOne == null) {
        break missingId;
      }

      id = R.id.row_two;
      RelativeLayout rowTwo = ViewBindings.findChildViewById(rootView, id);
      if (rowTwo == null) {
        break missingId;
      }

      id = R.id.row_three;
      RelativeLayout rowThree = ViewBindings.findChildViewById(rootView, id);
      if (rowThree == null) {
        break missingId;
      }

      id = R.id.row_four;
      RelativeLayout rowFour = ViewBindings.findChildViewById(rootView, id);
      if (rowFour == null) {
        break missingId;
      }

      // The cast needs the root itself to be a RelativeLayout; a different root type throws
      // ClassCastException after all child lookups have passed.
      return new ListScreenBinding((RelativeLayout) rootView, topPanel, contentContainer,
          binding_listSection, scrollView, binding_commonSection, bottomPanel, rowOne, rowTwo,
          rowThree, rowFour);
    }
    // Reached only by a break; the failing id's full resource name, in package:type/entry form,
    // goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
