/*
 * Holds typed references to the views of the button_image layout. inflate builds the layout and
 * passes its root to bind, which looks up each required child by ID in a fixed order and either
 * returns a filled binding or throws on the first one it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.mamoru.R;

public final class ButtonImageBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final ImageView imageOne;

  @NonNull
  public final ImageView imageTwo;

  /**
   * Same object as the root view: bind gets it by casting the root, not by an ID lookup.
   */
  @NonNull
  public final FrameLayout frame;

  @NonNull
  public final TextView textOne;

  @NonNull
  public final TextView textTwo;

  @NonNull
  public final TextView textThree;

  @NonNull
  public final RelativeLayout footer;

  private ButtonImageBinding(@NonNull FrameLayout rootView, @NonNull Button button,
      @NonNull ImageView imageOne, @NonNull ImageView imageTwo, @NonNull FrameLayout frame,
      @NonNull TextView textOne, @NonNull TextView textTwo, @NonNull TextView textThree,
      @NonNull RelativeLayout footer) {
    this.rootView = rootView;
    this.button = button;
    this.imageOne = imageOne;
    this.imageTwo = imageTwo;
    this.frame = frame;
    this.textOne = textOne;
    this.textTwo = textTwo;
    this.textThree = textThree;
    this.footer = footer;
  }

  @NonNull
  public static ButtonImageBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so bind sees the layout root rather than the parent; it is added
    // to the parent only when attachToParent is true.
    View root = inflater.inflate(R.layout.button_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ButtonImageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step stores its ID in id before searching, so breaking out leaves id naming the missing
    // view for the message below.
    missingId: {
      // Lookups run in this order, so only the first absent view is reported even if several are
      // missing.
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.image1;
      ImageView imageOne = ViewBindings.findChildViewById(rootView, id);
      if (imageOne == null) {
        break missingId;
      }

      id = R.id.image2;
      ImageView imageTwo = ViewBindings.findChildViewById(rootView, id);
      if (imageTwo == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails here with a ClassCastException, not the
      // missing-view error.
      FrameLayout frame = (FrameLayout) rootView;

      id = R.id.text_one;
      TextView textOne = ViewBindings.findChildViewById(rootView, id);
      if (textOne == null) {
        break missingId;
      }

      id = R.id.text_two;
      TextView textTwo = ViewBindings.findChildViewById(rootView, id);
      if (textTwo == null) {
        break missingId;
      }

      id = R.id.text_three;
      TextView textThree = ViewBindings.findChildViewById(rootView, id);
      if (textThree == null) {
        break missingId;
      }

      id = R.id.footer;
      RelativeLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      return new ButtonImageBinding((FrameLayout) rootView, button, imageOne, imageTwo, frame,
          textOne, textTwo, textThree, footer);
    }
    // getResourceName turns the numeric ID into its resource name so the message says which view
    // is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
