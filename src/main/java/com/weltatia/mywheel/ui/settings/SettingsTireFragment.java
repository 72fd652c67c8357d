/*
 * Shows a dialog for choosing a tire size for a wheel, offering either the 700C or the 26-inch set
 * of options depending on the rim size. showDialog must be called first: it inflates the layout,
 * stores the wheel, rim size and bus, registers this object on the bus, picks the visible radio
 * group and shows the dialog. Tapping select runs onSelect, which turns the checked option into a
 * wheel radius. It writes that radius to the wheel, flags offline changes and posts a
 * TireSizeChangeEvent. The dialog closes whether or not an option was checked. dismiss and
 * isShowing work on the dialog that showDialog created.
 */
package com.weltatia.mywheel.ui.settings;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;

import com.squareup.otto.Bus;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.bluetooth.models.WheelConfigData;
import com.weltatia.mywheel.service.cloud.models.wheel.Wheel;

public class SettingsTireFragment {

    private Dialog mDialog;

    private Wheel mCurrentWheel;
    /**
     * With this unknown default, setTireOptions picks no group, so no size can be read until a
     * known rim size is passed in.
     */
    private WheelConfigData.RimSize mRimSize = WheelConfigData.RimSize.RIM_UNKNOWN;

    protected View mRootView;

    private RadioGroup radioGroup26In;
    private RadioGroup radioGroup700C;
    private RadioGroup mRadioGroup;

    private Bus mBus;


    void onSelect() {
        // A result of -1, for example with nothing checked, skips the update entirely, but the
        // dialog below still closes.
        if (getSelectedTireSize() != -1) {
            mCurrentWheel.setWheelRadius(getSelectedTireSize());
            // Flags the wheel as edited locally, and the posted event carries the same Wheel
            // object to bus subscribers.
            mCurrentWheel.hasOfflineChanges = true;
            mBus.post(new TireSizeChangeEvent(mCurrentWheel));
        }
        mDialog.dismiss();
    }

    void showDialog(Activity activity, Wheel wheel, WheelConfigData.RimSize rimSize, Bus bus) {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        // Inflated without a parent, because the dialog becomes its container at setContentView.
        View dialogView = layoutInflater.inflate(R.layout.fragment_tire_settings, null);

        radioGroup26In = (RadioGroup) dialogView.findViewById(R.id.tire_size_26_in_radio_group);
        radioGroup700C = (RadioGroup) dialogView.findViewById(R.id.tire_size_700_c_radio_group);

        mCurrentWheel = wheel;
        mRimSize = rimSize;

        mBus = bus;
        mBus.register(this);

        setTireOptions();

        mDialog = new Dialog(activity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(dialogView);

        // The button is found through the dialog, which only works after setContentView has
        // attached dialogView.
        mDialog.findViewById(R.id.select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSelect();
            }
        });

        mDialog.show();
    }

    private void setTireOptions() {
        // RIM_UNKNOWN matches no case, so both groups keep their inflated visibility and
        // mRadioGroup is left as it was.
        switch (mRimSize) {
            case RIM_700C:
                mRadioGroup = radioGroup700C;
                radioGroup700C.setVisibility(View.VISIBLE);
                radioGroup26In.setVisibility(View.GONE);
                break;
            case RIM_26IN:
                mRadioGroup = radioGroup26In;
                radioGroup26In.setVisibility(View.VISIBLE);
                radioGroup700C.setVisibility(View.GONE);
                break;
        }
    }

    // Wheel radius for the checked tire option, or -1 if none is checked
    private double getSelectedTireSize() {
        if (mRadioGroup == null) {
            return -1;
        }
        // Ids from both groups share one switch, and only the visible group is queried. Example:
        // with group1_button2 checked this returns 349.0. With nothing checked, the checked id is
        // -1, which reaches default and also returns -1. group0_button4 and group1_button0 both
        // map to 343.0.
        switch (mRadioGroup.getCheckedRadioButtonId()) {
            case R.id.group0_button0:
                return 318.0;
            case R.id.group0_button1:
                return 324.0;
            case R.id.group0_button2:
                return 330.0;
            case R.id.group0_button3:
                return 337.0;
            case R.id.group0_button4:
                return 343.0;
            case R.id.group1_button0:
                return 343.0;
            case R.id.group1_button1:
                return 347.0;
            case R.id.group1_button2:
                return 349.0;
            case R.id.group1_button3:
                return 352.0;
            case R.id.group1_button4:
                return 359.0;
            case R.id.group1_button5:
                return 363.0;
            case R.id.group1_button6:
                return 368.0;
            default:
                return -1;
        }
    }

    void dismiss() {
        // Both dismiss and isShowing throw NullPointerException before showDialog has run, because
        // mDialog is only created there.
        mDialog.dismiss();
    }

    boolean isShowing() {
        return mDialog.isShowing();
    }

    /**
     * Bus event holding a reference to the wheel whose radius onSelect has just set.
     */
    public static class TireSizeChangeEvent {
        private Wheel mWheel;

        public TireSizeChangeEvent(Wheel wheel) {
            mWheel = wheel;
        }

        public Wheel getWheel() {
            return mWheel;
        }
    }
}
