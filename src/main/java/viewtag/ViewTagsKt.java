/*
 * Attaches a DisposableHolder to views under a resource-ID tag and releases its listeners on
 * demand: disposeAll visits a view and every descendant, while disposeChildren visits only the
 * direct children. Both go through getOrCreateTag, which stores a new holder on first access.
 * setEnabledFlag keeps a separate Boolean under the second tag key.
 */
package viewtag;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewGroupKt;
import androidx.core.view.ViewKt;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

public abstract class ViewTagsKt {
  private static final int tagKey = ResourceIds.viewTagKey;
  private static final int flagKey = ResourceIds.viewFlagKey;

  /**
   * Calls disposeLast on each view yielded by ViewKt.getAllViews (the view and all its descendants), creating a holder for any view that has none.
   */
  public static final void disposeAll(View $this$disposeAll) {
    Intrinsics.checkNotNull($this$disposeAll, "<this>");
    Iterator<View> it = ViewKt.getAllViews($this$disposeAll).iterator();
    while (it.hasNext()) {
      View it2 = it.next();
      getOrCreateTag(it2).disposeLast();
    }
  }

  public static final void disposeChildren(ViewGroup $this$disposeChildren) {
    Intrinsics.checkNotNull($this$disposeChildren, "<this>");
    Iterator<View> it = ViewGroupKt.getChildren($this$disposeChildren).iterator();
    while (it.hasNext()) {
      View it2 = it.next();
      getOrCreateTag(it2).disposeLast();
    }
  }

  /**
   * A holder created here starts empty, so disposing through it has no effect at that moment, but
   * the tag stays on the view for later lookups.
   */
  private static final DisposableHolder getOrCreateTag(View $this$getOrCreateTag) {
    DisposableHolder holder = (DisposableHolder) $this$getOrCreateTag.getTag(tagKey);
    if (holder == null) {
      holder = new DisposableHolder();
      $this$getOrCreateTag.setTag(tagKey, holder);
    }
    return holder;
  }

  public static final void setEnabledFlag(View $this$setEnabledFlag, boolean enabled) {
    Intrinsics.checkNotNull($this$setEnabledFlag, "<this>");
    $this$setEnabledFlag.setTag(flagKey, Boolean.valueOf(enabled));
  }
}
