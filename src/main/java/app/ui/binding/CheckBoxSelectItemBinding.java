/*
 * Binds the seven child views of a checkbox row whose root is a SimpleCheckBoxSelectItemView,
 * including a title, a subtitle and an arrow icon. bind finds each child by ID under the given
 * root and returns the binding only when all are present; the first missing one ends the search
 * with an exception.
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
import com.lanretix.android.mamoru.views.SimpleCheckBoxSelectItemView;

public final class CheckBoxSelectItemBinding {
  @NonNull
  private final SimpleCheckBoxSelectItemView rootView;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final LinearLayout details;

  @NonNull
  public final ImageView arrow;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  private CheckBoxSelectItemBinding(@NonNull SimpleCheckBoxSelectItemView rootView,
      @NonNull CheckBox checkBox, @NonNull ImageView icon, @NonNull RelativeLayout container,
      @NonNull LinearLayout details, @NonNull ImageView arrow, @NonNull TextView titleText,
      @NonNull TextView subtitleText) {
    // Fields are final and set once here; the binding never looks the views up again.
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.icon = icon;
    this.container = container;
    this.details = details;
    this.arrow = arrow;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }

  @NonNull
  public static CheckBoxSelectItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup writes its ID into id first, so a break carries that ID to the message after the
    // block.
    missingId: {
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

      // The arrow is required just like the other views; a row layout without it cannot be bound.
      id = R.id.arrow;
      ImageView arrow = ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.subtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // The root is cast only after every lookup succeeds, so a wrong root type shows up as
      // ClassCastException rather than a missing-view error.
      return new CheckBoxSelectItemBinding((SimpleCheckBoxSelectItemView) rootView, checkBox, icon,
          container, details, arrow, titleText, subtitleText);
    }
    // getResourceName converts the numeric ID to its resource name; the failure is reported as a
    // NullPointerException carrying that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
