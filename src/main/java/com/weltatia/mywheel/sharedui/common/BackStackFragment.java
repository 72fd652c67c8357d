package com.weltatia.mywheel.sharedui.common;

/**
 * Interface for Fragments that wish to be able to manipulate the back stack
 */
public interface BackStackFragment {

    /**
     * Hosts call this on a back press so the fragment can handle the navigation itself.
     */
    void onBackPressed();
}
