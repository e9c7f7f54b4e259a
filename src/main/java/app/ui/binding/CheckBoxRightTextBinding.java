/*
 * Binds the views of a checkbox list row whose root is a SimpleCheckBoxSelectItemRightTextView.
 * bind looks up each required child by ID, stops at the first that is absent and throws with its
 * resource name; otherwise it builds the binding from all six children and the root.
 */
package app.ui.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.views.SimpleCheckBoxSelectItemRightTextView;

public final class CheckBoxRightTextBinding {
  @NonNull
  private final SimpleCheckBoxSelectItemRightTextView rootView;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final LinearLayout details;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView rightText;

  private CheckBoxRightTextBinding(@NonNull SimpleCheckBoxSelectItemRightTextView rootView,
      @NonNull CheckBox checkBox, @NonNull ImageView icon, @NonNull RelativeLayout container,
      @NonNull LinearLayout details, @NonNull TextView titleText, @NonNull TextView rightText) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.icon = icon;
    this.container = container;
    this.details = details;
    this.titleText = titleText;
    this.rightText = rightText;
  }

  @NonNull
  public static CheckBoxRightTextBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The labeled block lets any failed lookup jump straight to the error path with id still
    // holding the ID that was not found.
    missingId: {
      // Order matters only for the error: with several views absent, the checkbox is reported
      // first, then the icon, and so on.
      id = R.id.checkbox;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.item_icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.item_container;
      RelativeLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.details;
      LinearLayout details = ViewBindings.findChildViewById(rootView, id);
      if (details == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.subtitleText;
      // The rightText field is filled from the view with ID subtitleText.
      TextView rightText = ViewBindings.findChildViewById(rootView, id);
      if (rightText == null) {
        break missingId;
      }

      // The root is cast to the custom row type; a root of another type throws ClassCastException
      // here, after all lookups have passed.
      return new CheckBoxRightTextBinding((SimpleCheckBoxSelectItemRightTextView) rootView, checkBox,
          icon, container, details, titleText, rightText);
    }
    // Reached only by a break, so id is the ID of the first view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
