/*
 * Loads a drawable resource into an ImageView with Glide, picking the Glide scope from whatever
 * host object the caller holds.
 */
package com.lanretix.android.mamoru.commons;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public abstract class GlideImageLoader {

    /**
     * The order of checks matters: FragmentActivity comes before Activity, and both come before
     * Context, because an activity is also a Context and the narrower Glide.with overload ties
     * requests to that host's lifecycle. Any other object is logged and yields null.
     */
    protected static RequestManager getRequestManager(Object base) {

    	RequestManager request = null;

        if (base instanceof Fragment) {
            request = Glide.with((Fragment) base);
        } else if (base instanceof View) {
            request = Glide.with((View) base);
        } else if (base instanceof FragmentActivity) {
            request = Glide.with((FragmentActivity) base);
        } else if (base instanceof Activity) {
            request = Glide.with((Activity) base);
        } else if (base instanceof Context) {
            request = Glide.with((Context) base);
        } else {
            AppLogger.error("cannot \"with\" instance base=" + base);
        }

        return request;
    }

	public static void loadImageInto(Object base, ImageView target, int resourceId) {

		RequestManager requestManager = getRequestManager(base);
        // A null manager from an unsupported base means the image is silently not loaded. Disk
        // caching is off, so nothing is written to or read from Glide's disk cache.
        if (requestManager != null) {
            requestManager.load(resourceId)
                  .diskCacheStrategy(DiskCacheStrategy.NONE)
                  .into(target);
        }
    }
}
