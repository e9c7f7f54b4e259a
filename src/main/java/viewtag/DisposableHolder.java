package viewtag;

import androidx.customview.poolingcontainer.PoolingContainerListener;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;

final class DisposableHolder {
  private final ArrayList items = new ArrayList();

  public DisposableHolder() {}

  /**
   * Releases the held listeners, last first. When the list is empty, lastIndex is -1 and nothing happens.
   */
  public final void disposeLast() {
    int lastIndex = CollectionsKt.getLastIndex(this.items);
    for (; lastIndex > -1; lastIndex--) {
      Object obj = this.items.get(lastIndex);
      ((PoolingContainerListener) obj).onRelease();
    }
  }
}
