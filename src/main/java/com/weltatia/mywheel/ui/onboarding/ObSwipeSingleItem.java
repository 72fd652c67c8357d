package com.weltatia.mywheel.ui.onboarding;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * This fragment is only used to display a layout. This layout could be passed through
 * newInstance(layoutResourceId). The layoutResourceId must refer to an existing layout
 * resource.
 *
 * Use the {@link ObSwipeSingleItem#newInstance(int layoutResourceId)} factory method to create an
 * instance of this fragment.
 */
public class ObSwipeSingleItem extends Fragment {
    private static final String ARG_KEY_LAYOUT = "ARG_KEY_LAYOUT";

    /**
     * The layout id travels in the arguments Bundle, so a fragment the system recreates still
     * knows which layout to inflate.
     */
    public static ObSwipeSingleItem newInstance(int layoutResourceId) {
        ObSwipeSingleItem f = new ObSwipeSingleItem();
        Bundle args = new Bundle();
        args.putInt(ARG_KEY_LAYOUT, layoutResourceId);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final Bundle args = getArguments();
        // attachToRoot is false because the fragment machinery adds the returned view to
        // container.
        return inflater.inflate(args.getInt(ARG_KEY_LAYOUT), container, false);
    }
}
