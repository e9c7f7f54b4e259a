package com.lanretix.android.mamoru.commons;

import androidx.fragment.app.FragmentActivity;

public interface FragmentHost extends ContextProvider {
    /**
     * Returns the hosting activity, or null when it is missing, finishing or destroyed.
     */
    FragmentActivity getSafeActivity();
}
