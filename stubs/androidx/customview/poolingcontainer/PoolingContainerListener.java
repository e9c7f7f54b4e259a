// Stand-in for androidx.customview.poolingcontainer.PoolingContainerListener (androidx customview-poolingcontainer, not served here): the listener viewtag.DisposableHolder releases.
package androidx.customview.poolingcontainer;

public interface PoolingContainerListener {
  void onRelease();
}
