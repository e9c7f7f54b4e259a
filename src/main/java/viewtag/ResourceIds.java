/*
 * Exposes two R.id values that ViewTagsKt uses as view tag keys.
 */
package viewtag;

import com.lanretix.android.mamoru.R;

public abstract class ResourceIds {
  public static final int viewTagKey = R.id.view_tag_key;
  public static final int viewFlagKey = R.id.view_flag_key;
}
