/*
 * Provides developer diagnostics for a wheel: a live calibration offset fed by wheel-data bus
 * events, a fault list that needs a connection, a manual event upload, and a dialog that posts a
 * synthetic service-alert event for regression testing. onCreate keeps the activity and injects
 * dependencies, onCreateView inflates the layout, and the view binder attaches the click handlers.
 * The regression dialog collects miles and seconds and converts them to kilometres and
 * milliseconds before posting.
 */
package com.weltatia.mywheel.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.CoreServiceActivity;
import com.weltatia.mywheel.service.SpLog;
import com.weltatia.mywheel.service.bluetooth.WheelDataServiceCollector;
import com.weltatia.mywheel.service.cloud.api_client.IResultHandler;
import com.weltatia.mywheel.service.cloud.data.EventSyncer;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.service.cloud.data.trips.TripUtils;
import com.weltatia.mywheel.service.cloud.thirdparty.SegmentUtils;
import com.weltatia.mywheel.ui.PopupHandler;

import javax.inject.Inject;

public class SettingsWheelDiagnostics extends ProfileRootFragment {

    /**
     * Tag used when logging a failed event sync.
     */
    private static final String LOG_TAG = SettingsWheelDiagnostics.class.getSimpleName();

    @Inject
    public SharedPrefUtils mSharedPrefUtils;
    @Inject
    public EventSyncer mEventSyncer;
    @Inject
    public Bus mBus;

    /**
     * Set by the view binder and cleared on unbind. The wheel-data handler writes into it.
     */
    @Bind(R.id.settings_wheel_diag_calibration)
    protected TextView mCalibrationOffset;

    /**
     * Kept from onCreate so the regression dialog can build its strings and the dialog itself from
     * one stored activity.
     */
    protected Activity mActivity;

    /**
     * Bus event posted by the regression dialog. All distances are stored in kilometres after
     * conversion from miles.
     */
    public static class RegressionTestServiceAlertEvent {
        public Double totalOdo;
        public float nextThreshold;
        public Double tripOdo;
        public long timerDuration;

        /**
         * Each string is parsed with Double.valueOf, so a non-numeric entry throws
         * NumberFormatException. The threshold is narrowed to float after conversion with
         * TripUtils.milesToKilometers.
         */
        public RegressionTestServiceAlertEvent(String totalOdo, String nextThreshold, String tripOdo, long timerDuration) {
            this.totalOdo = TripUtils.milesToKilometers(Double.valueOf(totalOdo));
            this.nextThreshold = (float)TripUtils.milesToKilometers(Double.valueOf(nextThreshold));
            this.tripOdo = TripUtils.milesToKilometers(Double.valueOf(tripOdo));
            this.timerDuration = timerDuration;
        }

        /**
         * Overload for a threshold already held as a float, used when the dialog falls back to the
         * stored interval. The float is still treated as miles and converted the same way.
         */
        public RegressionTestServiceAlertEvent(String totalOdo, float nextThreshold, String tripOdo, long timerDuration) {
            this.totalOdo = TripUtils.milesToKilometers(Double.valueOf(totalOdo));
            this.nextThreshold = (float)TripUtils.milesToKilometers(Double.valueOf(nextThreshold));
            this.tripOdo = TripUtils.milesToKilometers(Double.valueOf(tripOdo));
            this.timerDuration = timerDuration;
        }
    }

    /**
     * Bus delivery may come on another thread, so the text update is moved to the UI thread. It is
     * skipped when the fragment is not attached.
     */
    @Subscribe
    public void onWheelData2(final WheelDataServiceCollector.WheelData2Event wheelData2Event) {
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCalibrationOffset.setText(String.valueOf(wheelData2Event.getWheelData2().getCalibrationOffset()));
                }
            });
        }
    }

    /**
     * Multiplying by this turns seconds into milliseconds: entering 30 gives 30000.
     */
    private static final long MS_PER_SECOND = 1000;

    public SettingsWheelDiagnostics() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before injection so the regression dialog can use it later.
        mActivity = getActivity();
        ((CoreServiceActivity)getActivity()).getSpDaggerComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Tags the screen for analytics on every view creation.
        SegmentUtils.tagScreen("PROFILE_CATEGORY", "Settings Weltatia", getActivity());
        // The layout is kept in mRootView; the method returns the superclass result rather than
        // this view.
        mRootView = inflater.inflate(R.layout.fragment_settings_wheel_diagnostics, container, false);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @OnClick(R.id.settings_weltatia_faults)
    public void onFaults() {
        // The fault list opens only while a wheel is connected. Otherwise a dialog with a no-op OK
        // button is shown, and only if the fragment is attached.
        if(mSpDeviceConnectionManager.isConnected()){
            // Navigation is requested by posting a change-fragment event on the bus; this fragment
            // does not switch fragments itself.
            mBus.post(new ProfilePresenter.ChangeSettingsFragmentEvent(ProfilePresenter.RequestedFragment.FAULT_LIST));
        } else {
            if (isAdded()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Weltatia Diagnostics")
                                .setMessage("Unable to view information, not connected to a wheel.")
                                .setPositiveButton(getString(R.string.ok_lowercase), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                    }
                });
            }
        }
    }

    @OnClick(R.id.settings_weltatia_flush_events)
    public void onFlush(){
        // On success, a toast event for the popup handler is posted, but only while the fragment
        // is attached. A failure is only logged, and the user sees nothing.
        mEventSyncer.syncEvents(true, new IResultHandler<Void>() {
            @Override
            public void handleResult(Void result) {
                if (isAdded()) {
                    mBus.post(new PopupHandler.ToastEvent(getActivity().getString(R.string.events_uploaded)));
                }
            }

            @Override
            public void handleException(Exception exception) {
                SpLog.i(LOG_TAG, "unable to sync events", exception);
            }
        });
    }

    @OnClick(R.id.settings_weltatia_service_alert_trigger)
    public void onServiceAlertRegression() {
        // Builds four number-only fields in a vertical layout. The plain number input type allows
        // no decimal point or minus sign, so only whole non-negative values can be typed.
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);

        final EditText totalOdo = new EditText(mContext);
        totalOdo.setInputType(InputType.TYPE_CLASS_NUMBER);
        totalOdo.setHint(mActivity.getString(R.string.service_alert_regression_total_odo));
        layout.addView(totalOdo);

        final EditText nextThreshold = new EditText(mContext);
        nextThreshold.setInputType(InputType.TYPE_CLASS_NUMBER);
        nextThreshold.setHint(mActivity.getString(R.string.service_alert_regression_next_threshold));
        layout.addView(nextThreshold);

        final EditText tripOdo = new EditText(mContext);
        tripOdo.setInputType(InputType.TYPE_CLASS_NUMBER);
        tripOdo.setHint(mActivity.getString(R.string.service_alert_regression_trip_odo));
        layout.addView(tripOdo);

        final EditText timerDuration = new EditText(mContext);
        timerDuration.setInputType(InputType.TYPE_CLASS_NUMBER);
        timerDuration.setHint(mActivity.getString(R.string.service_alert_regression_timer_duration));
        layout.addView(timerDuration);

        new AlertDialog.Builder(mActivity)
            .setTitle(mActivity.getString(R.string.service_alert_regression_title))
            .setView(layout)
            .setPositiveButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    long timerDurationToPost;
                    RegressionTestServiceAlertEvent regTest;

                    // Both odometer fields are required. If either is empty, a toast is shown and
                    // nothing is posted; the positive button closes the dialog either way.
                    if (totalOdo.getText().toString().equals("") || tripOdo.getText().toString().equals("")) {
                        Toast.makeText(mContext, "Odometer values cannot be null", Toast.LENGTH_LONG).show();
                    } else {
                        // An empty timer posts 0 ms. Otherwise the whole-second entry is parsed
                        // with Long.valueOf and scaled to milliseconds.
                        if(timerDuration.getText().toString().equals("")) {
                            timerDurationToPost = 0;
                        } else {
                            timerDurationToPost = Long.valueOf(timerDuration.getText().toString()) * MS_PER_SECOND;
                        }

                        // With no threshold entered, the stored kilometre interval is converted
                        // back to miles, because the event constructor converts its argument from
                        // miles again. The round trip keeps the posted threshold in kilometres;
                        // 160.934 is used when nothing is stored.
                        if (nextThreshold.getText().toString().equals("")) {
                            // Input uses the stored service interval
                            float nextServiceIntervalKm = mSharedPrefUtils.getFloat("NEXT_SERVICE_NEEDED_IN_KM", 160.934F);
                            regTest = new RegressionTestServiceAlertEvent(totalOdo.getText().toString(), TripUtils.kilometersToMiles(nextServiceIntervalKm), tripOdo.getText().toString(), timerDurationToPost);
                        } else {
                            regTest = new RegressionTestServiceAlertEvent(totalOdo.getText().toString(), nextThreshold.getText().toString(), tripOdo.getText().toString(), timerDurationToPost);
                        }

                        // Posted only when both odometers were given. Subscribers receive
                        // kilometres and milliseconds.
                        mBus.post(regTest);
                    }
                }
            }).show();
    }

    /**
     * The view binder also attaches this to the back view.
     */
    @OnClick(R.id.back)
    public void onBack() {
        onBackPressed();
    }
}
