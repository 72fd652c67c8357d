/*
 * Declares the Dagger component whose generated implementation resolves the bindings of
 * SpApplicationModule and of the classes with @Inject constructors, and fills the fields of
 * objects made elsewhere through its inject overloads. Singleton bindings are created on first
 * request and then held for as long as the component lives. Unscoped ones, such as the Activity,
 * are resolved again on each request. Dagger picks the members to fill by the declared parameter
 * type, not by the runtime class. An inject call that reaches a provider returning null throws
 * rather than leaving the field empty.
 */
package com.weltatia.mywheel.application;

import com.weltatia.mywheel.service.CoreService;
import com.weltatia.mywheel.service.CoreServiceActivity;
import com.weltatia.mywheel.service.SpAppDataUpdater;
import com.weltatia.mywheel.service.UriHandler;
import com.weltatia.mywheel.service.bluetooth.AutoConnector;
import com.weltatia.mywheel.service.bluetooth.DeviceInfoServiceCollector;
import com.weltatia.mywheel.service.bluetooth.SpDeviceManagerProvider;
import com.weltatia.mywheel.service.bluetooth.WheelAuthManager;
import com.weltatia.mywheel.service.bluetooth.WheelFaultHandler;
import com.weltatia.mywheel.service.bluetooth.WheelHazardHandler;
import com.weltatia.mywheel.service.cloud.api_client.AndroidApiClient;
import com.weltatia.mywheel.service.cloud.data.DataStore;
import com.weltatia.mywheel.service.cloud.data.EventSyncer;
import com.weltatia.mywheel.service.cloud.data.ModeSelector;
import com.weltatia.mywheel.service.cloud.data.PasswordResetHandler;
import com.weltatia.mywheel.service.cloud.data.PushTokenSyncer;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.service.cloud.data.VerifyEmailHandler;
import com.weltatia.mywheel.service.cloud.data.WheelAccessRequestManager;
import com.weltatia.mywheel.service.cloud.data.WheelCertificateManager;
import com.weltatia.mywheel.service.cloud.data.WheelManager;
import com.weltatia.mywheel.service.cloud.data.trips.ServiceAlertManager;
import com.weltatia.mywheel.service.cloud.data.trips.TripRecordManager;
import com.weltatia.mywheel.service.cloud.data.trips.TripSyncer;
import com.weltatia.mywheel.service.phone.LocationMonitor;
import com.weltatia.mywheel.service.phone.NetworkMonitor;
import com.weltatia.mywheel.service.phone.WeeklyUpdateAlarmManager;
import com.weltatia.mywheel.sharedui.common.ConnectionFragment;
import com.weltatia.mywheel.sharedui.common.RootActivity;
import com.weltatia.mywheel.sharedui.common.RootFragment;
import com.weltatia.mywheel.ui.PopupHandler;
import com.weltatia.mywheel.ui.PopupWheelAccess;
import com.weltatia.mywheel.ui.PopupWheelRegistration;
import com.weltatia.mywheel.ui.RideFragment;
import com.weltatia.mywheel.ui.RideScreenSummaryFragment;
import com.weltatia.mywheel.ui.SplashActivity;
import com.weltatia.mywheel.ui.WheelSetupHandler;
import com.weltatia.mywheel.ui.calibration.RecumbentCalibrationActivity;
import com.weltatia.mywheel.ui.faults.FaultFragment;
import com.weltatia.mywheel.ui.login.CreateAccountFragment;
import com.weltatia.mywheel.ui.login.LoginLandingFragment;
import com.weltatia.mywheel.ui.login.LoginPresenter;
import com.weltatia.mywheel.ui.login.LoginRootFragment;
import com.weltatia.mywheel.ui.login.LoginWithPreviousAccountFragment;
import com.weltatia.mywheel.ui.onboarding.LocationPermissionsRequestActivity;
import com.weltatia.mywheel.ui.onboarding.OnboardingActivity;
import com.weltatia.mywheel.ui.onboarding.OnboardingFragment;
import com.weltatia.mywheel.ui.settings.AccessRequestAdapter;
import com.weltatia.mywheel.ui.settings.GuestAdapter;
import com.weltatia.mywheel.ui.settings.ProfileLandingFragment;
import com.weltatia.mywheel.ui.settings.ProfilePresenter;
import com.weltatia.mywheel.ui.settings.ProfileRootFragment;
import com.weltatia.mywheel.ui.settings.ProfileSettingsFragment;
import com.weltatia.mywheel.ui.settings.ProfileWheelFragment;
import com.weltatia.mywheel.ui.settings.SettingsElectronicBrakingFragment;
import com.weltatia.mywheel.ui.settings.SettingsFaultListFragment;
import com.weltatia.mywheel.ui.settings.SettingsFaultsFragment;
import com.weltatia.mywheel.ui.settings.SettingsHelpFragment;
import com.weltatia.mywheel.ui.settings.SettingsUpdateFragment;
import com.weltatia.mywheel.ui.settings.SettingsUpdatePresenter;
import com.weltatia.mywheel.ui.settings.SettingsWheelAccessFragment;
import com.weltatia.mywheel.ui.settings.SettingsWheelDiagnostics;
import com.weltatia.mywheel.ui.settings.SettingsYouFragment;
import com.weltatia.mywheel.ui.settings.SpPartnerLocatorFragment;
import com.weltatia.mywheel.ui.settings.WheelFaultAdapter;
import com.weltatia.mywheel.ui.settings.WheelFaultCategoryAdapter;
import com.weltatia.mywheel.ui.settings.YourWheelSettingsFragment;
import com.weltatia.mywheel.ui.trips.TripDetailsFragment;
import com.weltatia.mywheel.ui.trips.TripListFragment;

import dagger.Component;

import javax.inject.Singleton;

/**
 * The app's object graph: one SpApplicationModule, singletons shared for the application's
 * lifetime. DaggerSpApplicationComponent implements it; SpApplication builds and holds the one
 * instance. Each inject fills the @Inject fields of an object the graph does not construct.
 */
@Singleton
@Component(modules = SpApplicationModule.class)
public interface SpApplicationComponent {
    void inject(CoreService coreService);

    void inject(PopupHandler popupHandler);

    void inject(AndroidApiClient androidApiClient);

    /**
     * Every singleton this DataStore receives is the same instance that other injected classes get
     * from this component.
     */
    void inject(DataStore dataStore);

    void inject(WeeklyUpdateAlarmManager weeklyUpdateAlarmManager);

    void inject(WheelAccessRequestManager wheelAccessRequestManager);

    void inject(PushTokenSyncer pushTokenSyncer);

    void inject(NetworkMonitor networkMonitor);

    void inject(SpUserManager spUserManager);

    void inject(WheelManager wheelManager);

    void inject(SpAppDataUpdater spAppDataUpdater);

    /**
     * The PersistenceMap of pending EventLogSummary entries is built from
     * EventSyncer.PENDING_SUMMARY_FILENAME and held once, so every holder of that type shares one
     * map object.
     */
    void inject(EventSyncer eventSyncer);

    /**
     * SpApplicationModule takes five singleton bindings from SpDeviceManagerProvider: the
     * connection and communication managers, WheelAuthManager, FirmwareUpdater and
     * DeviceInfoServiceCollector. Each is read from it once, on first request, and then kept.
     */
    void inject(SpDeviceManagerProvider mBluetoothManagerProvider);

    /**
     * The saved-wheels PersistenceMap comes from AutoConnector.SAVED_WHEELS_FILENAME and is a
     * singleton, so each request for that type returns the same map.
     */
    void inject(AutoConnector autoConnector);

    /**
     * FaultScreenActivity extends CoreServiceActivity. Passing it here fills only the fields
     * declared in CoreServiceActivity and its superclasses, because members are chosen by this
     * parameter type.
     */
    void inject(CoreServiceActivity coreServiceActivity);

    void inject(LocationPermissionsRequestActivity locationPermissionsRequestActivity);

    void inject(OnboardingFragment onboardingFragment);

    void inject(SplashActivity splashActivity);

    void inject(RootFragment rootFragment);

    void inject(ConnectionFragment connectionFragment);

    void inject(RecumbentCalibrationActivity recumbentCalibrationActivity);

    /**
     * The same rule holds for RootActivity: fields declared only in a subclass are left null by
     * this overload.
     */
    void inject(RootActivity rootActivity);

    void inject(PopupWheelAccess popupWheelAccess);

    void inject(WheelAuthManager wheelAuthManager);

    void inject(SettingsElectronicBrakingFragment settingsElectronicBrakingFragment);

    void inject(YourWheelSettingsFragment yourWheelSettingsFragment);

    void inject(ProfileRootFragment profileRootFragment);

    void inject(SettingsUpdateFragment settingsUpdateFragment);

    void inject(SettingsUpdatePresenter settingsUpdatePresenter);

    void inject(SettingsWheelAccessFragment settingsWheelAccessFragment);

    void inject(GuestAdapter guestAdapter);

    void inject(AccessRequestAdapter accessRequestAdapter);

    void inject(SettingsFaultListFragment settingsFaultListFragment);

    void inject(WheelFaultAdapter wheelFaultAdapter);

    void inject(LoginRootFragment loginRootFragment);

    void inject(CreateAccountFragment createAccountFragment);

    void inject(LoginLandingFragment loginLandingFragment);

    void inject(LoginWithPreviousAccountFragment loginWithPreviousAccountFragment);

    void inject(SettingsWheelDiagnostics settingsWheelDiagnostics);

    void inject(RideScreenSummaryFragment rideScreenSummaryFragment);

    void inject(ProfileLandingFragment profileLandingFragment);

    void inject(ProfileSettingsFragment profileSettingsFragment);

    void inject(ProfileWheelFragment profileWheelFragment);

    void inject(SettingsFaultsFragment settingsFaultsFragment);

    void inject(WheelFaultCategoryAdapter wheelFaultCategoryAdapter);

    void inject(SettingsHelpFragment settingsHelpFragment);

    void inject(SettingsYouFragment settingsYouFragment);

    void inject(SpPartnerLocatorFragment spPartnerLocatorFragment);

    void inject(TripDetailsFragment tripDetailsFragment);

    void inject(LoginPresenter loginPresenter);

    void inject(OnboardingActivity onboardingActivity);

    void inject(RideFragment rideFragment);

    void inject(TripListFragment tripListFragment);

    void inject(WheelCertificateManager wheelCertificateManager);

    void inject(VerifyEmailHandler verifyEmailHandler);

    void inject(PasswordResetHandler passwordResetHandler);

    void inject(UriHandler uriHandler);

    void inject(PopupWheelRegistration popupWheelRegistration);

    void inject(TripRecordManager tripRecordManager);

    void inject(WheelFaultHandler wheelFaultHandler);

    void inject(LocationMonitor locationMonitor);

    void inject(WheelHazardHandler wheelHazardHandler);

    void inject(FaultFragment faultFragment);

    /**
     * Like WheelAuthManager, this object is taken from SpDeviceManagerProvider, not built by the
     * graph, so only this call fills its fields.
     */
    void inject(DeviceInfoServiceCollector deviceInfoServiceCollector);

    void inject(ServiceAlertManager serviceAlertStore);

    void inject(WheelSetupHandler wheelSetupHandler);

    void inject(ModeSelector modeSelector);

    void inject(TripSyncer tripSyncer);

    void inject(ProfilePresenter profilePresenter);
}
