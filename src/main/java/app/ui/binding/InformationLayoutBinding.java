package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.views.InformationLayout;

/**
 * The root itself is the InformationLayout, and it holds one LinearLayout container.
 */
public final class InformationLayoutBinding {
  @NonNull
  private final InformationLayout rootView;

  @NonNull
  public final LinearLayout container;

  private InformationLayoutBinding(@NonNull InformationLayout rootView,
      @NonNull LinearLayout container) {
    this.rootView = rootView;
    this.container = container;
  }

  @NonNull
  public InformationLayout getRoot() {
    return rootView;
  }

  /**
   * rootView must be an InformationLayout. The cast at the end fails otherwise.
   */
  @NonNull
  public static InformationLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      return new InformationLayoutBinding((InformationLayout) rootView, container);
    }
    // Reached only when the container id is not found under rootView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
