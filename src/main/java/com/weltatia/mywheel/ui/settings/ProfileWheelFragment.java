/*
 * Shows the wheel part of the profile settings: one button per wheel of the current user, the name
 * of the autoconnect wheel, and rows for diagnostics and electronic braking. onCreateView inflates
 * the layout, calls the parent's onCreateView and fills mWheelList with wheel buttons. The
 * autoconnect button opens a dialog of saved wheels headed by a disable entry. Picking a wheel
 * other than the connected one stores it in mPendingWheelToConnect and requests a disconnect; the
 * later DISCONNECTED bus event makes it the autoconnect wheel. Moves to other settings screens
 * happen by posting ChangeSettingsFragmentEvent on the bus.
 */
package com.weltatia.mywheel.ui.settings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.h6ah4i.android.materialshadowninepatch.MaterialShadowContainerView;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.CoreServiceActivity;
import com.weltatia.mywheel.service.bluetooth.AutoConnector;
import com.weltatia.mywheel.service.bluetooth.DeviceInfoServiceCollector;
import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;
import com.weltatia.mywheel.service.bluetooth.SpDeviceManagerProvider;
import com.weltatia.mywheel.service.bluetooth.WheelAuthManager;
import com.weltatia.mywheel.service.bluetooth.models.WheelConnectionState;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.service.cloud.data.WheelAccessRequestManager;
import com.weltatia.mywheel.service.cloud.data.WheelManager;
import com.weltatia.mywheel.service.cloud.models.shared.User;
import com.weltatia.mywheel.service.cloud.models.shared.UserUtils;
import com.weltatia.mywheel.service.cloud.models.wheel.Wheel;
import com.weltatia.mywheel.service.cloud.thirdparty.SegmentUtils;
import com.weltatia.mywheel.sharedui.common.BadgeManager;
import com.weltatia.mywheel.ui.PopupHandler;

import java.util.List;
import java.util.Set;

import javax.inject.Inject;

/**
 * Lets user control how app connects to wheel
 */
public class ProfileWheelFragment extends ProfileRootFragment {

    @Inject public AutoConnector mAutoConnector;
    @Inject public DeviceInfoServiceCollector mDeviceInfoServiceCollector;
    @Inject public BadgeManager mBadgeManager;

    @Bind(R.id.profile_autoconnect_name)
    protected TextView mAutoConnectWheelName;


    /**
     * The dialog is rebuilt from AutoConnector on every tap, so it lists the saved wheels as they
     * are at that moment.
     */
    @OnClick(R.id.profile_wheel_autoconnect_button)
    public void onAutoConnect() {
        buildWheelList();
    }

    @OnClick(R.id.back)
    public void onBack() {
        onBackPressed();
    }

    @OnClick(R.id.profile_wheel_wheel_diagnostics)
    public void onDiagnostics() {
        // Asks the presenter for the WELTATIA screen; onResume hides this row for a known user who
        // is not an employee.
        mBus.post(new ProfilePresenter.ChangeSettingsFragmentEvent(ProfilePresenter.RequestedFragment.WELTATIA));
    }

    /**
     * Subscribed methods
     */
    @Subscribe
    public void onAutoConnect (AutoConnector.AutoConnectEvent event) {
        // Also runs for the null AutoConnectEvent posted when autoconnect is disabled, so the
        // label switches to the disabled text.
        mAutoConnectWheelName.setText(getActiveAutoConnectName());
    }

    @Subscribe
    public void onWheelNameChange (WheelAuthManager.WheelNameChangeEvent e) {
        // A renamed wheel can change the name shown for the autoconnect wheel, so the label is
        // recomputed.
        mAutoConnectWheelName.setText(getActiveAutoConnectName());
    }

    @Subscribe
    public void onWheelConnectionChange(SpDeviceConnectionManager.WheelUiConnectionStateEvent e) {
        // This is the second step of the switch started in the dialog. Any DISCONNECTED state
        // while a wheel is pending makes that wheel the autoconnect target. The field is then
        // cleared, so later disconnects do not apply it again.
        if (mPendingWheelToConnect != null && e.getState().equals(WheelConnectionState.DISCONNECTED)) {
            mAutoConnector.setAutoconnectWheel(mPendingWheelToConnect);
            mPendingWheelToConnect = null;
        }
    }

    /**
     * Override Lifecycle methods
     */

    @Override
    public void onCreate(Bundle savedInstance) {
        // Injection has to happen here, before onCreateView, because addWheelButtons there already uses
        // mWheelManager, mDeviceInfoServiceCollector and mBadgeManager.
        super.onCreate(savedInstance);
        ((CoreServiceActivity) getActivity()).getSpDaggerComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView is assigned before the parent's onCreateView runs, and the view the parent
        // returns, not mRootView, is what this method returns.
        mRootView = inflater.inflate(R.layout.fragment_profile_wheels, container, false);
        View v = super.onCreateView(inflater, container, savedInstanceState);
        addWheelButtons();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume, because the autoconnect choice can change while this screen
        // is not shown.
        mAutoConnectWheelName.setText(getActiveAutoConnectName());

        User user = mSpUserManager.getCurrentUser();
        // With no current user, the diagnostics row keeps the visibility the layout gives it; it
        // is hidden only for a known user who is not an employee.
        if (user != null) {
            if (!UserUtils.isUserWeltatiaEmployee(user)) {
                mDiagnosticsContainer.setVisibility(View.GONE);
            }
        }

        // Setting the listener on each resume replaces the previous one, so repeated resumes do
        // not stack handlers.
        mEBraking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBus.post(new ProfilePresenter.ChangeSettingsFragmentEvent(
                        ProfilePresenter.RequestedFragment.YOUR_WHEEL_E_BRAKING));
            }
        });

        checkEBrakingAvailability();
    }

    private void checkEBrakingAvailability() {
        // The braking row is always made visible. The badge is only ever switched on here, never
        // off, so once shown it stays visible for this view.
        mEBraking.setVisibility(View.VISIBLE);
        if (mBadgeManager.getEBrakingStatus()) {
            mEBrakingBadge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Class methods
     */
    protected String getActiveAutoConnectName () {
        String displayString;
        // A null saved wheel means autoconnect is disabled, which is shown with the disabled
        // string.
        AutoConnector.SavedWheel wheel = mAutoConnector.getAutoconnectWheel();
        if (wheel == null) {
            if(getResources() != null) {
                displayString = getResources().getString(R.string.disabled);
            } else {
                displayString = "";
            }
            return displayString;
        } else {
            return wheel.getName();
        }
    }

    protected void buildWheelList() {
        mSavedWheels = mAutoConnector.getSavedWheels();
        // With no saved wheels, a popup is shown instead of the dialog. So whenever the dialog
        // opens, it holds at least one real wheel after the disable entry.
        if (mSavedWheels.size() == 0) {
            mBus.post(new PopupHandler.PopupEvent(null, getString(R.string.autoconnect_no_wheel)));
            return;
        }
        // build array & dialog
        mSavedWheels.add(0, new AutoConnector.SavedWheel(getString(R.string.disable), null));
        // Index 0 is the disable entry, so positions from 1 up map to saved wheels. With saved
        // wheels A and B, wheelArray is [disable, A, B], and pos 2 selects B. The click and
        // long-click handlers rely on this offset.
        final AutoConnector.SavedWheel[] wheelArray = mSavedWheels.toArray(new AutoConnector.SavedWheel[0]);
        // Given the row layout and the wheel_name id, the base ArrayAdapter writes each
        // SavedWheel's toString text into that TextView.
        ArrayAdapter<AutoConnector.SavedWheel> arrayAdapter =
                new ArrayAdapter<AutoConnector.SavedWheel>(getContext(), R.layout.list_item_saved_wheel, R.id.wheel_name, wheelArray) {

                    @Override
                    public View getView(final int pos, View convertView, ViewGroup parent) {

                        // A row is inflated only when the list has no recycled view to reuse.
                        if (convertView == null) {
                            convertView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                    .inflate(R.layout.list_item_saved_wheel, parent, false);
                        }

                        // The base call fills wheel_name in the given convertView; its return
                        // value is ignored because convertView is already non-null here.
                        super.getView(pos, convertView, parent);

                        TextView tv = (TextView) convertView.findViewById(R.id.wheel_name);

                        // Listeners are set again on every getView, because a recycled row may now
                        // stand for a different pos.
                        convertView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                // The disable row cannot be forgotten, but a long press on it is
                                // still consumed by returning true.
                                if(pos!=0)
                                    forgetWheelPrompt(pos, wheelArray);
                                return true;
                            }
                        });

                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Disabling reports the state through SegmentUtils, clears the
                                // autoconnect wheel and posts a null AutoConnectEvent so the label
                                // updates.
                                if(pos==0) {
                                    SegmentUtils.autoconnectStateChanged(false, mContext);
                                    mAutoConnector.setAutoconnectWheel(null);
                                    mBus.post(new AutoConnector.AutoConnectEvent(null));
                                }
                                else {
                                    AutoConnector.SavedWheel wheel = wheelArray[pos];
                                    SegmentUtils.autoconnectStateChanged(true, mContext);
                                    // Picking the wheel already connected sets it at once. For any
                                    // other wheel, autoconnect is cleared and a disconnect is
                                    // requested, and onWheelConnectionChange finishes the switch.
                                    if(!wheel.equals(mAutoConnector.getConnectedWheel())) {
                                        mPendingWheelToConnect = wheel;
                                        mAutoConnector.setAutoconnectWheel(null);//disconnect from wheel, then set on disconnect event
                                        mSpDeviceConnectionManager.requestDisconnect();
                                    }
                                    else {
                                        mAutoConnector.setAutoconnectWheel(wheel);
                                    }
                                }
                                // The dialog closes after either kind of choice.
                                if (mDialog != null)
                                    mDialog.dismiss();
                            }
                        });
                        return convertView;
                    }

                };
        // The adapter gets a null click listener because each row handles its own clicks.
        mDialog = new android.app.AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.autoconnect_to))
                .setAdapter(arrayAdapter, null)
                .show();
    }
    /**
     * Set only by the dialog and consumed by onWheelConnectionChange on the next DISCONNECTED
     * state.
     */
    AutoConnector.SavedWheel mPendingWheelToConnect = null;

    private void forgetWheelPrompt(final int pos, final AutoConnector.SavedWheel[] wheelArray) {
        // Item 0 is forget and item 1 is cancel, so any which other than 1 forgets the wheel.
        final CharSequence[] items = {getString(R.string.forget_wheel), getString(R.string.cancel)};
        new AlertDialog.Builder(getContext())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(1!=which) {/*The Forget option was selected*/
                            // Autoconnect is cleared even when the forgotten wheel was not its
                            // target. The list dialog is closed as well, since its wheelArray
                            // still holds the forgotten wheel.
                            mAutoConnector.forgetWheel(wheelArray[pos]);
                            mAutoConnector.setAutoconnectWheel(null);
                            showToast(getString(R.string.wheel_forgotten, wheelArray[pos].getName()));
                            mDialog.dismiss();
                        }
                    }
                })
                .show();
    }

    private void showToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }



    /**
     * Holds the list filled by buildWheelList, including the disable entry inserted at index 0.
     */
    protected List<AutoConnector.SavedWheel> mSavedWheels;

    @Bind(R.id.profile_wheel_wheel_diagnostics)
    protected View mDiagnosticsContainer;

    private Dialog mDialog;

    /**
     * Shared by every wheel button added to mWheelList: full width, height wrapping the content.
     */
    protected LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

    @Inject
    public WheelAccessRequestManager mWheelAccessRequestManager;

    @Inject
    public WheelManager mWheelManager;

    @Inject
    public SpDeviceConnectionManager mSpDeviceConnectionManager;

    @Inject
    public SpDeviceManagerProvider mSpDeviceManagerProvider;

    @Inject
    public SpUserManager mSpUserManager;

    @Bind(R.id.profile_wheel_wheel_list)
    protected LinearLayout mWheelList;

    @Bind(R.id.electronic_braking)
    protected View mEBraking;

    @Bind(R.id.electronic_braking_badge)
    protected View mEBrakingBadge;

    /**
     * Adds a button for each of the current user's wheels to the wheel list
     */
    @SuppressLint("SetTextI18n")
    private void addWheelButtons() {

        Set<Wheel> wheels = mWheelManager.getWheelsForCurrentUser(true);

        // A null or empty set leaves mWheelList with no buttons.
        if (wheels == null || wheels.size() == 0) {
            // there are no wheels
        } else{
            for (final Wheel w : wheels) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent, so the button gets its layout params from lp when it
                // is added below.
                MaterialShadowContainerView view = (MaterialShadowContainerView) inflater.inflate(R.layout.list_item_wheel_button, null);
                String name = w.name;
                TextView textView = (TextView) view.findViewById(R.id.list_item_wheel_name);
                // A wheel without a name gets a fixed placeholder text.
                if (name == null) {
                    textView.setText("null name");
                } else {
                    textView.setText(name);
                }

                // If the connected wheel has an update display it here
                if (mDeviceInfoServiceCollector.getWheelSerial() != null) {
                    // This part runs only when a wheel serial is known. By Java operator
                    // precedence the test is (hasUpdate && serial matches) || hasSizeChange. So a
                    // pending update badges only the button whose serial equals the connected
                    // wheel's, while a tire-size change badges every button.
                    boolean hasUpdate = mBadgeManager.getWheelUpdateStatus();
                    boolean hasSizeChange = mBadgeManager.getTireSizeStatus();
                    if (hasUpdate && mDeviceInfoServiceCollector.getWheelSerial().equals(w.getSerialNumber()) || hasSizeChange) {
                        view.findViewById(R.id.list_item_wheel_badge).setVisibility(View.VISIBLE);
                    }
                }

                /**
                 * This loads a wheel before swapping the fragment
                 */
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadWheel(w);
                    }
                });
                // Buttons are appended in the iteration order of the set returned by WheelManager.
                mWheelList.addView(view, lp);
            }
        }
    }

    /**
     * Loads up a wheel
     * @param s wheel
     */
    private void loadWheel(final Wheel wheel) {
        // Both syncs are started before the WHEEL screen is requested, with the tapped wheel
        // carried on the event.
        mWheelAccessRequestManager.syncRequests();
        mWheelManager.syncWheels();
        ProfilePresenter.ChangeSettingsFragmentEvent e = new ProfilePresenter.ChangeSettingsFragmentEvent(ProfilePresenter.RequestedFragment.WHEEL);
        e.wheel = wheel;
        mBus.post(e);
    }
}
