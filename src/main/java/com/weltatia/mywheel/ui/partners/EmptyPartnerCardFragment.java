package com.weltatia.mywheel.ui.partners;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltatia.mywheel.R;

/**
 * This fragment displays a card that appears when partner hubs are not being
 * displayed in the pager view, because we are not near a partner hub.
 *
 */
public class EmptyPartnerCardFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Passing false leaves attaching the view to the pager's container to the fragment
        // machinery.
        View rootView = inflater.inflate(R.layout.no_nearby_partners_card,
                container, false);

        return rootView;
    }

}
