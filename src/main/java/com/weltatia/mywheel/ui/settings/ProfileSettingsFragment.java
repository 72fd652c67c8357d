/*
 * Settings screen offering a units switch, a chooser for the battery notification icon style, and
 * the app version text. onCreateView builds the icon list and inflates the layout before the base
 * class binds views. Choosing an icon only posts a request on the bus, and the shown icon changes
 * when an IconStyleEvent arrives. User events from SpUserManager set the switch to the user's
 * units, and toggling the switch writes the new units on that user and saves it after a short
 * delay.
 */
package com.weltatia.mywheel.ui.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.service.cloud.models.shared.User;
import com.weltatia.mywheel.service.phone.WheelBatteryNotifications;

public class ProfileSettingsFragment extends ProfileRootFragment {

    @Bind(R.id.profile_settings_units_switch)
    protected SwitchCompat mUnitsSwitch;

    @Bind(R.id.profile_settings_battery_icon)
    protected ImageView mBatteryIcon;

    @Bind(R.id.profile_settings_app_version)
    protected TextView mVersionNumber;

    /**
     * Order matters here: position 0 is fill-up and position 1 is circular, which matches how the
     * dialog maps its click index to a style.
     */
    protected BatteryIconItem[] mBatteryIcons;

    /**
     * toString returns the label because ArrayAdapter shows each item's toString in its text view.
     */
    private static class BatteryIconItem {
        public final String text;
        public final int icon;

        public BatteryIconItem(final String text, final int icon) {
            this.text = text;
            this.icon = icon;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    @OnClick(R.id.back)
    public void onBack() {
        onBackPressed();
    }

    @OnClick(R.id.profile_settings_battery_icon_button)
    public void onBatteryIcon() {
        // R.id.icon_name receives each item's label, and getView adds the matching drawable to
        // R.id.icon in the same row.
        final ArrayAdapter<BatteryIconItem> batteryStyleAdapter =
                new ArrayAdapter<BatteryIconItem>(getContext(),
                        R.layout.list_item_battery_icon,
                        R.id.icon_name, mBatteryIcons) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final View view = super.getView(position, convertView, parent);
                final ImageView icon = (ImageView) view.findViewById(R.id.icon);
                icon.setImageResource(mBatteryIcons[position].icon);
                return view;
            }
        };

        new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.select_icon))
                .setAdapter(batteryStyleAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Index 0 picks FILLUP and any other index picks CIRCULAR, so tapping the
                        // second row, index 1, gives CIRCULAR.
                        final WheelBatteryNotifications.IconStyle style = which == 0 ?
                                WheelBatteryNotifications.IconStyle.FILLUP :
                                    WheelBatteryNotifications.IconStyle.CIRCULAR;
                        mBus.post(new WheelBatteryNotifications.RequestIconStyleEvent(style));
                    }
        }).show();
    }

    @Subscribe
    public void onUserChanged(final SpUserManager.NewUserEvent newUserEvent) {
        updateUserInfo(newUserEvent.getUser());
    }

    @Subscribe
    public void onUserUpdate(final SpUserManager.UserPropertyChangedEvent userPropertyChangedEvent) {
        updateUserInfo(userPropertyChangedEvent.getUser());
    }

    @Subscribe
    public void onStyleChange(final WheelBatteryNotifications.IconStyleEvent iconStyle) {
        // Any style other than CIRCULAR shows the fill-up drawable.
        if (iconStyle.style == WheelBatteryNotifications.IconStyle.CIRCULAR) {
            mBatteryIcon.setImageResource(R.drawable.monoroll_25);
        } else {
            mBatteryIcon.setImageResource(R.drawable.monofillup_25);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        // Built here, before any click can open the dialog, with labels read from string
        // resources.
        mBatteryIcons = new BatteryIconItem[] {
                new BatteryIconItem(getString(R.string.battery_icon_fillup), R.drawable.monofillup_25),
                new BatteryIconItem(getString(R.string.battery_icon_circle), R.drawable.monoroll_25) };

        // mRootView has to be set before super.onCreateView, which binds views into this fragment
        // and returns that same view.
        mRootView = inflater.inflate(R.layout.fragment_profile_settings, container, false);
        mUnitsSwitch = (SwitchCompat) mRootView.findViewById(R.id.profile_settings_units_switch);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The version name and build number are fixed arguments formatted into the app_version
        // string.
        mVersionNumber.setText(
            getString(R.string.app_version, "2.14.1", Integer.valueOf(1193)));
    }

    protected void updateUserInfo(final User user) {
        // A null user or a detached fragment is ignored; otherwise the view work is posted to the
        // UI thread through the activity.
        if (user != null && isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final User.Units units = user.getUnits();
                    // The listener is removed before setChecked so that setting the switch from
                    // user data does not run the save path; it is added again afterwards.
                    mUnitsSwitch.setOnCheckedChangeListener(null);
                    // Checked means IMPERIAL, and any other units value, null included, leaves the
                    // switch off.
                    mUnitsSwitch.setChecked(User.Units.IMPERIAL == units);

                    // Each call replaces the listener, so toggling always edits the user from the
                    // latest event.
                    mUnitsSwitch.setOnCheckedChangeListener(new CompoundButton
                                                                           .OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(final CompoundButton buttonView,
                                                     final boolean isChecked) {
                            if (isChecked) {
                                user.setUnits(User.Units.IMPERIAL);
                            } else {
                                user.setUnits(User.Units.METRIC);
                            }
                            // This handler is created on the UI thread and saves 300 ms later.
                            // Each toggle schedules its own save, which uses the user's units at
                            // that moment.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mSpUserManager.saveUser(user, null);
                                }
                            }, 300);
                        }
                    });
                }
            });
        }
    }
}
