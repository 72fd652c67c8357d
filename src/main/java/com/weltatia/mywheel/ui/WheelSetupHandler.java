/*
 * Drives the wheel setup panel of the ride screen: a bus connection event shows a naming prompt
 * when the auth manager asks for one, and saving or deferring the name hides that prompt.
 * Calibration voltage readings at or above 3000 switch the wheel off and show calibration
 * instructions; a later reading at or below 1000 while they are shown restores standard mode and
 * posts a success popup. Readings in between leave the state unchanged. Naming takes precedence:
 * voltage handling is skipped while the naming prompt is pending, and the stored reading is
 * checked again once naming finishes.
 */
package com.weltatia.mywheel.ui;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.SpLog;
import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;
import com.weltatia.mywheel.service.bluetooth.WheelAuthManager;
import com.weltatia.mywheel.service.cloud.data.LocalMode;
import com.weltatia.mywheel.service.cloud.data.ModeSelector;
import com.weltatia.mywheel.sharedui.common.UiUtils;

public class WheelSetupHandler {
	/**
	 * The gap between this value and the upper limit means a reading must fall well below the
	 * trigger level before calibration counts as done.
	 */
	private static final double CALIBRATION_COMPLETE_VOLTAGE = 1000;
	private static final double MAX_ALLOWED_CALLIBRATION_VOLTAGE = 3000;
	private static final String LOG_TAG = WheelSetupHandler.class.getSimpleName();
	public Bus mBus;
	public WheelAuthManager mWheelAuthManager;
	public ModeSelector mModeSelector;
	public Activity mActivity;
	protected String mWheelName;
	/**
	 * Last reading received; it stays 0.0 until the first reading, so finishing the name step
	 * before any reading just hides the setup panel.
	 */
	private double mCalibOffsetVoltage;

	View mRideContainer;
	View mSetupContainer;

	EditText mName;
	View mNameContainer;
	TextView mCalibrationTopText;
	TextView mCalibrationBottomText;
	View mCalibrationInstructions;
	Button mNameChangeButton;
	Button mChangeNameLaterButton;
	private boolean mIsShowingCalibration = false;

	public WheelSetupHandler(Bus bus, WheelAuthManager wheelAuthManager, ModeSelector modeSelector,
							 Activity activity, View root) {
		mBus = bus;
		mWheelAuthManager = wheelAuthManager;
		mModeSelector = modeSelector;
		mActivity = activity;

		mRideContainer = root.findViewById(R.id.ride_fragment_default);
		mSetupContainer = root.findViewById(R.id.ride_fragment_wheel_setup);

		mName = (EditText) root.findViewById(R.id.ride_fragment_change_name_text);
		mNameContainer = root.findViewById(R.id.ride_fragment_wheel_setup_name);
		mCalibrationTopText = (TextView) root.findViewById(R.id.ride_fragment_wheel_setup_calib_top_text);
		mCalibrationBottomText = (TextView) root.findViewById(R.id.ride_fragment_wheel_setup_calib_bottom_text);
		mCalibrationInstructions = root.findViewById(R.id.ride_fragment_wheel_setup_calib_instructions);
		mNameChangeButton = (Button) root.findViewById(R.id.ride_fragment_change_name_button);
		mChangeNameLaterButton = (Button) root.findViewById(R.id.ride_fragment_change_name_later_button);

		mName.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					changeName();
					return true;
				}
				return false;
			}
		});
		mNameChangeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeName();
			}
		});
		mChangeNameLaterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeNameLater();
			}
		});
		mBus.register(this);
	}

	public void changeName() {
		String newName = getWheelName();
		// A whitespace-only name such as "  " trims to empty and only raises a toast; an accepted
		// name is stored untrimmed.
		if ("".equals(newName.trim())) {
			mBus.post(new PopupHandler.ToastEvent(mActivity.getString(R.string.name_is_empty)));
		}
		else {
			UiUtils.hideKeyboard(mActivity);
			mWheelName = newName;
			mWheelAuthManager.setWheelName(mWheelName);
			onNameChangeFinished();
		}
	}

	public String getWheelName() {
		return mName.getText().toString();
	}

	public void changeNameLater() {
		// With the name cleared, calibration instructions fall back to the generic wheel string
		// resource.
		mWheelAuthManager.didPromptWheelName();
		mWheelName = null;
		onNameChangeFinished();
	}

	@Subscribe
	public void onWheelConnectionStateEvent(SpDeviceConnectionManager.WheelUiConnectionStateEvent event) {
		switch (event.getState()) {
			case CONNECTED:
				onConnected(event.getDeviceName());
				break;
			case DISCONNECTED:
				// Only a disconnect during calibration restores standard mode; the calibration
				// panel and flag are left as they are.
				if (mIsShowingCalibration) {
					mModeSelector.selectMode(LocalMode.STANDARD_MODE);
				}
				break;
		}
	}

	protected void onNameChangeFinished() {
		mNameContainer.setVisibility(View.GONE);
		// Example: a reading of 3200 stored while the prompt held back voltage handling is now
		// re-run so the instructions can appear.
		if (mCalibOffsetVoltage >= MAX_ALLOWED_CALLIBRATION_VOLTAGE) {
			onCalibrationVoltageRead(mCalibOffsetVoltage);
		}
		else {
			mSetupContainer.setVisibility(View.GONE);
		}
	}

	void onConnected(final String wheelName) {
		// The view changes are run on the UI thread, whichever thread posts the connection event.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWheelName = wheelName;
				if (mWheelAuthManager.shouldPromptToNameConnectedWheel()) {
					mSetupContainer.setVisibility(View.VISIBLE);
					mNameContainer.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Example: 3200 switches to off mode, if not already off, and shows instructions once; 1500
	 * does nothing; 800 with instructions showing completes calibration.
	 */
	synchronized void onCalibrationVoltageRead(double voltage) {
		mCalibOffsetVoltage = voltage;
		if (!mWheelAuthManager.shouldPromptToNameConnectedWheel()) {
			if (voltage >= MAX_ALLOWED_CALLIBRATION_VOLTAGE) {
				if (!mModeSelector.getCurrentModeName().equals(LocalMode.MODE_NAME_OFF))
					mModeSelector.selectMode(LocalMode.OFF_MODE);
				if (!mIsShowingCalibration)
					showCalibrationInstructions();
			}
			else if (voltage <= CALIBRATION_COMPLETE_VOLTAGE && mIsShowingCalibration) {
				onCalibrationSuccess();
			}
		}
	}

	private void showCalibrationInstructions() {
		SpLog.i(LOG_TAG, "Calibration offset outside of desired range: " + mCalibOffsetVoltage);
		if (mWheelName == null) {
			mWheelName = mActivity.getString(R.string.your_wheel_no_caps);
		}
		mCalibrationTopText.setText(mActivity.getString(R.string.calibration_text_top, mWheelName));
		mCalibrationBottomText.setText(mActivity.getString(R.string.calibration_text_bottom, mWheelName));
		mRideContainer.setVisibility(View.GONE);
		mSetupContainer.setVisibility(View.VISIBLE);
		mCalibrationInstructions.setVisibility(View.VISIBLE);
		mIsShowingCalibration = true;
	}

	/**
	 * Clearing the flag lets a later high reading show the instructions again.
	 */
	private void onCalibrationSuccess() {
		mSetupContainer.setVisibility(View.GONE);
		mRideContainer.setVisibility(View.VISIBLE);
		mIsShowingCalibration = false;
		mModeSelector.selectMode(LocalMode.STANDARD_MODE);
		mBus.post(new PopupHandler.PopupEvent(mActivity.getString(R.string.wheel_setup_complete),
				mActivity.getString(R.string.calibration_success)));
	}
}
