package viewtag;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;

final class DisposableHolder {
  private final ArrayList items = new ArrayList();

  public DisposableHolder() {}

  /**
   * When the list is empty, lastIndex is -1 and nothing happens.
   */
  public final void disposeLast() {
    int lastIndex = CollectionsKt.getLastIndex(this.items);
    if (lastIndex > -1) {
      Object obj = this.items.get(lastIndex);
      android.support.v4.media.session.b_2.a(obj);
      throw null;
    }
  }
}
