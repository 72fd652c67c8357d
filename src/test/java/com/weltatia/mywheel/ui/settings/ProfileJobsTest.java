package com.weltatia.mywheel.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.weltatia.mywheel.R;
import com.weltatia.mywheel.application.SpApplication;
import com.weltatia.mywheel.service.cloud.models.shared.User;
import com.weltatia.mywheel.ui.AvatarChanger;
import com.weltatia.mywheel.ui.calibration.RecumbentCalibrationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The profile and settings jobs, each from the app's main screen with the rider signed in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = SpApplication.class)
public class ProfileJobsTest {

    private ProfileRig rig;

    @Before public void setUp() throws Exception {
        rig = new ProfileRig();
    }

    @After public void tearDown() throws Exception {
        rig.stop();
    }

    /**
     * Read anew on each call, so a waitFor lambda sees updates to the account as they arrive.
     */
    private User user() {
        return rig.service.mSpUserManager.getCurrentUser();
    }

    /**
     * The view under id must be a TextView, or the cast throws.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void landingShowsTheRiderAndItsRowsOpenTheirScreens() throws Exception {
        ProfileLandingFragment landing = (ProfileLandingFragment) rig.shown();
        assertEquals(user().getFullName(), text(landing.getView(), R.id.profile_user_name));
        assertTrue(text(landing.getView(), R.id.profile_rider_since).length() > 0);
        // The wheel row replaces the landing with ProfileWheelFragment. BACK is then expected to
        // return to the landing.
        landing.getView().findViewById(R.id.profile_wheel).performClick();
        rig.waitFor(() -> rig.shown() instanceof ProfileWheelFragment);
        rig.open(ProfilePresenter.RequestedFragment.BACK, ProfileLandingFragment.class)
                .getView().findViewById(R.id.partner_locator_button).performClick();
        // The partner locator button only starts an activity; the test reads its class from the
        // next intent recorded on the root.
        assertEquals(SpPartnerLocatorActivity.class.getName(),
                shadowOf(rig.root).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void youSavesNamesAndAddressToTheAccount() throws Exception {
        SettingsYouFragment you = rig.open(ProfilePresenter.RequestedFragment.YOU, SettingsYouFragment.class);
        // The address changer is set after the screen opens, so the test waits for it before
        // typing.
        rig.waitFor(() -> you.mAddressChanger != null);
        you.mFirstname.setText("Ada");
        you.mAddressChanger.mCity.setText("Oslo");
        // No save button is pressed. Leaving with BACK must send both the name and the city to the
        // account, with no offline changes left.
        rig.open(ProfilePresenter.RequestedFragment.BACK, ProfileLandingFragment.class);
        rig.waitFor(() -> "Ada".equals(user().firstName) && !user().hasOfflineChanges
                && user().contact != null && "Oslo".equals(user().contact.getAddress().getCity()));
        rig.waitFor(() -> rig.app.getString(R.string.updated_user_info).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aPickedPictureIsCroppedUploadedAndBecomesTheAvatar() throws Exception {
        SettingsYouFragment you = rig.open(ProfilePresenter.RequestedFragment.YOU, SettingsYouFragment.class);
        String before = user().getAvatar();
        you.getView().findViewById(R.id.settings_you_edit_change_avatar).performClick();
        // Robolectric does not run the started activity. The test builds AvatarChanger from the
        // captured intent and later hands its result back to the root by hand.
        ShadowActivity.IntentForResult toChanger = shadowOf(rig.root).getNextStartedActivityForResult();
        ActivityController<AvatarChanger> changer =
                Robolectric.buildActivity(AvatarChanger.class, toChanger.intent).setup();
        ShadowActivity.IntentForResult pick = shadowOf(changer.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // An 800 by 600 PNG in the cache directory serves as the picked file, returned as a file
        // Uri.
        File picture = new File(rig.app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(changer.get()).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        // A picked picture alone must make AvatarChanger finish with a result.
        assertTrue(changer.get().isFinishing());
        shadowOf(rig.root).receiveResult(toChanger.intent, shadowOf(changer.get()).getResultCode(),
                shadowOf(changer.get()).getResultIntent());
        // The avatar counts as done only when a local file name is set and the account's avatar
        // differs from the value read before.
        rig.waitFor(() -> rig.service.mSpUserManager.getAvatarFileName() != null
                && !user().getAvatar().equals(before));
        assertTrue(rig.app.getFileStreamPath(rig.service.mSpUserManager.getAvatarFileName()).length() > 0);
    }

    @Test
    public void appSettingsSaveUnitsToTheAccountAndKeepTheIconStyle() throws Exception {
        ProfileSettingsFragment settings = rig.open(ProfilePresenter.RequestedFragment.SETTINGS, ProfileSettingsFragment.class);
        assertTrue(text(settings.getView(), R.id.profile_settings_app_version).contains("2.14.1"));
        rig.waitFor(() -> settings.mUnitsSwitch.isEnabled());
        // Checked means imperial, and the change must reach the account with no offline changes
        // left.
        settings.mUnitsSwitch.setChecked(true);
        rig.waitFor(() -> user().getUnits() == User.Units.IMPERIAL && !user().hasOfflineChanges);
        rig.waitFor(() -> rig.app.getString(R.string.updated_user_info).equals(ShadowToast.getTextOfLatestToast()));
        settings.getView().findViewById(R.id.profile_settings_battery_icon_button).performClick();
        AlertDialog styles = ShadowAlertDialog.getLatestAlertDialog();
        // The second style in the dialog must give the monoroll_25 drawable.
        shadowOf(styles).clickOnItem(1);
        rig.idle();
        assertEquals(R.drawable.monoroll_25, shadowOf(settings.mBatteryIcon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void yourWheelsListsTheOwnedWheelAndChoosesAndForgetsTheAutoConnectWheel() throws Exception {
        rig.connectWheel("2.1.0");
        ProfileWheelFragment wheels = rig.open(ProfilePresenter.RequestedFragment.YOUR_WHEELS, ProfileWheelFragment.class);
        assertEquals(1, wheels.mWheelList.getChildCount());
        wheels.getView().findViewById(R.id.profile_wheel_autoconnect_button).performClick();
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        list.getAdapter().getView(1, null, list).performClick();
        rig.waitFor(() -> rig.service.mAutoConnector.getAutoconnectWheel() != null);
        assertEquals(rig.wheel.getName(), wheels.mAutoConnectWheelName.getText().toString());
        wheels.getView().findViewById(R.id.profile_wheel_autoconnect_button).performClick();
        list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Long-pressing the saved wheel opens a second dialog; its first item must forget every
        // saved wheel.
        list.getAdapter().getView(1, null, list).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(rig.service.mAutoConnector.getSavedWheels().isEmpty());
    }

    @Test
    public void wheelSettingsRenameAndSetSpeedSleepAndTireOnTheWheel() throws Exception {
        rig.connectWheel("2.1.0");
        YourWheelSettingsFragment screen = rig.openWheelScreen();
        assertTrue(text(screen.getView(), R.id.settings_your_wheel_serial).contains(ProfileRig.WHEEL_SERIAL));
        assertTrue(text(screen.getView(), R.id.setings_your_wheel_firmware_version_value).contains("2.1.0"));

        // The name is sent when the field loses focus, so focus is given, the text set, and focus
        // cleared.
        screen.mWheelNameEditText.requestFocus();
        screen.mWheelNameEditText.setText("Blue");
        screen.mWheelNameEditText.clearFocus();
        rig.waitFor(() -> "Blue".equals(rig.wheel.getName()));

        double speed = rig.wheel.getMaxAssistSpeedKmh();
        screen.mDecrementMaxSpeedButton.performClick();
        // One decrement must lower the wheel's maximum assist speed by more than half a km/h.
        rig.waitFor(() -> rig.wheel.getMaxAssistSpeedKmh() < speed - 0.5);

        screen.mSleepTimeoutSeekbar.setProgress(40);
        // setProgress does not call onStopTrackingTouch, so the listener is called by hand. With
        // progress 40, the wheel must end with a 15-minute sleep timeout.
        shadowOf(screen.mSleepTimeoutSeekbar).getOnSeekBarChangeListener().onStopTrackingTouch(screen.mSleepTimeoutSeekbar);
        rig.waitFor(() -> rig.wheel.getSleepTimeoutMinutes() == 15);

        // The tire screen offers the group of the wheel's rim; its largest size goes to the wheel
        screen.getView().findViewById(R.id.settings_your_wheel_tire_settings).performClick();
        android.app.Dialog tires = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        boolean rim700c = tires.findViewById(R.id.tire_size_700_c_radio_group).getVisibility() == View.VISIBLE;
        // Exactly one rim group may be visible. A 700c rim's sixth size must give radius 368, and
        // a 26-inch rim's fourth must give 343.
        assertNotEquals(rim700c, tires.findViewById(R.id.tire_size_26_in_radio_group).getVisibility() == View.VISIBLE);
        ((android.widget.RadioButton) tires.findViewById(rim700c ? R.id.group1_button6 : R.id.group0_button4)).setChecked(true);
        tires.findViewById(R.id.select).performClick();
        rig.waitFor(() -> rig.wheel.getWheelRadius() == (rim700c ? 368 : 343));
        screen.getView().findViewById(R.id.back).performClick();
        rig.waitFor(() -> rig.shown() instanceof ProfileWheelFragment);
    }

    @Test
    public void eBrakingOffIsKeptAndSentToTheWheel() throws Exception {
        // The ride screen has been opened this session, which made the app's mode selector
        ((SpApplication) rig.app).getSpDaggerComponent().inject(new com.weltatia.mywheel.ui.RideFragment());
        rig.connectWheel("2.1.0");
        SettingsElectronicBrakingFragment braking = rig.open(ProfilePresenter.RequestedFragment.YOUR_WHEEL_E_BRAKING,
                SettingsElectronicBrakingFragment.class);
        assertTrue(braking.eBrakingControl.isEnabled() && braking.eBrakingControl.isChecked());
        // Turning e-braking off must change the riding mode table on the wheel. It must also store
        // false under the switch key, which reads true when missing.
        byte[] before = rig.wheel.getRidingModeTable();
        braking.eBrakingControl.performClick();
        rig.waitFor(() -> !java.util.Arrays.equals(before, rig.wheel.getRidingModeTable()));
        assertFalse(braking.mSharedPrefUtils.getBool(SettingsElectronicBrakingFragment.EBRAKING_SWITCH, true));
    }

    @Test
    public void faultCategoriesLeadToTheirFaultList() throws Exception {
        rig.connectWheel("2.1.0");
        SettingsWheelDiagnostics diagnostics = rig.open(ProfilePresenter.RequestedFragment.WELTATIA, SettingsWheelDiagnostics.class);
        diagnostics.getView().findViewById(R.id.settings_weltatia_faults).performClick();
        rig.waitFor(() -> rig.shown() instanceof SettingsFaultsFragment && rig.shown().isResumed());
        RecyclerView categories = (RecyclerView) rig.shown().getView().findViewById(R.id.settings_weltatia_fault_list);
        // Ten categories are expected. The wait also needs laid-out rows, since the first row view
        // is clicked next.
        rig.waitFor(() -> categories.getAdapter().getItemCount() == 10 && categories.getChildCount() > 0);
        categories.getChildAt(0).performClick();
        rig.waitFor(() -> rig.shown() instanceof SettingsFaultListFragment && rig.shown().isResumed());
        RecyclerView faults = (RecyclerView) rig.shown().getView().findViewById(R.id.settings_weltatia_fault_list);
        assertTrue(faults.getAdapter().getItemCount() > 0);

        // Without a wheel, the fault screens step back to diagnostics
        rig.wheel.powerOff();
        // Powering the wheel off must pop the fault screens back to diagnostics.
        rig.waitFor(() -> rig.shown() instanceof SettingsWheelDiagnostics && rig.shown().isResumed());
    }

    @Test
    public void diagnosticsShowTheOffsetFlushEventsAndTriggerAServiceAlert() throws Exception {
        rig.connectWheel("2.1.0");
        rig.wheel.setCalibrationOffset(1234);
        SettingsWheelDiagnostics diagnostics = rig.open(ProfilePresenter.RequestedFragment.WELTATIA, SettingsWheelDiagnostics.class);
        // An offset of 1234 set on the wheel is shown in decimal form, as 1234.0.
        rig.waitFor(() -> "1234.0".equals(diagnostics.mCalibrationOffset.getText().toString()));
        diagnostics.getView().findViewById(R.id.settings_weltatia_flush_events).performClick();
        rig.waitFor(() -> rig.app.getString(R.string.events_uploaded).equals(ShadowToast.getTextOfLatestToast()));
        rig.idle();
        diagnostics.getView().findViewById(R.id.settings_weltatia_service_alert_trigger).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is a LinearLayout whose children 0 and 2 are the two text fields, here
        // filled with 150 and 60.
        LinearLayout fields = (LinearLayout) shadowOf(alert).getView();
        ((TextView) fields.getChildAt(0)).setText("150");
        ((TextView) fields.getChildAt(2)).setText("60");
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        android.app.NotificationManager notifications = (android.app.NotificationManager)
                rig.app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Confirming must post at least one notification.
        rig.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void recumbentCalibrationWritesToTheWheelAndShowsSuccess() throws Exception {
        rig.connectWheel("2.1.0");
        ActivityController<RecumbentCalibrationActivity> calibration =
                Robolectric.buildActivity(RecumbentCalibrationActivity.class).setup();
        calibration.get().findViewById(R.id.recumbent_cal).performClick();
        rig.waitFor(() -> calibration.get().findViewById(R.id.calibration_success).getVisibility() == View.VISIBLE);
        // Calibration must write a nonzero chainstay offset to the wheel.
        assertTrue(rig.wheel.getChainstayOffset() != 0);
        // The controller takes the activity down through pause, stop, and destroy, so it does not
        // live on past the test.
        calibration.pause().stop().destroy();
    }

    @Test
    public void helpPagesInstallGuideAndFeedbackAreTheIntentsSent() throws Exception {
        SettingsHelpFragment help = rig.open(ProfilePresenter.RequestedFragment.HELP, SettingsHelpFragment.class);
        ShadowActivity root = shadowOf(rig.root);
        help.getView().findViewById(R.id.settings_help_legal).performClick();
        // Each row is checked by the next intent recorded on the root. rig.idle runs the main
        // looper between clicks so the next click is not swallowed.
        assertEquals("https://wheelmaker.example/legal", root.getNextStartedActivity().getDataString());
        rig.idle();
        help.getView().findViewById(R.id.settings_help_support_center).performClick();
        assertEquals("https://wheelmaker.example/support", root.getNextStartedActivity().getDataString());
        rig.idle();
        help.getView().findViewById(R.id.settings_category_install_guide).performClick();
        assertTrue(root.getNextStartedActivity().getDataString().endsWith(".pdf"));
        rig.idle();
        help.getView().findViewById(R.id.settings_help_send_feedback).performClick();
        // The feedback row sends a chooser. The mail intent sits inside it as EXTRA_INTENT,
        // addressed to the support mailbox.
        Intent mail = root.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@support.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
