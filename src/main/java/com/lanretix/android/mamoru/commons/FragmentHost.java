package com.lanretix.android.mamoru.commons;

import androidx.fragment.app.FragmentActivity;

public interface FragmentHost extends ContextProvider {
    /**
     * Despite its name, this returns the activity itself.
     */
    FragmentActivity getFragmentManager();
}
