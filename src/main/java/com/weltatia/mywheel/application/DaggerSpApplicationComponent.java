/*
 * Builds and holds the application's object graph. A Builder takes one SpApplicationModule, and
 * the private constructor then runs initialize once to wire every Provider and MembersInjector
 * field from the module's methods and the classes' own factories. Most providers are wrapped in
 * DoubleCheck, so each yields one lazily built instance that every consumer of this component
 * shares. The Activity, FragmentManager, VerifyEmailHandler, PopupWheelAccess and
 * WheelFaultCategoryAdapter providers are not wrapped, so each get() on them builds a new value.
 * Wiring builds nothing; objects come into being only when an inject method or a dependent
 * provider first calls get().
 */
package com.weltatia.mywheel.application;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;

import com.squareup.otto.Bus;
import com.weltatia.mywheel.service.CoreService;
import com.weltatia.mywheel.service.CoreServiceActivity;
import com.weltatia.mywheel.service.CoreServiceActivity_MembersInjector;
import com.weltatia.mywheel.service.CoreService_MembersInjector;
import com.weltatia.mywheel.service.ForegroundServiceManager;
import com.weltatia.mywheel.service.ForegroundServiceManager_Factory;
import com.weltatia.mywheel.service.SpAppDataUpdater;
import com.weltatia.mywheel.service.SpAppDataUpdater_Factory;
import com.weltatia.mywheel.service.UriHandler;
import com.weltatia.mywheel.service.UriHandler_Factory;
import com.weltatia.mywheel.service.bluetooth.AutoConnector;
import com.weltatia.mywheel.service.bluetooth.AutoConnector_Factory;
import com.weltatia.mywheel.service.bluetooth.DeviceInfoServiceCollector;
import com.weltatia.mywheel.service.bluetooth.FirmwareUpdater;
import com.weltatia.mywheel.service.bluetooth.SpDeviceCommunicationManager;
import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;
import com.weltatia.mywheel.service.bluetooth.SpDeviceManagerProvider;
import com.weltatia.mywheel.service.bluetooth.SpDeviceManagerProvider_Factory;
import com.weltatia.mywheel.service.bluetooth.WheelAuthManager;
import com.weltatia.mywheel.service.bluetooth.WheelFaultHandler;
import com.weltatia.mywheel.service.bluetooth.WheelFaultHandler_Factory;
import com.weltatia.mywheel.service.bluetooth.WheelHazardHandler;
import com.weltatia.mywheel.service.bluetooth.WheelHazardHandler_Factory;
import com.weltatia.mywheel.service.cloud.api_client.AndroidApiClient;
import com.weltatia.mywheel.service.cloud.api_client.AndroidApiClient_Factory;
import com.weltatia.mywheel.service.cloud.data.DataStore;
import com.weltatia.mywheel.service.cloud.data.DataStore_Factory;
import com.weltatia.mywheel.service.cloud.data.EventSyncer;
import com.weltatia.mywheel.service.cloud.data.EventSyncer_Factory;
import com.weltatia.mywheel.service.cloud.data.ModeSelector;
import com.weltatia.mywheel.service.cloud.data.ModeSelector_Factory;
import com.weltatia.mywheel.service.cloud.data.OrmLiteDatabaseHelper;
import com.weltatia.mywheel.service.cloud.data.OrmLiteDatabaseHelper_Factory;
import com.weltatia.mywheel.service.cloud.data.PasswordResetHandler;
import com.weltatia.mywheel.service.cloud.data.PasswordResetHandler_Factory;
import com.weltatia.mywheel.service.cloud.data.PersistenceMap;
import com.weltatia.mywheel.service.cloud.data.PushTokenSyncer;
import com.weltatia.mywheel.service.cloud.data.PushTokenSyncer_Factory;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils_Factory;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.service.cloud.data.SpUserManager_Factory;
import com.weltatia.mywheel.service.cloud.data.VerifyEmailHandler;
import com.weltatia.mywheel.service.cloud.data.VerifyEmailHandler_Factory;
import com.weltatia.mywheel.service.cloud.data.WheelAccessRequestManager;
import com.weltatia.mywheel.service.cloud.data.WheelAccessRequestManager_Factory;
import com.weltatia.mywheel.service.cloud.data.WheelCertificateManager;
import com.weltatia.mywheel.service.cloud.data.WheelCertificateManager_Factory;
import com.weltatia.mywheel.service.cloud.data.WheelEventGenerator;
import com.weltatia.mywheel.service.cloud.data.WheelEventGenerator_Factory;
import com.weltatia.mywheel.service.cloud.data.WheelManager;
import com.weltatia.mywheel.service.cloud.data.WheelManager_Factory;
import com.weltatia.mywheel.service.cloud.data.trips.ServiceAlertManager;
import com.weltatia.mywheel.service.cloud.data.trips.ServiceAlertManager_Factory;
import com.weltatia.mywheel.service.cloud.data.trips.TripRecordManager;
import com.weltatia.mywheel.service.cloud.data.trips.TripRecordManager_Factory;
import com.weltatia.mywheel.service.cloud.data.trips.TripSyncer;
import com.weltatia.mywheel.service.cloud.data.trips.TripSyncer_Factory;
import com.weltatia.mywheel.service.cloud.models.account.SpAccountTokenResponse;
import com.weltatia.mywheel.service.cloud.models.wheel.Wheel;
import com.weltatia.mywheel.service.cloud.models.wheel.WheelCertificate;
import com.weltatia.mywheel.service.cloud.thirdparty.InstabugMgr;
import com.weltatia.mywheel.service.cloud.thirdparty.InstabugMgr_Factory;
import com.weltatia.mywheel.service.phone.LocationMonitor;
import com.weltatia.mywheel.service.phone.LocationMonitor_Factory;
import com.weltatia.mywheel.service.phone.NetworkMonitor;
import com.weltatia.mywheel.service.phone.NetworkMonitor_Factory;
import com.weltatia.mywheel.service.phone.PhoneBatteryMonitor;
import com.weltatia.mywheel.service.phone.PhoneBatteryMonitor_Factory;
import com.weltatia.mywheel.service.phone.WeeklyUpdateAlarmManager;
import com.weltatia.mywheel.service.phone.WeeklyUpdateAlarmManager_Factory;
import com.weltatia.mywheel.service.phone.WheelBatteryNotifications;
import com.weltatia.mywheel.service.phone.WheelBatteryNotifications_Factory;
import com.weltatia.mywheel.sharedui.common.BadgeManager;
import com.weltatia.mywheel.sharedui.common.BadgeManager_Factory;
import com.weltatia.mywheel.sharedui.common.ConnectionFragment;
import com.weltatia.mywheel.sharedui.common.ConnectionFragment_MembersInjector;
import com.weltatia.mywheel.sharedui.common.RootActivity;
import com.weltatia.mywheel.sharedui.common.RootActivity_MembersInjector;
import com.weltatia.mywheel.sharedui.common.RootFragment;
import com.weltatia.mywheel.sharedui.common.RootFragment_MembersInjector;
import com.weltatia.mywheel.sharedui.progress.ProgressView;
import com.weltatia.mywheel.sharedui.progress.ProgressView_Factory;
import com.weltatia.mywheel.ui.PopupHandler;
import com.weltatia.mywheel.ui.PopupHandler_Factory;
import com.weltatia.mywheel.ui.PopupWheelAccess;
import com.weltatia.mywheel.ui.PopupWheelAccess_Factory;
import com.weltatia.mywheel.ui.PopupWheelRegistration;
import com.weltatia.mywheel.ui.PopupWheelRegistration_Factory;
import com.weltatia.mywheel.ui.RideFragment;
import com.weltatia.mywheel.ui.RideFragment_MembersInjector;
import com.weltatia.mywheel.ui.RideScreenSummaryFragment;
import com.weltatia.mywheel.ui.RideScreenSummaryFragment_MembersInjector;
import com.weltatia.mywheel.ui.SplashActivity;
import com.weltatia.mywheel.ui.SplashActivity_MembersInjector;
import com.weltatia.mywheel.ui.UserConsentDialogHandler;
import com.weltatia.mywheel.ui.UserConsentDialogHandler_Factory;
import com.weltatia.mywheel.ui.WheelSetupHandler;
import com.weltatia.mywheel.ui.calibration.RecumbentCalibrationActivity;
import com.weltatia.mywheel.ui.calibration.RecumbentCalibrationActivity_MembersInjector;
import com.weltatia.mywheel.ui.faults.FaultFragment;
import com.weltatia.mywheel.ui.faults.FaultFragment_MembersInjector;
import com.weltatia.mywheel.ui.login.CreateAccountFragment;
import com.weltatia.mywheel.ui.login.CreateAccountFragment_MembersInjector;
import com.weltatia.mywheel.ui.login.LoginLandingFragment;
import com.weltatia.mywheel.ui.login.LoginLandingFragment_MembersInjector;
import com.weltatia.mywheel.ui.login.LoginPresenter;
import com.weltatia.mywheel.ui.login.LoginPresenter_MembersInjector;
import com.weltatia.mywheel.ui.login.LoginRootFragment;
import com.weltatia.mywheel.ui.login.LoginRootFragment_MembersInjector;
import com.weltatia.mywheel.ui.login.LoginWithPreviousAccountFragment;
import com.weltatia.mywheel.ui.login.LoginWithPreviousAccountFragment_MembersInjector;
import com.weltatia.mywheel.ui.onboarding.LocationPermissionsRequestActivity;
import com.weltatia.mywheel.ui.onboarding.LocationPermissionsRequestActivity_MembersInjector;
import com.weltatia.mywheel.ui.onboarding.OnboardingActivity;
import com.weltatia.mywheel.ui.onboarding.OnboardingActivity_MembersInjector;
import com.weltatia.mywheel.ui.onboarding.OnboardingFragment;
import com.weltatia.mywheel.ui.onboarding.OnboardingFragment_MembersInjector;
import com.weltatia.mywheel.ui.settings.AccessRequestAdapter;
import com.weltatia.mywheel.ui.settings.GuestAdapter;
import com.weltatia.mywheel.ui.settings.ProfileLandingFragment;
import com.weltatia.mywheel.ui.settings.ProfileLandingFragment_MembersInjector;
import com.weltatia.mywheel.ui.settings.ProfilePresenter;
import com.weltatia.mywheel.ui.settings.ProfilePresenter_MembersInjector;
import com.weltatia.mywheel.ui.settings.ProfileRootFragment;
import com.weltatia.mywheel.ui.settings.ProfileRootFragment_MembersInjector;
import com.weltatia.mywheel.ui.settings.ProfileSettingsFragment;
import com.weltatia.mywheel.ui.settings.ProfileSettingsFragment_MembersInjector;
import com.weltatia.mywheel.ui.settings.ProfileWheelFragment;
import com.weltatia.mywheel.ui.settings.ProfileWheelFragment_MembersInjector;
import com.weltatia.mywheel.ui.settings.SettingsElectronicBrakingFragment;
import com.weltatia.mywheel.ui.settings.SettingsElectronicBrakingFragment_MembersInjector;
import com.weltatia.mywheel.ui.settings.SettingsFaultListFragment;
import com.weltatia.mywheel.ui.settings.SettingsFaultListFragment_MembersInjector;
import com.weltatia.mywheel.ui.settings.SettingsFaultsFragment;
import com.weltatia.mywheel.ui.settings.SettingsFaultsFragment_MembersInjector;
import com.weltatia.mywheel.ui.settings.SettingsHelpFragment;
import com.weltatia.mywheel.ui.settings.SettingsHelpFragment_MembersInjector;
import com.weltatia.mywheel.ui.settings.SettingsUpdateFragment;
import com.weltatia.mywheel.ui.settings.SettingsUpdateFragment_MembersInjector;
import com.weltatia.mywheel.ui.settings.SettingsUpdatePresenter;
import com.weltatia.mywheel.ui.settings.SettingsUpdatePresenter_Factory;
import com.weltatia.mywheel.ui.settings.SettingsWheelAccessFragment;
import com.weltatia.mywheel.ui.settings.SettingsWheelAccessFragment_MembersInjector;
import com.weltatia.mywheel.ui.settings.SettingsWheelDiagnostics;
import com.weltatia.mywheel.ui.settings.SettingsWheelDiagnostics_MembersInjector;
import com.weltatia.mywheel.ui.settings.SettingsYouFragment;
import com.weltatia.mywheel.ui.settings.SettingsYouFragment_MembersInjector;
import com.weltatia.mywheel.ui.settings.SpPartnerLocatorFragment;
import com.weltatia.mywheel.ui.settings.SpPartnerLocatorFragment_MembersInjector;
import com.weltatia.mywheel.ui.settings.WheelFaultAdapter;
import com.weltatia.mywheel.ui.settings.WheelFaultCategoryAdapter;
import com.weltatia.mywheel.ui.settings.WheelFaultCategoryAdapter_Factory;
import com.weltatia.mywheel.ui.settings.YourWheelSettingsFragment;
import com.weltatia.mywheel.ui.settings.YourWheelSettingsFragment_MembersInjector;
import com.weltatia.mywheel.ui.trips.TripDetailsFragment;
import com.weltatia.mywheel.ui.trips.TripDetailsFragment_MembersInjector;
import com.weltatia.mywheel.ui.trips.TripListFragment;
import com.weltatia.mywheel.ui.trips.TripListFragment_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import java.util.HashMap;

import javax.inject.Provider;

/**
 * Implements SpApplicationComponent, and the private constructor means builder() is the only way
 * to get one. Each built component owns its own cached instances, so two components never share a
 * Bus, DataStore or any other provider-held object.
 */
public final class DaggerSpApplicationComponent implements SpApplicationComponent {
  /**
   * Holds the one Bus for this component. Almost every factory and injector below receives this
   * same provider, so all posters and subscribers meet on a single Bus instance.
   */
  private Provider<Bus> providesBusProvider;

  /**
   * Holds the Context from the module, read once and then reused. It is the most widely passed
   * dependency after the Bus.
   */
  private Provider<Context> providesContextProvider;

  /**
   * Holds the database helper shared by DataStore and TripSyncer, so both work against one helper
   * instance.
   */
  private Provider<OrmLiteDatabaseHelper> ormLiteDatabaseHelperProvider;

  /**
   * Holds a String-keyed PersistenceMap of SpAccountTokenResponse values. In this component its
   * only consumer is AndroidApiClient.
   */
  private Provider<PersistenceMap<String, SpAccountTokenResponse>>
      providesUserToTokenPersistenceMapProvider;

  /**
   * Holds the SharedPreferences from the module; the name is kept exactly as the module method
   * spells it. Its only direct consumer is SharedPrefUtils, and everything else reaches
   * preferences through that wrapper.
   */
  private Provider<SharedPreferences> proividesSharedPreferencesProvider;

  /**
   * Holds the SharedPrefUtils wrapper shared by a large share of the services, fragments and
   * activities wired below.
   */
  private Provider<SharedPrefUtils> sharedPrefUtilsProvider;

  /**
   * Holds the API client that most cloud-side managers, syncers and handlers depend on. Its
   * creation pulls in the Context, Bus, token map and SharedPrefUtils.
   */
  private Provider<AndroidApiClient> androidApiClientProvider;

  private Provider<DataStore> dataStoreProvider;

  /**
   * Holds a String-keyed PersistenceMap of wheel maps, passed only to WheelManager.
   */
  private Provider<PersistenceMap<String, HashMap<String, Wheel>>>
      providesUserToRegisteredWheelMapProvider;

  /**
   * Holds the WheelManager shared by access requests, certificates, trips, events, registration
   * popups and several UI injectors.
   */
  private Provider<WheelManager> wheelManagerProvider;

  private Provider<WeeklyUpdateAlarmManager> weeklyUpdateAlarmManagerProvider;

  private Provider<WheelAccessRequestManager> wheelAccessRequestManagerProvider;

  private Provider<PushTokenSyncer> pushTokenSyncerProvider;

  private Provider<NetworkMonitor> networkMonitorProvider;

  private Provider<BadgeManager> badgeManagerProvider;

  /**
   * Holds the SpUserManager shared by many UI injectors and by TripRecordManager,
   * ServiceAlertManager, SpAppDataUpdater and the popup and dialog handlers.
   */
  private Provider<SpUserManager> spUserManagerProvider;

  private Provider<LocationMonitor> locationMonitorProvider;

  private Provider<PhoneBatteryMonitor> phoneBatteryMonitorProvider;

  private Provider<TripRecordManager> tripRecordManagerProvider;

  /**
   * Holds a String-keyed PersistenceMap of AutoConnector.SavedWheel values, passed only to
   * AutoConnector.
   */
  private Provider<PersistenceMap<String, AutoConnector.SavedWheel>>
      providesSavedWheelsMapProvider;

  /**
   * Holds the ForegroundServiceManager shared by AutoConnector, WheelBatteryNotifications and the
   * CoreService injector, so all three act on one instance.
   */
  private Provider<ForegroundServiceManager> foregroundServiceManagerProvider;

  private Provider<AutoConnector> autoConnectorProvider;

  /**
   * Holds one of two certificate maps. Both SpDeviceManagerProvider and WheelCertificateManager
   * receive this same provider, so a certificate stored through one is visible to the other.
   */
  private Provider<PersistenceMap<String, HashMap<String, WheelCertificate>>>
      providesUserAuthCertsProvider;

  /**
   * Holds the second certificate map, shared in the same way by SpDeviceManagerProvider and
   * WheelCertificateManager; the field name is used as spelled.
   */
  private Provider<PersistenceMap<String, HashMap<String, WheelCertificate>>>
      providesmUserGuestCertsProvider;

  /**
   * Holds the single SpDeviceManagerProvider. The connection manager, communication manager,
   * WheelAuthManager, FirmwareUpdater and DeviceInfoServiceCollector are all derived from it by
   * module methods, so they all hang off one instance.
   */
  private Provider<SpDeviceManagerProvider> spDeviceManagerProvider;

  private Provider<SpDeviceConnectionManager> providesSpDeviceConnectionManagerProvider;

  private Provider<WheelCertificateManager> wheelCertificateManagerProvider;

  /**
   * Holds the SpApplication from the module. ProgressView and the popup classes are built from it
   * rather than from the plain Context.
   */
  private Provider<SpApplication> providesApplicationProvider;

  private Provider<ProgressView> progressViewProvider;

  private Provider<TripSyncer> tripSyncerProvider;

  private Provider<EventSyncer> eventSyncerProvider;

  private Provider<InstabugMgr> instabugMgrProvider;

  private Provider<WheelEventGenerator> wheelEventGeneratorProvider;

  private Provider<ServiceAlertManager> serviceAlertManagerProvider;

  private Provider<WheelBatteryNotifications> wheelBatteryNotificationsProvider;

  /**
   * Each MembersInjector field is built once in initialize and reused on every matching inject
   * call. The values it writes come from the cached providers, so repeated injections receive the
   * same shared instances.
   */
  private MembersInjector<CoreService> coreServiceMembersInjector;

  private Provider<UserConsentDialogHandler> userConsentDialogHandlerProvider;

  private MembersInjector<CoreServiceActivity> coreServiceActivityMembersInjector;

  private MembersInjector<LocationPermissionsRequestActivity>
      locationPermissionsRequestActivityMembersInjector;

  private MembersInjector<OnboardingFragment> onboardingFragmentMembersInjector;

  /**
   * This provider is not wrapped in DoubleCheck, so every get() calls the module's Activity method
   * again rather than returning a stored value.
   */
  private Provider<Activity> providesActivityProvider;

  private Provider<SpAppDataUpdater> spAppDataUpdaterProvider;

  private MembersInjector<SplashActivity> splashActivityMembersInjector;

  private MembersInjector<RootFragment> rootFragmentMembersInjector;

  private MembersInjector<ConnectionFragment> connectionFragmentMembersInjector;

  private Provider<SpDeviceCommunicationManager> providesSpDeviceCommunicationManagerProvider;

  private MembersInjector<RecumbentCalibrationActivity>
      recumbentCalibrationActivityMembersInjector;

  private Provider<PasswordResetHandler> passwordResetHandlerProvider;

  /**
   * This provider is left uncached, so each get() constructs a new VerifyEmailHandler.
   */
  private Provider<VerifyEmailHandler> verifyEmailHandlerProvider;

  private Provider<UriHandler> uriHandlerProvider;

  private Provider<WheelAuthManager> providesWheelAuthManagerProvider;

  private Provider<FirmwareUpdater> providesFirmwareUpdaterProvider;

  private Provider<WheelFaultHandler> wheelFaultHandlerProvider;

  private Provider<WheelHazardHandler> wheelHazardHandlerProvider;

  private Provider<PopupHandler> popupHandlerProvider;

  /**
   * This provider is left uncached, so each get() constructs a new PopupWheelAccess.
   */
  private Provider<PopupWheelAccess> popupWheelAccessProvider;

  private Provider<PopupWheelRegistration> popupWheelRegistrationProvider;

  /**
   * This provider is left uncached; each get() asks the module for a FragmentManager, passing it
   * the uncached Activity provider.
   */
  private Provider<FragmentManager> providesFragmentManagerProvider;

  private Provider<DeviceInfoServiceCollector> providesDeviceInfoServiceCollectorProvider;

  private MembersInjector<RootActivity> rootActivityMembersInjector;

  private MembersInjector<SettingsElectronicBrakingFragment>
      settingsElectronicBrakingFragmentMembersInjector;

  private MembersInjector<YourWheelSettingsFragment> yourWheelSettingsFragmentMembersInjector;

  private MembersInjector<ProfileRootFragment> profileRootFragmentMembersInjector;

  private Provider<SettingsUpdatePresenter> settingsUpdatePresenterProvider;

  private MembersInjector<SettingsUpdateFragment> settingsUpdateFragmentMembersInjector;

  private MembersInjector<SettingsWheelAccessFragment> settingsWheelAccessFragmentMembersInjector;

  private MembersInjector<SettingsFaultListFragment> settingsFaultListFragmentMembersInjector;

  private MembersInjector<LoginRootFragment> loginRootFragmentMembersInjector;

  private MembersInjector<CreateAccountFragment> createAccountFragmentMembersInjector;

  private MembersInjector<LoginLandingFragment> loginLandingFragmentMembersInjector;

  private MembersInjector<LoginWithPreviousAccountFragment>
      loginWithPreviousAccountFragmentMembersInjector;

  private MembersInjector<SettingsWheelDiagnostics> settingsWheelDiagnosticsMembersInjector;

  private MembersInjector<RideScreenSummaryFragment> rideScreenSummaryFragmentMembersInjector;

  private MembersInjector<ProfileLandingFragment> profileLandingFragmentMembersInjector;

  private MembersInjector<ProfileSettingsFragment> profileSettingsFragmentMembersInjector;

  private MembersInjector<ProfileWheelFragment> profileWheelFragmentMembersInjector;

  /**
   * This provider is left uncached; each get() builds a new adapter through its factory.
   */
  private Provider<WheelFaultCategoryAdapter> wheelFaultCategoryAdapterProvider;

  private MembersInjector<SettingsFaultsFragment> settingsFaultsFragmentMembersInjector;

  private MembersInjector<SettingsHelpFragment> settingsHelpFragmentMembersInjector;

  private MembersInjector<SettingsYouFragment> settingsYouFragmentMembersInjector;

  private MembersInjector<SpPartnerLocatorFragment> spPartnerLocatorFragmentMembersInjector;

  private MembersInjector<TripDetailsFragment> tripDetailsFragmentMembersInjector;

  private MembersInjector<LoginPresenter> loginPresenterMembersInjector;

  private MembersInjector<OnboardingActivity> onboardingActivityMembersInjector;

  private Provider<ModeSelector> modeSelectorProvider;

  private MembersInjector<RideFragment> rideFragmentMembersInjector;

  private MembersInjector<TripListFragment> tripListFragmentMembersInjector;

  private MembersInjector<FaultFragment> faultFragmentMembersInjector;

  private MembersInjector<ProfilePresenter> profilePresenterMembersInjector;

  /**
   * The assert runs only when assertions are enabled. Reaching this constructor requires build(),
   * which has already rejected a missing module, so initialize can read
   * builder.spApplicationModule without checking it again.
   */
  private DaggerSpApplicationComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  /**
   * Returns a fresh Builder each time. spApplicationModule must be set on it before build(), or
   * build() throws.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Assignment order matters here. Each create call stores the provider references passed to it,
   * so a field must be assigned before any later statement passes it on. Moving the
   * dataStoreProvider assignment below tripRecordManagerProvider, for example, would hand
   * TripRecordManager_Factory null instead of a provider. The warning suppression covers the
   * generic noOp injector calls.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // DoubleCheck makes the first get() call the module's Bus method; every later get() from any
    // consumer returns that same object.
    this.providesBusProvider = DoubleCheck.provider(SpApplicationModule_ProvidesBusFactory.create(
        builder.spApplicationModule));

    // Because this provider is cached, every consumer of Context below receives whatever the
    // module returned on the first read.
    this.providesContextProvider = DoubleCheck.provider(SpApplicationModule_ProvidesContextFactory.create(
        builder.spApplicationModule));

    // The noOp injector passed here means the helper gets no field injection after construction;
    // its Context and Bus reach it only through this factory.
    this.ormLiteDatabaseHelperProvider = DoubleCheck.provider(
        OrmLiteDatabaseHelper_Factory.create(
            MembersInjectors.<OrmLiteDatabaseHelper>noOp(),
            providesContextProvider,
            providesBusProvider));

    // The token map needs only the module and the cached Context. It is built on first use, which
    // is normally when AndroidApiClient is first built.
    this.providesUserToTokenPersistenceMapProvider =
        DoubleCheck.provider(
            SpApplicationModule_ProvidesUserToTokenPersistenceMapFactory.create(
                builder.spApplicationModule, providesContextProvider));

    // The preferences come from the module, given the cached Context.
    this.proividesSharedPreferencesProvider =
        DoubleCheck.provider(
            SpApplicationModule_ProividesSharedPreferencesFactory.create(
                builder.spApplicationModule, providesContextProvider));

    // SharedPrefUtils wraps the cached preferences. Its own cache guarantees one wrapper per
    // component even though it is passed to many consumers.
    this.sharedPrefUtilsProvider = DoubleCheck.provider(SharedPrefUtils_Factory.create(
        proividesSharedPreferencesProvider));

    // Take a first read of androidApiClientProvider when nothing else has been read yet. The
    // factory pulls Context, Bus, the token map and SharedPrefUtils, which in turn builds
    // SharedPreferences, and then constructs the client. A second read returns the cached client
    // without touching any of them.
    this.androidApiClientProvider = DoubleCheck.provider(AndroidApiClient_Factory.create(
        providesContextProvider,
        providesBusProvider,
        providesUserToTokenPersistenceMapProvider,
        sharedPrefUtilsProvider));

    // DataStore combines the shared database helper with the shared API client; both providers
    // must already be assigned at this point.
    this.dataStoreProvider = DoubleCheck.provider(
        DataStore_Factory.create(ormLiteDatabaseHelperProvider, androidApiClientProvider));

    // The registered-wheel map is built from the module and the cached Context. It must be
    // assigned before WheelManager so that WheelManager_Factory captures a live provider.
    this.providesUserToRegisteredWheelMapProvider = DoubleCheck.provider(
        SpApplicationModule_ProvidesUserToRegisteredWheelMapFactory.create(
            builder.spApplicationModule, providesContextProvider));

    // WheelManager must be assigned before WheelAccessRequestManager, SpDeviceManagerProvider,
    // WheelCertificateManager, TripRecordManager and the other consumers below that capture this
    // field.
    this.wheelManagerProvider =
        DoubleCheck.provider(
            WheelManager_Factory.create(
                androidApiClientProvider,
                providesBusProvider,
                providesContextProvider,
                providesUserToRegisteredWheelMapProvider));

    // As with the database helper, the noOp injector means no field injection happens after
    // construction.
    this.weeklyUpdateAlarmManagerProvider = DoubleCheck.provider(
        WeeklyUpdateAlarmManager_Factory.create(
            MembersInjectors.<WeeklyUpdateAlarmManager>noOp(),
            providesContextProvider,
            providesBusProvider));

    // WheelAccessRequestManager reuses the same WheelManager and API client instances that the
    // rest of the graph holds.
    this.wheelAccessRequestManagerProvider = DoubleCheck.provider(
        WheelAccessRequestManager_Factory.create(
            providesContextProvider,
            providesBusProvider,
            androidApiClientProvider,
            wheelManagerProvider));

    // PushTokenSyncer is built from the shared Context, API client, Bus and SharedPrefUtils.
    this.pushTokenSyncerProvider = DoubleCheck.provider(
        PushTokenSyncer_Factory.create(
            providesContextProvider,
            androidApiClientProvider,
            providesBusProvider,
            sharedPrefUtilsProvider));

    // NetworkMonitor needs only Context and Bus. It is assigned before SpUserManager,
    // TripRecordManager, SpDeviceManagerProvider and TripSyncer, which all capture it.
    this.networkMonitorProvider = DoubleCheck.provider(
        NetworkMonitor_Factory.create(providesContextProvider, providesBusProvider));

    // BadgeManager depends only on SharedPrefUtils. It is assigned here because SpUserManager, on
    // the next statement, captures it.
    this.badgeManagerProvider = DoubleCheck.provider(BadgeManager_Factory.create(
        sharedPrefUtilsProvider));

    // SpUserManager combines the API client, the network monitor and the badge manager with the
    // shared Context, Bus and preferences.
    this.spUserManagerProvider = DoubleCheck.provider(
        SpUserManager_Factory.create(
            providesContextProvider,
            androidApiClientProvider,
            networkMonitorProvider,
            providesBusProvider,
            sharedPrefUtilsProvider,
            badgeManagerProvider));

    // LocationMonitor and PhoneBatteryMonitor each need only the cached Context.
    this.locationMonitorProvider = DoubleCheck.provider(
        LocationMonitor_Factory.create(providesContextProvider));

    this.phoneBatteryMonitorProvider = DoubleCheck.provider(
        PhoneBatteryMonitor_Factory.create(providesContextProvider));

    // TripRecordManager has the deepest dependency list here. Its first get() can trigger creation
    // of the API client, DataStore, location and battery monitors, WheelManager, NetworkMonitor
    // and SpUserManager if none of them has been read yet. That is why every one of those fields
    // is assigned above this statement.
    this.tripRecordManagerProvider =
        DoubleCheck.provider(
            TripRecordManager_Factory.create(
                providesContextProvider,
                androidApiClientProvider,
                dataStoreProvider,
                locationMonitorProvider,
                wheelManagerProvider,
                providesBusProvider,
                networkMonitorProvider,
                phoneBatteryMonitorProvider,
                spUserManagerProvider));

    // The saved-wheels map is built from the module and the cached Context, and only AutoConnector
    // uses it.
    this.providesSavedWheelsMapProvider = DoubleCheck.provider(
        SpApplicationModule_ProvidesSavedWheelsMapFactory.create(
            builder.spApplicationModule, providesContextProvider));

    // ForegroundServiceManager needs only the Bus and SharedPrefUtils, and must precede
    // AutoConnector and WheelBatteryNotifications, which capture it.
    this.foregroundServiceManagerProvider = DoubleCheck.provider(
        ForegroundServiceManager_Factory.create(providesBusProvider, sharedPrefUtilsProvider));

    // AutoConnector receives the saved-wheels map and the shared ForegroundServiceManager, so its
    // state lives in objects other consumers can also reach.
    this.autoConnectorProvider = DoubleCheck.provider(
        AutoConnector_Factory.create(
            providesContextProvider,
            providesBusProvider,
            sharedPrefUtilsProvider,
            providesSavedWheelsMapProvider,
            foregroundServiceManagerProvider));

    // The two certificate maps are built from the module and Context. Both are assigned before
    // SpDeviceManagerProvider and WheelCertificateManager, which each receive both.
    this.providesUserAuthCertsProvider = DoubleCheck.provider(
        SpApplicationModule_ProvidesUserAuthCertsFactory.create(
            builder.spApplicationModule, providesContextProvider));

    this.providesmUserGuestCertsProvider = DoubleCheck.provider(
        SpApplicationModule_ProvidesmUserGuestCertsFactory.create(
            builder.spApplicationModule, providesContextProvider));

    // SpDeviceManagerProvider draws on ten providers: Context, Bus, WheelManager, the API client,
    // AutoConnector, NetworkMonitor, SharedPrefUtils, BadgeManager and both certificate maps. Its
    // first get() therefore builds any of these not yet created.
    this.spDeviceManagerProvider =
        DoubleCheck.provider(
            SpDeviceManagerProvider_Factory.create(
                providesContextProvider,
                providesBusProvider,
                wheelManagerProvider,
                androidApiClientProvider,
                autoConnectorProvider,
                networkMonitorProvider,
                sharedPrefUtilsProvider,
                badgeManagerProvider,
                providesUserAuthCertsProvider,
                providesmUserGuestCertsProvider));

    // The module derives the connection manager from the cached SpDeviceManagerProvider. Reading
    // the connection manager first builds the device manager provider and then calls the module
    // with it; later reads return the stored connection manager without calling the module again.
    this.providesSpDeviceConnectionManagerProvider =
        DoubleCheck.provider(
            SpApplicationModule_ProvidesSpDeviceConnectionManagerFactory.create(
                builder.spApplicationModule, spDeviceManagerProvider));

    // WheelCertificateManager receives the same two certificate map providers as
    // SpDeviceManagerProvider, so both operate on identical map instances.
    this.wheelCertificateManagerProvider = DoubleCheck.provider(
        WheelCertificateManager_Factory.create(
            providesContextProvider,
            wheelManagerProvider,
            androidApiClientProvider,
            providesBusProvider,
            providesUserAuthCertsProvider,
            providesmUserGuestCertsProvider));

    // The application object is cached like the Context. ProgressView and the popup classes depend
    // on it.
    this.providesApplicationProvider = DoubleCheck.provider(
        SpApplicationModule_ProvidesApplicationFactory.create(builder.spApplicationModule));

    // ProgressView is cached, so every activity and fragment injected with it shares one
    // ProgressView instance.
    this.progressViewProvider = DoubleCheck.provider(ProgressView_Factory.create(
        providesApplicationProvider));

    // TripSyncer shares TripRecordManager, DataStore and the database helper with the rest of the
    // graph rather than holding private copies.
    this.tripSyncerProvider =
        DoubleCheck.provider(
            TripSyncer_Factory.create(
                providesContextProvider,
                androidApiClientProvider,
                dataStoreProvider,
                tripRecordManagerProvider,
                providesBusProvider,
                wheelManagerProvider,
                ormLiteDatabaseHelperProvider,
                networkMonitorProvider,
                sharedPrefUtilsProvider));

    // EventSyncer is built from Context, Bus, DataStore and the API client. Besides CoreService,
    // only SettingsWheelDiagnostics is injected with it.
    this.eventSyncerProvider =
        DoubleCheck.provider(
            EventSyncer_Factory.create(
                providesContextProvider,
                providesBusProvider,
                dataStoreProvider,
                androidApiClientProvider));

    // InstabugMgr depends only on the Bus, and only the CoreService injector takes it.
    this.instabugMgrProvider = DoubleCheck.provider(InstabugMgr_Factory.create(
            providesBusProvider));

    // WheelEventGenerator shares the location monitor, DataStore, WheelManager, TripRecordManager
    // and API client with the other managers.
    this.wheelEventGeneratorProvider =
        DoubleCheck.provider(
            WheelEventGenerator_Factory.create(
                locationMonitorProvider,
                dataStoreProvider,
                wheelManagerProvider,
                tripRecordManagerProvider,
                androidApiClientProvider,
                providesBusProvider,
                providesContextProvider));

    // The noOp injector means no field injection follows construction; everything
    // ServiceAlertManager gets here comes through this factory.
    this.serviceAlertManagerProvider = DoubleCheck.provider(
        ServiceAlertManager_Factory.create(
            MembersInjectors.<ServiceAlertManager>noOp(),
            providesContextProvider,
            providesBusProvider,
            sharedPrefUtilsProvider,
            spUserManagerProvider));

    // WheelBatteryNotifications shares the ForegroundServiceManager instance with AutoConnector
    // and CoreService.
    this.wheelBatteryNotificationsProvider = DoubleCheck.provider(
        WheelBatteryNotifications_Factory.create(
            providesBusProvider, sharedPrefUtilsProvider, foregroundServiceManagerProvider));

    // CoreService receives the widest set of service-side providers. Its injector is stored as is
    // and not cached, but each value it writes comes from a cached provider, so injecting a second
    // CoreService would hand it the same managers as the first.
    this.coreServiceMembersInjector =
        CoreService_MembersInjector.create(
            providesBusProvider,
            providesContextProvider,
            dataStoreProvider,
            wheelManagerProvider,
            weeklyUpdateAlarmManagerProvider,
            wheelAccessRequestManagerProvider,
            pushTokenSyncerProvider,
            spUserManagerProvider,
            sharedPrefUtilsProvider,
            locationMonitorProvider,
            tripRecordManagerProvider,
            androidApiClientProvider,
            providesSpDeviceConnectionManagerProvider,
            wheelCertificateManagerProvider,
            progressViewProvider,
            tripSyncerProvider,
            eventSyncerProvider,
            instabugMgrProvider,
            wheelEventGeneratorProvider,
            serviceAlertManagerProvider,
            wheelBatteryNotificationsProvider,
            autoConnectorProvider,
            foregroundServiceManagerProvider);

    // UserConsentDialogHandler is cached and shared by the CoreServiceActivity,
    // LocationPermissionsRequestActivity, SplashActivity, RecumbentCalibrationActivity,
    // RootActivity and OnboardingActivity injectors.
    this.userConsentDialogHandlerProvider =
        DoubleCheck.provider(
            UserConsentDialogHandler_Factory.create(
                spUserManagerProvider, progressViewProvider, providesBusProvider));

    // CoreServiceActivity and LocationPermissionsRequestActivity are injected from the identical
    // pair of Bus and consent-handler providers.
    this.coreServiceActivityMembersInjector =
        CoreServiceActivity_MembersInjector.create(
            providesBusProvider, userConsentDialogHandlerProvider);

    this.locationPermissionsRequestActivityMembersInjector =
        LocationPermissionsRequestActivity_MembersInjector.create(
            providesBusProvider, userConsentDialogHandlerProvider);

    // OnboardingFragment gets the connection manager derived from SpDeviceManagerProvider, so
    // injecting it can cause the whole device-manager chain to be built.
    this.onboardingFragmentMembersInjector =
        OnboardingFragment_MembersInjector.create(
            providesBusProvider,
            providesContextProvider,
            providesSpDeviceConnectionManagerProvider,
            sharedPrefUtilsProvider);

    // This provider is left without DoubleCheck, unlike most above, so each read goes back to the
    // module's Activity method.
    this.providesActivityProvider =
        SpApplicationModule_ProvidesActivityFactory.create(builder.spApplicationModule);

    // SpAppDataUpdater is cached even though one of its inputs, the Activity provider, is not. Its
    // factory therefore reads the Activity provider only when it builds the single
    // SpAppDataUpdater.
    this.spAppDataUpdaterProvider =
        DoubleCheck.provider(
            SpAppDataUpdater_Factory.create(
                providesApplicationProvider,
                providesActivityProvider,
                providesContextProvider,
                androidApiClientProvider,
                dataStoreProvider,
                spUserManagerProvider,
                sharedPrefUtilsProvider,
                badgeManagerProvider));

    // SplashActivity's injector takes the cached SpAppDataUpdater along with the Bus, consent
    // handler and preferences.
    this.splashActivityMembersInjector =
        SplashActivity_MembersInjector.create(
            providesBusProvider,
            userConsentDialogHandlerProvider,
            spAppDataUpdaterProvider,
            sharedPrefUtilsProvider);

    // RootFragment gets the Bus, Context and the module-derived connection manager, the same trio
    // that heads many fragment injectors below.
    this.rootFragmentMembersInjector =
        RootFragment_MembersInjector.create(
            providesBusProvider, providesContextProvider, providesSpDeviceConnectionManagerProvider);

    // ConnectionFragment is injected with both the SpDeviceManagerProvider and the connection
    // manager derived from it. Since both are cached, it receives the matching pair.
    this.connectionFragmentMembersInjector =
        ConnectionFragment_MembersInjector.create(
            providesContextProvider,
            providesSpDeviceConnectionManagerProvider,
            providesBusProvider,
            spDeviceManagerProvider);

    // The communication manager is another module-derived view of the same cached
    // SpDeviceManagerProvider.
    this.providesSpDeviceCommunicationManagerProvider =
        DoubleCheck.provider(
            SpApplicationModule_ProvidesSpDeviceCommunicationManagerFactory.create(
                builder.spApplicationModule, spDeviceManagerProvider));

    // RecumbentCalibrationActivity receives the device manager provider, the communication manager
    // derived from it, the shared ProgressView, the Bus and the consent handler.
    this.recumbentCalibrationActivityMembersInjector =
        RecumbentCalibrationActivity_MembersInjector.create(
            providesBusProvider,
            userConsentDialogHandlerProvider,
            spDeviceManagerProvider,
            providesSpDeviceCommunicationManagerProvider,
            progressViewProvider);

    // PasswordResetHandler is cached; UriHandler and the login injectors below all receive this
    // one instance.
    this.passwordResetHandlerProvider =
        DoubleCheck.provider(
            PasswordResetHandler_Factory.create(
                providesContextProvider, androidApiClientProvider, spUserManagerProvider));

    // This provider is not wrapped, so each get() runs the factory again and builds a new
    // VerifyEmailHandler with a fresh read of the Activity provider.
    this.verifyEmailHandlerProvider =
        VerifyEmailHandler_Factory.create(
            providesActivityProvider,
            androidApiClientProvider,
            providesBusProvider,
            progressViewProvider);

    // UriHandler is cached and fed by one cached handler provider, PasswordResetHandler, and one
    // uncached provider, VerifyEmailHandler.
    this.uriHandlerProvider =
        DoubleCheck.provider(
            UriHandler_Factory.create(
                providesContextProvider, passwordResetHandlerProvider, verifyEmailHandlerProvider));

    // WheelAuthManager and, on the next statement, FirmwareUpdater are obtained from the module
    // given the shared SpDeviceManagerProvider, and are cached like the connection and
    // communication managers.
    this.providesWheelAuthManagerProvider =
        DoubleCheck.provider(
            SpApplicationModule_ProvidesWheelAuthManagerFactory.create(
                builder.spApplicationModule, spDeviceManagerProvider));

    this.providesFirmwareUpdaterProvider =
        DoubleCheck.provider(
            SpApplicationModule_ProvidesFirmwareUpdaterFactory.create(
                builder.spApplicationModule, spDeviceManagerProvider));

    // WheelFaultHandler and WheelHazardHandler each need only Context and Bus. Each is cached, so
    // the fault screens, RideFragment and RootActivity see the same handler state.
    this.wheelFaultHandlerProvider =
        DoubleCheck.provider(
            WheelFaultHandler_Factory.create(providesContextProvider, providesBusProvider));

    this.wheelHazardHandlerProvider =
        DoubleCheck.provider(
            WheelHazardHandler_Factory.create(providesContextProvider, providesBusProvider));

    // PopupHandler is cached and built from the application object and the Bus.
    this.popupHandlerProvider =
        DoubleCheck.provider(
            PopupHandler_Factory.create(providesApplicationProvider, providesBusProvider));

    // This provider is not wrapped in DoubleCheck, so each get() builds a new PopupWheelAccess
    // from the shared application, Bus, SpUserManager and access request manager.
    this.popupWheelAccessProvider =
        PopupWheelAccess_Factory.create(
            providesApplicationProvider,
            providesBusProvider,
            spUserManagerProvider,
            wheelAccessRequestManagerProvider);

    // Unlike PopupWheelAccess, PopupWheelRegistration is cached, so it is built once and shared.
    this.popupWheelRegistrationProvider =
        DoubleCheck.provider(
            PopupWheelRegistration_Factory.create(
                providesApplicationProvider,
                wheelManagerProvider,
                spUserManagerProvider,
                providesBusProvider,
                androidApiClientProvider,
                progressViewProvider));

    // The FragmentManager provider is left uncached, and each read passes the uncached Activity
    // provider to the module.
    this.providesFragmentManagerProvider =
        SpApplicationModule_ProvidesFragmentManagerFactory.create(
            builder.spApplicationModule, providesActivityProvider);

    // DeviceInfoServiceCollector is the fifth module-derived object built from the same cached
    // SpDeviceManagerProvider.
    this.providesDeviceInfoServiceCollectorProvider =
        DoubleCheck.provider(
            SpApplicationModule_ProvidesDeviceInfoServiceCollectorFactory.create(
                builder.spApplicationModule, spDeviceManagerProvider));

    // RootActivity receives the largest set of providers in the component, spanning users, wheels,
    // firmware, trips, faults, popups and device managers. Injecting it can therefore trigger
    // creation of most of the graph on first use.
    this.rootActivityMembersInjector =
        RootActivity_MembersInjector.create(
            providesBusProvider,
            userConsentDialogHandlerProvider,
            uriHandlerProvider,
            spUserManagerProvider,
            wheelAccessRequestManagerProvider,
            wheelManagerProvider,
            providesWheelAuthManagerProvider,
            androidApiClientProvider,
            providesFirmwareUpdaterProvider,
            spAppDataUpdaterProvider,
            tripRecordManagerProvider,
            spDeviceManagerProvider,
            wheelFaultHandlerProvider,
            wheelHazardHandlerProvider,
            popupHandlerProvider,
            popupWheelAccessProvider,
            popupWheelRegistrationProvider,
            providesFragmentManagerProvider,
            providesContextProvider,
            providesSpDeviceConnectionManagerProvider,
            providesSpDeviceCommunicationManagerProvider,
            providesDeviceInfoServiceCollectorProvider,
            sharedPrefUtilsProvider,
            badgeManagerProvider,
            progressViewProvider,
            autoConnectorProvider);

    // SettingsElectronicBrakingFragment gets the common Bus, Context and connection-manager trio
    // plus user, device-info, preferences and badge providers.
    this.settingsElectronicBrakingFragmentMembersInjector =
        SettingsElectronicBrakingFragment_MembersInjector.create(
            providesBusProvider,
            providesContextProvider,
            providesSpDeviceConnectionManagerProvider,
            spUserManagerProvider,
            providesDeviceInfoServiceCollectorProvider,
            sharedPrefUtilsProvider,
            badgeManagerProvider);

    // YourWheelSettingsFragment receives the SpDeviceManagerProvider and four objects derived from
    // it: the connection manager, WheelAuthManager, FirmwareUpdater and
    // DeviceInfoServiceCollector, plus the communication manager, which is derived from it too.
    this.yourWheelSettingsFragmentMembersInjector =
        YourWheelSettingsFragment_MembersInjector.create(
            providesBusProvider,
            providesContextProvider,
            providesSpDeviceConnectionManagerProvider,
            spUserManagerProvider,
            providesWheelAuthManagerProvider,
            providesFirmwareUpdaterProvider,
            spDeviceManagerProvider,
            autoConnectorProvider,
            providesDeviceInfoServiceCollectorProvider,
            providesSpDeviceCommunicationManagerProvider,
            sharedPrefUtilsProvider,
            badgeManagerProvider);

    // ProfileRootFragment gets the Bus, Context, connection manager and SpUserManager;
    // ProfileSettingsFragment, SettingsHelpFragment, SettingsYouFragment and ProfilePresenter
    // below are wired from the same four providers.
    this.profileRootFragmentMembersInjector =
        ProfileRootFragment_MembersInjector.create(
            providesBusProvider,
            providesContextProvider,
            providesSpDeviceConnectionManagerProvider,
            spUserManagerProvider);

    // SettingsUpdatePresenter is cached, so every SettingsUpdateFragment injection receives the
    // same presenter, built around the shared FirmwareUpdater and PhoneBatteryMonitor.
    this.settingsUpdatePresenterProvider =
        DoubleCheck.provider(
            SettingsUpdatePresenter_Factory.create(
                providesFirmwareUpdaterProvider,
                providesContextProvider,
                providesBusProvider,
                phoneBatteryMonitorProvider));

    // SettingsUpdateFragment is handed both the cached presenter and the FirmwareUpdater it wraps,
    // so the two references point at one updater.
    this.settingsUpdateFragmentMembersInjector =
        SettingsUpdateFragment_MembersInjector.create(
            providesBusProvider,
            providesContextProvider,
            providesSpDeviceConnectionManagerProvider,
            spUserManagerProvider,
            settingsUpdatePresenterProvider,
            providesFirmwareUpdaterProvider,
            spDeviceManagerProvider);

    // SettingsWheelAccessFragment gets the access request manager and WheelCertificateManager in
    // addition to the common fragment providers.
    this.settingsWheelAccessFragmentMembersInjector =
        SettingsWheelAccessFragment_MembersInjector.create(
            providesBusProvider,
            providesContextProvider,
            providesSpDeviceConnectionManagerProvider,
            spUserManagerProvider,
            wheelAccessRequestManagerProvider,
            wheelCertificateManagerProvider);

    // SettingsFaultListFragment is wired with the shared fault and hazard handlers.
    this.settingsFaultListFragmentMembersInjector =
        SettingsFaultListFragment_MembersInjector.create(
            providesBusProvider,
            providesContextProvider,
            providesSpDeviceConnectionManagerProvider,
            wheelFaultHandlerProvider,
            wheelHazardHandlerProvider);

    // LoginRootFragment, CreateAccountFragment, LoginLandingFragment,
    // LoginWithPreviousAccountFragment and LoginPresenter are all wired from the same seven
    // providers, so they share the user manager, PasswordResetHandler and ProgressView.
    this.loginRootFragmentMembersInjector =
        LoginRootFragment_MembersInjector.create(
            providesBusProvider,
            providesContextProvider,
            providesSpDeviceConnectionManagerProvider,
            spUserManagerProvider,
            passwordResetHandlerProvider,
            sharedPrefUtilsProvider,
            progressViewProvider);

    this.createAccountFragmentMembersInjector =
        CreateAccountFragment_MembersInjector.create(
            providesBusProvider,
            providesContextProvider,
            providesSpDeviceConnectionManagerProvider,
            spUserManagerProvider,
            passwordResetHandlerProvider,
            sharedPrefUtilsProvider,
            progressViewProvider);

    this.loginLandingFragmentMembersInjector =
        LoginLandingFragment_MembersInjector.create(
            providesBusProvider,
            providesContextProvider,
            providesSpDeviceConnectionManagerProvider,
            spUserManagerProvider,
            passwordResetHandlerProvider,
            sharedPrefUtilsProvider,
            progressViewProvider);

    this.loginWithPreviousAccountFragmentMembersInjector =
        LoginWithPreviousAccountFragment_MembersInjector.create(
            providesBusProvider,
            providesContextProvider,
            providesSpDeviceConnectionManagerProvider,
            spUserManagerProvider,
            passwordResetHandlerProvider,
            sharedPrefUtilsProvider,
            progressViewProvider);

    // SettingsWheelDiagnostics is the only UI injector besides CoreService's that takes the
    // EventSyncer.
    this.settingsWheelDiagnosticsMembersInjector =
        SettingsWheelDiagnostics_MembersInjector.create(
            providesBusProvider,
            providesContextProvider,
            providesSpDeviceConnectionManagerProvider,
            spUserManagerProvider,
            eventSyncerProvider,
            sharedPrefUtilsProvider);

    // The argument order here differs from most fragment injectors because each create call must
    // match its own injector's parameter order; swapping two providers of different types would
    // not compile.
    this.rideScreenSummaryFragmentMembersInjector =
        RideScreenSummaryFragment_MembersInjector.create(
            tripRecordManagerProvider,
            spUserManagerProvider,
            providesSpDeviceCommunicationManagerProvider,
            sharedPrefUtilsProvider,
            providesBusProvider,
            providesContextProvider,
            providesSpDeviceConnectionManagerProvider);

    // ProfileLandingFragment adds preferences and badge providers to the common profile set.
    this.profileLandingFragmentMembersInjector =
        ProfileLandingFragment_MembersInjector.create(
            providesBusProvider,
            providesContextProvider,
            providesSpDeviceConnectionManagerProvider,
            spUserManagerProvider,
            sharedPrefUtilsProvider,
            badgeManagerProvider);

    this.profileSettingsFragmentMembersInjector =
        ProfileSettingsFragment_MembersInjector.create(
            providesBusProvider,
            providesContextProvider,
            providesSpDeviceConnectionManagerProvider,
            spUserManagerProvider);

    // ProfileWheelFragment combines device-manager, access-request, WheelManager, AutoConnector
    // and device-info providers.
    this.profileWheelFragmentMembersInjector =
        ProfileWheelFragment_MembersInjector.create(
            providesBusProvider,
            providesContextProvider,
            providesSpDeviceConnectionManagerProvider,
            spUserManagerProvider,
            spDeviceManagerProvider,
            wheelAccessRequestManagerProvider,
            wheelManagerProvider,
            autoConnectorProvider,
            providesDeviceInfoServiceCollectorProvider,
            badgeManagerProvider);

    // The adapter provider is uncached and its injector is noOp, so each get() constructs a new
    // adapter from the factory's inputs, including a fresh read of the uncached Activity provider.
    this.wheelFaultCategoryAdapterProvider =
        WheelFaultCategoryAdapter_Factory.create(
            MembersInjectors.<WheelFaultCategoryAdapter>noOp(),
            providesActivityProvider,
            wheelFaultHandlerProvider,
            wheelHazardHandlerProvider,
            providesBusProvider);

    // SettingsFaultsFragment receives the adapter provider rather than an adapter instance held in
    // this class.
    this.settingsFaultsFragmentMembersInjector =
        SettingsFaultsFragment_MembersInjector.create(
            providesBusProvider,
            providesContextProvider,
            providesSpDeviceConnectionManagerProvider,
            wheelFaultCategoryAdapterProvider);

    this.settingsHelpFragmentMembersInjector =
        SettingsHelpFragment_MembersInjector.create(
            providesBusProvider,
            providesContextProvider,
            providesSpDeviceConnectionManagerProvider,
            spUserManagerProvider);

    this.settingsYouFragmentMembersInjector =
        SettingsYouFragment_MembersInjector.create(
            providesBusProvider,
            providesContextProvider,
            providesSpDeviceConnectionManagerProvider,
            spUserManagerProvider);

    // SpPartnerLocatorFragment is the only fragment injector here that receives the uncached
    // FragmentManager provider, along with ServiceAlertManager and DataStore.
    this.spPartnerLocatorFragmentMembersInjector =
        SpPartnerLocatorFragment_MembersInjector.create(
            providesBusProvider,
            providesContextProvider,
            providesSpDeviceConnectionManagerProvider,
            locationMonitorProvider,
            spUserManagerProvider,
            providesFragmentManagerProvider,
            serviceAlertManagerProvider,
            dataStoreProvider,
            sharedPrefUtilsProvider,
            badgeManagerProvider);

    // TripDetailsFragment reads trips through the shared DataStore rather than through TripSyncer.
    this.tripDetailsFragmentMembersInjector =
        TripDetailsFragment_MembersInjector.create(
            providesBusProvider,
            providesContextProvider,
            providesSpDeviceConnectionManagerProvider,
            dataStoreProvider,
            sharedPrefUtilsProvider,
            spUserManagerProvider);

    this.loginPresenterMembersInjector =
        LoginPresenter_MembersInjector.create(
            providesBusProvider,
            providesContextProvider,
            providesSpDeviceConnectionManagerProvider,
            spUserManagerProvider,
            passwordResetHandlerProvider,
            sharedPrefUtilsProvider,
            progressViewProvider);

    // OnboardingActivity shares the cached UriHandler and consent handler with RootActivity.
    this.onboardingActivityMembersInjector =
        OnboardingActivity_MembersInjector.create(
            providesBusProvider,
            userConsentDialogHandlerProvider,
            uriHandlerProvider,
            spUserManagerProvider,
            sharedPrefUtilsProvider,
            progressViewProvider);

    // ModeSelector is cached and built from both module-derived connection and communication
    // managers. RideFragment's injector is its only consumer here.
    this.modeSelectorProvider =
        DoubleCheck.provider(
            ModeSelector_Factory.create(
                providesContextProvider,
                providesSpDeviceConnectionManagerProvider,
                providesSpDeviceCommunicationManagerProvider,
                providesBusProvider,
                sharedPrefUtilsProvider));

    // RideFragment receives ModeSelector and WheelAuthManager together with the trip,
    // device-manager, fault and hazard providers.
    this.rideFragmentMembersInjector =
        RideFragment_MembersInjector.create(
            providesBusProvider,
            providesContextProvider,
            providesSpDeviceConnectionManagerProvider,
            modeSelectorProvider,
            providesWheelAuthManagerProvider,
            sharedPrefUtilsProvider,
            progressViewProvider,
            tripRecordManagerProvider,
            spDeviceManagerProvider,
            wheelFaultHandlerProvider,
            wheelHazardHandlerProvider);

    // TripListFragment is the only fragment injector given TripSyncer, alongside DataStore.
    this.tripListFragmentMembersInjector =
        TripListFragment_MembersInjector.create(
            providesBusProvider,
            providesContextProvider,
            providesSpDeviceConnectionManagerProvider,
            dataStoreProvider,
            tripSyncerProvider,
            spUserManagerProvider,
            progressViewProvider);

    // FaultFragment does not take the common Context and connection-manager pair; it gets the Bus,
    // the fault and hazard handlers and the device-info collector.
    this.faultFragmentMembersInjector =
        FaultFragment_MembersInjector.create(
            providesBusProvider,
            wheelFaultHandlerProvider,
            wheelHazardHandlerProvider,
            providesDeviceInfoServiceCollectorProvider);

    // ProfilePresenter is the last assignment; no other field depends on it, so its position only
    // needs to come after the four providers it captures.
    this.profilePresenterMembersInjector =
        ProfilePresenter_MembersInjector.create(
            providesBusProvider,
            providesContextProvider,
            providesSpDeviceConnectionManagerProvider,
            spUserManagerProvider);
  }

  /**
   * Writes CoreService's injected fields from the providers wired above. The first call is
   * typically what builds most service-side singletons, because each provider creates its instance
   * on first get().
   */
  @Override
  public void inject(CoreService coreService) {
    coreServiceMembersInjector.injectMembers(coreService);
  }

  /**
   * The noOp injector leaves the PopupHandler untouched. Instances built by this component get
   * their application and Bus through PopupHandler_Factory instead.
   */
  @Override
  public void inject(PopupHandler popupHandler) {
    MembersInjectors.<PopupHandler>noOp().injectMembers(popupHandler);
  }

  /**
   * AndroidApiClient gets nothing here. The client this component builds receives its dependencies
   * through AndroidApiClient_Factory.
   */
  @Override
  public void inject(AndroidApiClient androidApiClient) {
    MembersInjectors.<AndroidApiClient>noOp().injectMembers(androidApiClient);
  }

  @Override
  public void inject(DataStore dataStore) {
    MembersInjectors.<DataStore>noOp().injectMembers(dataStore);
  }

  @Override
  public void inject(WeeklyUpdateAlarmManager weeklyUpdateAlarmManager) {
    MembersInjectors.<WeeklyUpdateAlarmManager>noOp().injectMembers(weeklyUpdateAlarmManager);
  }

  @Override
  public void inject(WheelAccessRequestManager wheelAccessRequestManager) {
    MembersInjectors.<WheelAccessRequestManager>noOp().injectMembers(wheelAccessRequestManager);
  }

  @Override
  public void inject(PushTokenSyncer pushTokenSyncer) {
    MembersInjectors.<PushTokenSyncer>noOp().injectMembers(pushTokenSyncer);
  }

  @Override
  public void inject(NetworkMonitor networkMonitor) {
    MembersInjectors.<NetworkMonitor>noOp().injectMembers(networkMonitor);
  }

  @Override
  public void inject(SpUserManager spUserManager) {
    MembersInjectors.<SpUserManager>noOp().injectMembers(spUserManager);
  }

  @Override
  public void inject(WheelManager wheelManager) {
    MembersInjectors.<WheelManager>noOp().injectMembers(wheelManager);
  }

  @Override
  public void inject(SpAppDataUpdater spAppDataUpdater) {
    MembersInjectors.<SpAppDataUpdater>noOp().injectMembers(spAppDataUpdater);
  }

  @Override
  public void inject(EventSyncer eventSyncer) {
    MembersInjectors.<EventSyncer>noOp().injectMembers(eventSyncer);
  }

  /**
   * A noOp injection; the parameter name is kept as declared, and the argument is returned to the
   * caller unchanged.
   */
  @Override
  public void inject(SpDeviceManagerProvider mBluetoothManagerProvider) {
    MembersInjectors.<SpDeviceManagerProvider>noOp().injectMembers(mBluetoothManagerProvider);
  }

  @Override
  public void inject(AutoConnector autoConnector) {
    MembersInjectors.<AutoConnector>noOp().injectMembers(autoConnector);
  }

  @Override
  public void inject(CoreServiceActivity coreServiceActivity) {
    coreServiceActivityMembersInjector.injectMembers(coreServiceActivity);
  }

  @Override
  public void inject(LocationPermissionsRequestActivity locationPermissionsRequestActivity) {
    locationPermissionsRequestActivityMembersInjector.injectMembers(
        locationPermissionsRequestActivity);
  }

  @Override
  public void inject(OnboardingFragment onboardingFragment) {
    onboardingFragmentMembersInjector.injectMembers(onboardingFragment);
  }

  @Override
  public void inject(SplashActivity splashActivity) {
    splashActivityMembersInjector.injectMembers(splashActivity);
  }

  @Override
  public void inject(RootFragment rootFragment) {
    rootFragmentMembersInjector.injectMembers(rootFragment);
  }

  @Override
  public void inject(ConnectionFragment connectionFragment) {
    connectionFragmentMembersInjector.injectMembers(connectionFragment);
  }

  @Override
  public void inject(RecumbentCalibrationActivity recumbentCalibrationActivity) {
    recumbentCalibrationActivityMembersInjector.injectMembers(recumbentCalibrationActivity);
  }

  /**
   * Fills RootActivity's fields from the largest injector in this class. Calling it before the
   * Activity the module returns is ready affects only the uncached providers read during the call.
   */
  @Override
  public void inject(RootActivity rootActivity) {
    rootActivityMembersInjector.injectMembers(rootActivity);
  }

  @Override
  public void inject(PopupWheelAccess popupWheelAccess) {
    MembersInjectors.<PopupWheelAccess>noOp().injectMembers(popupWheelAccess);
  }

  @Override
  public void inject(WheelAuthManager wheelAuthManager) {
    MembersInjectors.<WheelAuthManager>noOp().injectMembers(wheelAuthManager);
  }

  @Override
  public void inject(SettingsElectronicBrakingFragment settingsElectronicBrakingFragment) {
    settingsElectronicBrakingFragmentMembersInjector.injectMembers(
        settingsElectronicBrakingFragment);
  }

  @Override
  public void inject(YourWheelSettingsFragment yourWheelSettingsFragment) {
    yourWheelSettingsFragmentMembersInjector.injectMembers(yourWheelSettingsFragment);
  }

  @Override
  public void inject(ProfileRootFragment profileRootFragment) {
    profileRootFragmentMembersInjector.injectMembers(profileRootFragment);
  }

  @Override
  public void inject(SettingsUpdateFragment settingsUpdateFragment) {
    settingsUpdateFragmentMembersInjector.injectMembers(settingsUpdateFragment);
  }

  @Override
  public void inject(SettingsUpdatePresenter settingsUpdatePresenter) {
    MembersInjectors.<SettingsUpdatePresenter>noOp().injectMembers(settingsUpdatePresenter);
  }

  @Override
  public void inject(SettingsWheelAccessFragment settingsWheelAccessFragment) {
    settingsWheelAccessFragmentMembersInjector.injectMembers(settingsWheelAccessFragment);
  }

  /**
   * GuestAdapter has no factory or provider in this component, so this no-op call is the only
   * thing the component does with it.
   */
  @Override
  public void inject(GuestAdapter guestAdapter) {
    MembersInjectors.<GuestAdapter>noOp().injectMembers(guestAdapter);
  }

  @Override
  public void inject(AccessRequestAdapter accessRequestAdapter) {
    MembersInjectors.<AccessRequestAdapter>noOp().injectMembers(accessRequestAdapter);
  }

  @Override
  public void inject(SettingsFaultListFragment settingsFaultListFragment) {
    settingsFaultListFragmentMembersInjector.injectMembers(settingsFaultListFragment);
  }

  @Override
  public void inject(WheelFaultAdapter wheelFaultAdapter) {
    MembersInjectors.<WheelFaultAdapter>noOp().injectMembers(wheelFaultAdapter);
  }

  @Override
  public void inject(LoginRootFragment loginRootFragment) {
    loginRootFragmentMembersInjector.injectMembers(loginRootFragment);
  }

  @Override
  public void inject(CreateAccountFragment createAccountFragment) {
    createAccountFragmentMembersInjector.injectMembers(createAccountFragment);
  }

  @Override
  public void inject(LoginLandingFragment loginLandingFragment) {
    loginLandingFragmentMembersInjector.injectMembers(loginLandingFragment);
  }

  @Override
  public void inject(LoginWithPreviousAccountFragment loginWithPreviousAccountFragment) {
    loginWithPreviousAccountFragmentMembersInjector.injectMembers(loginWithPreviousAccountFragment);
  }

  @Override
  public void inject(SettingsWheelDiagnostics settingsWheelDiagnostics) {
    settingsWheelDiagnosticsMembersInjector.injectMembers(settingsWheelDiagnostics);
  }

  @Override
  public void inject(RideScreenSummaryFragment rideScreenSummaryFragment) {
    rideScreenSummaryFragmentMembersInjector.injectMembers(rideScreenSummaryFragment);
  }

  @Override
  public void inject(ProfileLandingFragment profileLandingFragment) {
    profileLandingFragmentMembersInjector.injectMembers(profileLandingFragment);
  }

  @Override
  public void inject(ProfileSettingsFragment profileSettingsFragment) {
    profileSettingsFragmentMembersInjector.injectMembers(profileSettingsFragment);
  }

  @Override
  public void inject(ProfileWheelFragment profileWheelFragment) {
    profileWheelFragmentMembersInjector.injectMembers(profileWheelFragment);
  }

  @Override
  public void inject(SettingsFaultsFragment settingsFaultsFragment) {
    settingsFaultsFragmentMembersInjector.injectMembers(settingsFaultsFragment);
  }

  @Override
  public void inject(WheelFaultCategoryAdapter wheelFaultCategoryAdapter) {
    MembersInjectors.<WheelFaultCategoryAdapter>noOp().injectMembers(wheelFaultCategoryAdapter);
  }

  /**
   * Uses the same four common providers as the profile fragments.
   */
  @Override
  public void inject(SettingsHelpFragment settingsHelpFragment) {
    settingsHelpFragmentMembersInjector.injectMembers(settingsHelpFragment);
  }

  @Override
  public void inject(SettingsYouFragment settingsYouFragment) {
    settingsYouFragmentMembersInjector.injectMembers(settingsYouFragment);
  }

  @Override
  public void inject(SpPartnerLocatorFragment spPartnerLocatorFragment) {
    spPartnerLocatorFragmentMembersInjector.injectMembers(spPartnerLocatorFragment);
  }

  @Override
  public void inject(TripDetailsFragment tripDetailsFragment) {
    tripDetailsFragmentMembersInjector.injectMembers(tripDetailsFragment);
  }

  @Override
  public void inject(LoginPresenter loginPresenter) {
    loginPresenterMembersInjector.injectMembers(loginPresenter);
  }

  @Override
  public void inject(OnboardingActivity onboardingActivity) {
    onboardingActivityMembersInjector.injectMembers(onboardingActivity);
  }

  @Override
  public void inject(RideFragment rideFragment) {
    // RideFragment's first injection may create ModeSelector, which in turn builds the connection
    // and communication managers through the device manager chain.
    rideFragmentMembersInjector.injectMembers(rideFragment);
  }

  @Override
  public void inject(TripListFragment tripListFragment) {
    tripListFragmentMembersInjector.injectMembers(tripListFragment);
  }

  @Override
  public void inject(WheelCertificateManager wheelCertificateManager) {
    MembersInjectors.<WheelCertificateManager>noOp().injectMembers(wheelCertificateManager);
  }

  @Override
  public void inject(VerifyEmailHandler verifyEmailHandler) {
    MembersInjectors.<VerifyEmailHandler>noOp().injectMembers(verifyEmailHandler);
  }

  @Override
  public void inject(PasswordResetHandler passwordResetHandler) {
    MembersInjectors.<PasswordResetHandler>noOp().injectMembers(passwordResetHandler);
  }

  @Override
  public void inject(UriHandler uriHandler) {
    MembersInjectors.<UriHandler>noOp().injectMembers(uriHandler);
  }

  @Override
  public void inject(PopupWheelRegistration popupWheelRegistration) {
    MembersInjectors.<PopupWheelRegistration>noOp().injectMembers(popupWheelRegistration);
  }

  @Override
  public void inject(TripRecordManager tripRecordManager) {
    MembersInjectors.<TripRecordManager>noOp().injectMembers(tripRecordManager);
  }

  @Override
  public void inject(WheelFaultHandler wheelFaultHandler) {
    MembersInjectors.<WheelFaultHandler>noOp().injectMembers(wheelFaultHandler);
  }

  @Override
  public void inject(LocationMonitor locationMonitor) {
    MembersInjectors.<LocationMonitor>noOp().injectMembers(locationMonitor);
  }

  @Override
  public void inject(WheelHazardHandler wheelHazardHandler) {
    MembersInjectors.<WheelHazardHandler>noOp().injectMembers(wheelHazardHandler);
  }

  @Override
  public void inject(FaultFragment faultFragment) {
    faultFragmentMembersInjector.injectMembers(faultFragment);
  }

  @Override
  public void inject(DeviceInfoServiceCollector deviceInfoServiceCollector) {
    MembersInjectors.<DeviceInfoServiceCollector>noOp().injectMembers(deviceInfoServiceCollector);
  }

  /**
   * A no-op for ServiceAlertManager; the parameter name differs from the type but is used as
   * declared.
   */
  @Override
  public void inject(ServiceAlertManager serviceAlertStore) {
    MembersInjectors.<ServiceAlertManager>noOp().injectMembers(serviceAlertStore);
  }

  /**
   * WheelSetupHandler has no provider in this component, so injecting it changes nothing and
   * creates nothing.
   */
  @Override
  public void inject(WheelSetupHandler wheelSetupHandler) {
    MembersInjectors.<WheelSetupHandler>noOp().injectMembers(wheelSetupHandler);
  }

  @Override
  public void inject(ModeSelector modeSelector) {
    MembersInjectors.<ModeSelector>noOp().injectMembers(modeSelector);
  }

  @Override
  public void inject(TripSyncer tripSyncer) {
    MembersInjectors.<TripSyncer>noOp().injectMembers(tripSyncer);
  }

  @Override
  public void inject(ProfilePresenter profilePresenter) {
    // ProfilePresenter is injected from the same four providers as ProfileRootFragment.
    profilePresenterMembersInjector.injectMembers(profilePresenter);
  }

  /**
   * Collects the single module the component needs. The constructor is private, so it is reached
   * only via DaggerSpApplicationComponent.builder().
   */
  public static final class Builder {
    private SpApplicationModule spApplicationModule;

    private Builder() {
    }

    /**
     * Rejects a build with no module set by throwing IllegalStateException. Otherwise it returns a
     * new component, so calling build() twice yields two independent graphs with separate cached
     * instances.
     */
    public SpApplicationComponent build() {
      if (spApplicationModule == null) {
        throw new IllegalStateException(SpApplicationModule.class.getCanonicalName()
            + " must be set");
      }
      return new DaggerSpApplicationComponent(this);
    }

    /**
     * Preconditions.checkNotNull throws at once on a null module, so build() only ever sees a
     * missing module when this setter was never called. A second call replaces the stored module.
     */
    public Builder spApplicationModule(SpApplicationModule spApplicationModule) {
      this.spApplicationModule = Preconditions.checkNotNull(spApplicationModule);
      return this;
    }
  }
}
