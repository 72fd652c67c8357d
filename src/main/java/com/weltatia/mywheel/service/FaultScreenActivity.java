package com.weltatia.mywheel.service;

import android.os.Bundle;

import com.weltatia.mywheel.ui.faults.FaultFragment;

/**
 * Shows the wheel's active faults and hazards (FaultFragment) over the main and ride screens.
 * FaultFragment finishes this activity once nothing is left to show.
 */
public class FaultScreenActivity extends CoreServiceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // FaultFragment retains its instance, so after a configuration change the fragment
        // manager brings the existing one back.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, FaultFragment.newInstance(),
                            FaultFragment.class.getSimpleName())
                    .commit();
        }
    }
}
