/*
 * Runs a recumbent calibration on the connected wheel and shows whether it worked. A tap sends the
 * calibration command, shows a progress view and moves a small state machine to REQUESTED. After a
 * short delay a timer moves it to AWAITING_RESULT. While awaiting, the next wheel data event on
 * the Otto bus is checked for two sentinel chainstay offsets, and the screen shows either an error
 * dialog or the success panel. Both outcomes return the state to IDLE. A Bluetooth disconnect
 * during a request also ends it with an error dialog, and the user can retry from that dialog.
 */
package com.weltatia.mywheel.ui.calibration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.CoreServiceActivity;
import com.weltatia.mywheel.service.bluetooth.SpDeviceCommunicationManager;
import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;
import com.weltatia.mywheel.service.bluetooth.SpDeviceManagerProvider;
import com.weltatia.mywheel.service.bluetooth.WheelDataServiceCollector;
import com.weltatia.mywheel.service.cloud.thirdparty.SegmentUtils;
import com.weltatia.mywheel.sharedui.progress.ProgressView;

import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

public class RecumbentCalibrationActivity extends CoreServiceActivity {

    /**
     * Request lifecycle. Data and disconnect events are acted on only in some of these states.
     */
    enum CalState {
        IDLE,
        QUEUED, //Request before connecting to wheel
        REQUESTED,
        AWAITING_RESULT
    }

    /**
     * Sentinel offsets reported for a failed calibration. They are boxed Doubles, so the checks
     * below compare them by value with equals.
     */
    protected static final Double UNEXPECTED_OFFSET = 270.0;
    protected static final Double ROLLOVER_OFFSET = 280.0;

    protected CalState mCalState = CalState.IDLE;

    /**
     * Milliseconds between sending the command and starting to accept result data.
     */
    protected static final int CAL_DELAY = 500;

    @Inject public Bus mBus;
    @Inject public SpDeviceCommunicationManager mSpDeviceCommunicationManager;
    @Inject public SpDeviceManagerProvider mSpDeviceManagerProvider;
    @Inject public ProgressView mProgressView;

    /**
     * Tracks whether the progress view is up, so show and hide calls stay balanced.
     */
    protected boolean progressShown = false;

    protected Timer readCalTimer;

    @Bind(R.id.calibration_instructions) protected LinearLayout calContainer;
    @Bind(R.id.calibration_success) protected LinearLayout calSuccess;
    @Bind(R.id.calibration_contact_support) protected TextView supportText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection must come before register, because mBus is null until it is injected.
        getSpDaggerComponent().inject(this);
        mBus.register(this);

        setContentView(R.layout.fragment_calibration);
        // Binding must come before supportText is used below.
        ButterKnife.bind(this);

        setTitle(R.string.calibration);

        // Makes links in the support text clickable.
        supportText.setMovementMethod(LinkMovementMethod.getInstance());

        // Replays a calibration that was queued while no communication manager was available.
        if (mCalState.equals(CalState.QUEUED)) {
            onCalibrationClick();
        }
    }

    @OnClick(R.id.recumbent_cal)
    protected void onCalibrationClick() {
        // With no manager the request is only marked QUEUED and nothing is sent.
        if (mSpDeviceCommunicationManager != null) {
            mSpDeviceCommunicationManager.onRecumbentCalibration();
            mCalState = CalState.REQUESTED;
            showProgress(getString(R.string.calibrating_progress));

            // The timer task runs on the Timer's own thread. It flips the state after CAL_DELAY,
            // so wheel data that arrives inside the first 500 ms is ignored. It then cancels the
            // timer so the thread ends after one run.
            readCalTimer = new Timer();
            readCalTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mCalState = CalState.AWAITING_RESULT;
                    readCalTimer.cancel();
                }
            }, CAL_DELAY);
        } else {
            mCalState = CalState.QUEUED;
        }
    }

    @OnClick(R.id.cal_complete)
    public void onCalComplete() {
        this.finish();
    }

    @Override
    protected void onDestroy() {
        mBus.unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onWheelConnectionStateEvent(SpDeviceConnectionManager.WheelUiConnectionStateEvent event) {
        switch (event.getState()) {
            case DISCONNECTED:
                // A disconnect is reported only while a request is in flight (REQUESTED or
                // AWAITING_RESULT).
                if (!mCalState.equals(CalState.QUEUED) && !mCalState.equals(CalState.IDLE)) {
                    //show some UI
                    showErrorDialog(R.string.calibration_error_bt_title,
                            R.string.calibration_error_bt_title);
                }
                break;
        }
    }

    @Subscribe public void onWheelData2Read(final WheelDataServiceCollector.WheelData2Event wheelData2Event) {
        // Example: a value of 270.0 gives the unexpected-error dialog, 280.0 gives the rollover
        // dialog, and any other value, such as 12.5, is logged as a success and shows the success
        // panel.
        if (mCalState.equals(CalState.AWAITING_RESULT)) { //Ignore all calls other than calibration

            Double val = wheelData2Event.getWheelData2().getChainstayOffset();

            if (val.equals(UNEXPECTED_OFFSET)) {
                showErrorDialog(R.string.calibration_error_unexpected_title,
                        R.string.calibration_error_unexpected_body);
            } else if (val.equals(ROLLOVER_OFFSET)) {
                showErrorDialog(R.string.calibration_error_rollover_title,
                        R.string.calibration_error_rollover_body);
            } else {
                SegmentUtils.calibratedForRecumbentBike(true, null, this);
                showSuccess();
            }
        }
    }

    /**
     * Resets to IDLE first, so later data events are ignored until the user retries.
     */
    protected void showErrorDialog(final int titleRes, final int bodyRes) {
        mCalState = CalState.IDLE;
        hideProgress();
        buildErrorDialog(titleRes, bodyRes);
    }

    protected void buildErrorDialog(final int titleRes, final int bodyRes) {
        // Retry sends a fresh request through onCalibrationClick. Cancel only dismisses the
        // dialog. The failure is recorded with the resolved title text once the dialog is shown.
        new AlertDialog.Builder(this)
                .setTitle(getString(titleRes))
                .setMessage(getString(bodyRes))
                .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onCalibrationClick();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                })
                .show();
        SegmentUtils.calibratedForRecumbentBike(false, getString(titleRes), this);
    }

    /**
     * Swaps the instructions panel for the success panel. The user leaves through the completion
     * button or Back.
     */
    protected void showSuccess() {
        mCalState = CalState.IDLE;
        calContainer.setVisibility(View.GONE);
        calSuccess.setVisibility(View.VISIBLE);
        hideProgress();
    }

    public void showProgress(final String message) {
        if (!progressShown) {
            mProgressView.showProgress(message);
            progressShown = true;
        }
    }

    public void hideProgress() {
        if (progressShown) {
            mProgressView.hideProgress();
            progressShown = false;
        }
    }

    /**
     * Finishes directly instead of running the default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
