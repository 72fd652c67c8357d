/*
 * Shows one fault as a card. The static factory packs the cause, solution, fault numbers and a
 * rollover flag into the fragment's arguments. When the view is created, those arguments are read
 * back into the bound text views. If the flag is set, a container is revealed that opens the
 * recumbent calibration screen when tapped.
 */
package com.weltatia.mywheel.ui.faults;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.weltatia.mywheel.R;
import com.weltatia.mywheel.ui.calibration.RecumbentCalibrationActivity;

public class FaultCardFragment extends Fragment {

    /**
     * Argument bundle keys, shared by newInstance and onCreateView.
     */
    static final String CAUSE_KEY = "CAUSE_KEY";
    static final String SOLUTION_KEY = "SOLUTION_KEY";
    static final String FAULTS_KEY = "FAULTS_KEY";
    static final String ROLLOVER_KEY = "ROLLOVER_KEY";

    @Bind(R.id.fault_cause) protected TextView mCause;
    @Bind(R.id.fault_solution) protected TextView mSolution;
    @Bind(R.id.fault_numbers) protected TextView mFaults;
    @Bind(R.id.rollover_container) protected LinearLayout mRolloverContainer;

    public static FaultCardFragment newInstance(final String cause, final String solution,
                                                final String faults, final boolean isCritical) {
        FaultCardFragment fragment = new FaultCardFragment();
        Bundle bundle = new Bundle();
        bundle.putString(FAULTS_KEY, faults);
        bundle.putString(CAUSE_KEY, cause);
        bundle.putString(SOLUTION_KEY, solution);
        // The isCritical parameter is stored under the rollover key. It only controls whether the
        // recalibration container is shown.
        bundle.putBoolean(ROLLOVER_KEY, isCritical);

        fragment.setArguments(bundle);
        return fragment;
    }

    @OnClick(R.id.rollover_container)
    public void onRecalibratingClick() {
        // Starts the calibration screen as a new activity. This fragment is not told of the
        // result.
        Intent intent = new Intent(getActivity(), RecumbentCalibrationActivity.class);
        getActivity().startActivity(intent);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // The view is inflated unattached, because the fragment manager adds it to the container
        // itself.
        View v  = inflater.inflate(R.layout.single_fault_card, container, false);
        ButterKnife.bind(this, v);

        Bundle bundle = getArguments();

        mCause.setText(bundle.getString(CAUSE_KEY));
        mSolution.setText(bundle.getString(SOLUTION_KEY));
        mFaults.setText(bundle.getString(FAULTS_KEY));
        // The container is only ever made visible here. When the flag is false, it keeps whatever
        // visibility the layout gives it.
        if (bundle.getBoolean(ROLLOVER_KEY)) {
            mRolloverContainer.setVisibility(View.VISIBLE);
        }

        return v;
    }
}
