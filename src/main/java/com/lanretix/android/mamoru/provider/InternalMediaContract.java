/*
 * Holds the URI for the provider's internalmedia table, whose rows use the platform media column
 * names.
 */
package com.lanretix.android.mamoru.provider;

import android.net.Uri;
import android.provider.MediaStore;

abstract class InternalMediaContract implements MediaStore.MediaColumns {
    
    public static final Uri internalMediaUri = Uri.parse("content://" + CloudMediaContract.AUTHORITY + "/internalmedia");
}
