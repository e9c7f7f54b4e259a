/*
 * Binds four CVPBFontTextView children of a RelativeLayout root. bind finds them by ID in order,
 * first through fourth, and throws on the first one missing; getRoot returns that root.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.views.CVPBFontTextView;

public final class FourTextBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CVPBFontTextView firstText;

  @NonNull
  public final CVPBFontTextView secondText;

  @NonNull
  public final CVPBFontTextView thirdText;

  @NonNull
  public final CVPBFontTextView fourthText;

  private FourTextBinding(@NonNull RelativeLayout rootView, @NonNull CVPBFontTextView firstText,
      @NonNull CVPBFontTextView secondText, @NonNull CVPBFontTextView thirdText,
      @NonNull CVPBFontTextView fourthText) {
    this.rootView = rootView;
    this.firstText = firstText;
    this.secondText = secondText;
    this.thirdText = thirdText;
    this.fourthText = fourthText;
  }

  /**
   * Returns the same root view that was passed to bind, cast to RelativeLayout.
   */
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FourTextBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A break from this block means a lookup returned null; id then holds that lookup's ID.
    missingId: {
      id = R.id.first_text;
      CVPBFontTextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = R.id.second_text;
      CVPBFontTextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      id = R.id.third_text;
      CVPBFontTextView thirdText = ViewBindings.findChildViewById(rootView, id);
      if (thirdText == null) {
        break missingId;
      }

      id = R.id.fourth_text;
      CVPBFontTextView fourthText = ViewBindings.findChildViewById(rootView, id);
      if (fourthText == null) {
        break missingId;
      }

      // All four views were found; the root cast fails with ClassCastException if the root is not
      // a RelativeLayout.
      return new FourTextBinding((RelativeLayout) rootView, firstText, secondText, thirdText,
          fourthText);
    }
    // Builds the error text from the resource name of the missing ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
