/*
 * Binds an icon and three CVPBFontTextView children under a RelativeLayout root. bind looks them
 * up by ID, icon first, and throws with the resource name of the first one missing; getRoot
 * returns the bound root.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.views.CVPBFontTextView;

public final class ImageTextsBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final CVPBFontTextView firstText;

  @NonNull
  public final CVPBFontTextView secondText;

  @NonNull
  public final CVPBFontTextView thirdText;

  private ImageTextsBinding(@NonNull RelativeLayout rootView, @NonNull ImageView icon,
      @NonNull CVPBFontTextView firstText, @NonNull CVPBFontTextView secondText,
      @NonNull CVPBFontTextView thirdText) {
    this.rootView = rootView;
    this.icon = icon;
    this.firstText = firstText;
    this.secondText = secondText;
    this.thirdText = thirdText;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageTextsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Every lookup sets id before it searches, so leaving the block by break keeps the ID that
    // failed.
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // The text views are found by IDs prefixed image_, not by the shorter names the fields use.
      id = R.id.image_first_text;
      CVPBFontTextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = R.id.image_second_text;
      CVPBFontTextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      id = R.id.image_third_text;
      CVPBFontTextView thirdText = ViewBindings.findChildViewById(rootView, id);
      if (thirdText == null) {
        break missingId;
      }

      // Reached only when all four lookups found a view; the root itself is cast, not looked up.
      return new ImageTextsBinding((RelativeLayout) rootView, icon, firstText, secondText,
          thirdText);
    }
    // Turns the failing numeric ID into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
