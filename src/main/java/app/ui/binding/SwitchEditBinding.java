/*
 * Binds a LinearLayout root with four row containers, a SwitchCompat toggle and two EditText
 * inputs. bind looks each one up by ID in declaration order, returns the binding when all seven
 * are found and otherwise throws with the resource name of the first missing one.
 */
package app.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.mamoru.R;

public final class SwitchEditBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout rowOne;

  @NonNull
  public final RelativeLayout rowTwo;

  @NonNull
  public final SwitchCompat toggle;

  @NonNull
  public final RelativeLayout rowThree;

  @NonNull
  public final RelativeLayout rowFour;

  @NonNull
  public final EditText inputOne;

  @NonNull
  public final EditText inputTwo;

  private SwitchEditBinding(@NonNull LinearLayout rootView, @NonNull RelativeLayout rowOne,
      @NonNull RelativeLayout rowTwo, @NonNull SwitchCompat toggle,
      @NonNull RelativeLayout rowThree, @NonNull RelativeLayout rowFour,
      @NonNull EditText inputOne, @NonNull EditText inputTwo) {
    // Fields are final and set once; the binding holds no other state and does no further lookups.
    this.rootView = rootView;
    this.rowOne = rowOne;
    this.rowTwo = rowTwo;
    this.toggle = toggle;
    this.rowThree = rowThree;
    this.rowFour = rowFour;
    this.inputOne = inputOne;
    this.inputTwo = inputTwo;
  }

  @NonNull
  public static SwitchEditBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The labeled block lets any failed lookup break to the shared error path with id still set to
    // the ID searched for.
    missingId: {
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

      // The toggle is looked up between rows two and three, so its absence is reported before any
      // later row or input.
      id = R.id.toggle;
      SwitchCompat toggle = ViewBindings.findChildViewById(rootView, id);
      if (toggle == null) {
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

      id = R.id.input_one;
      EditText inputOne = ViewBindings.findChildViewById(rootView, id);
      if (inputOne == null) {
        break missingId;
      }

      id = R.id.input_two;
      EditText inputTwo = ViewBindings.findChildViewById(rootView, id);
      if (inputTwo == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only now, after every child was found; another root type
      // throws ClassCastException.
      return new SwitchEditBinding((LinearLayout) rootView, rowOne, rowTwo, toggle, rowThree, rowFour,
          inputOne, inputTwo);
    }
    // getResourceName maps the failed numeric ID to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
