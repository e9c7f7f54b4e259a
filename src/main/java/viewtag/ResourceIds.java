package viewtag;

/**
 * View.setTag(int, Object) requires resource ids as keys, so plain constants cannot be used.
 */
public abstract class ResourceIds {
  public static final int viewTagKey = 2131296758;
  public static final int viewFlagKey = 2131296576;
}
