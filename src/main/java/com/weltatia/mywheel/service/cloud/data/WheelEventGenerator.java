package com.weltatia.mywheel.service.cloud.data;

import android.content.Context;
import android.os.Handler;

import com.segment.analytics.Properties;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.service.SpLog;
import com.weltatia.mywheel.service.bluetooth.BatteryServiceCollector;
import com.weltatia.mywheel.service.bluetooth.BootloaderServiceDataCollector;
import com.weltatia.mywheel.service.bluetooth.DetailedEventLogCollector;
import com.weltatia.mywheel.service.bluetooth.DeviceInfoServiceCollector;
import com.weltatia.mywheel.service.bluetooth.FirmwareUpdater;
import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;
import com.weltatia.mywheel.service.bluetooth.WheelAuthManager;
import com.weltatia.mywheel.service.bluetooth.WheelDataServiceCollector;
import com.weltatia.mywheel.service.bluetooth.WheelFaultHandler;
import com.weltatia.mywheel.service.bluetooth.WheelHazardHandler;
import com.weltatia.mywheel.service.bluetooth.models.WheelAccessLevel;
import com.weltatia.mywheel.service.bluetooth.models.WheelBatteryData;
import com.weltatia.mywheel.service.bluetooth.models.WheelConfigData;
import com.weltatia.mywheel.service.bluetooth.models.WheelData1;
import com.weltatia.mywheel.service.cloud.api_client.AndroidApiClient;
import com.weltatia.mywheel.service.cloud.api_client.IResultHandler;
import com.weltatia.mywheel.service.cloud.data.trips.TripRecordManager;
import com.weltatia.mywheel.service.cloud.models.Event;
import com.weltatia.mywheel.service.cloud.models.EventLog;
import com.weltatia.mywheel.service.cloud.models.GeoPoint;
import com.weltatia.mywheel.service.cloud.models.shared.User;
import com.weltatia.mywheel.service.cloud.models.wheel.Wheel;
import com.weltatia.mywheel.service.cloud.thirdparty.SegmentUtils;
import com.weltatia.mywheel.service.phone.LocationMonitor;
import com.weltatia.mywheel.service.phone.NetworkMonitor;
import com.weltatia.mywheel.service.phone.SpLocation;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.threeten.bp.ZonedDateTime;

/**
 * Listens for events from the wheel and creates events that are then
 * added to the data store
 */
@Singleton
public class WheelEventGenerator {

  private static final String LOG_TAG = WheelEventGenerator.class.getSimpleName();
  // event data keys used in constructing Events
  private static final String RIM_SIZE_EVENT_DATA_STRING = "rimSize";
  private static final String ASSIST_SPEED_LIMIT_EVENT_DATA_STRING = "assistSpeedLimit";
  private static final String ASSIST_POWER_LIMIT_EVENT_DATA_STRING = "assistPowerLimit";
  private static final String RADIUS_EVENT_DATA_STRING = "wheelRadius";
  private static final String BLE_FIRMWARE_EVENT_DATA_STRING = "firmwareBLE";
  private static final String DSP_FIRMWARE_EVENT_DATA_STRING = "firmwareDSP";
  private static final String BMS_FIRMWARE_EVENT_DATA_STRING = "firmwareBMS";
  private static final String BL_FIRMWARE_EVENT_DATA_STRING = "firmwareBL";
  private static final String BAUER_HARDWARE_EVENT_DATA_STRING = "hardwareRevisionBauer";
  private static final String BMS_HARDWARE_EVENT_DATA_STRING = "hardwareRevisionBMS";
  private static final String WHEEL_NAME_EVENT_DATA_STRING = "name";
  private static final String ACCESS_LEVEL_EVENT_DATA_STRING = "accessLevel";
  private static final String FAULT_CATEGORY_EVENT_DATA_STRING = "CATEGORY";
  private static final String FAULT_NUMBER_EVENT_DATA_STRING = "FAULT";
  private static final String HAZARD_NUMBER_EVENT_DATA_STRING = "HAZARD";
  private static final String TOTAL_ODO_EVENT_DATA_STRING = "totalOdometer";
  private static final String BATTERY_CHARGE_LEVEL_EVENT_DATA_STRING = "batteryStateOfCharge";
  private static final String BATTERY_CYCLE_COUNT_EVENT_DATA_STRING = "batteryCycleCount";
  private static final String BATTERY_STATUS_EVENT_DATA_STRING = "batteryStateOfHealth";
  private static final String EVENT_NOT_CONNECTED_STRING = "NOT_CONNECTED";
  private static final String EVENT_CONNECTED_WIFI_STRING = "WIFI";
  private static final String EVENT_CELLULAR_ONLY_STRING = "CELLULAR_ONLY";
  private static final int HEALTH_CHECK_DELAY_AFTER_CONNECT_IN_MS = 5000;
  private final LocationMonitor mLocationMgr;
  private final DataStore mDataStore;
  private final WheelManager mWheelManager;
  private final TripRecordManager mTripMgr;
  private final AndroidApiClient mApiClient;
  /**
   * Bound to the thread that constructs this object; that thread needs a Looper, and the delayed
   * health check runs on it.
   */
  private Handler mHandler = new Handler();
  private String mBLE = null;
  private String mDSP = null;
  private String mBootLoaderFirmware = null;
  private String mBmsFirmware = null;
  private String mBmsHardware = null;
  private String mBauerHardware = null;
  private String mWheelName = null;
  private Wheel mCurrentWheel = null;
  private User mCurrentUser = null;
  private WheelBatteryData mWheelBatteryData = null;
  private WheelConfigData mWheelConfig = null;
  private WheelData1 mWheelData1 = null;
  /**
   * Set once the delayed health check has run; together with the posted flag below, reset on
   * disconnect.
   */
  private boolean mHasSentHealthCheck = false;
  private boolean mSendHealthCheckRunnablePosted = false;
  private Context mContext;

  /**
   * Runs when the delay has transpired and sends the health check
   */
  private Runnable mSendHealthCheckRunnable = new Runnable() {
    @Override
    public void run() {
      // Setting the flag after sending means every later read in
      // resetSendTimerOrSendIfTimerExpired sends immediately instead of posting again.
      sendHealthCheck();
      mHasSentHealthCheck = true;
    }
  };

  @Inject
  public WheelEventGenerator(LocationMonitor locationMgr, DataStore dataStore,
                             WheelManager wheelMgr, TripRecordManager tripMgr,
                             AndroidApiClient apiClient, Bus eventBus, Context context) {
    mLocationMgr = locationMgr;
    mDataStore = dataStore;
    mWheelManager = wheelMgr;
    mTripMgr = tripMgr;
    mApiClient = apiClient;
    eventBus.register(this);
    mContext = context;
  }

  @Subscribe
  public void onUserChange(SpUserManager.NewUserEvent event) {
    mCurrentUser = event.getUser();
  }

  @Subscribe
  public void onBatteryDataRead(WheelDataServiceCollector.WheelBatteryDataEvent event) {
    mWheelBatteryData = event.getWheelBatteryData();
  }

  @Subscribe
  public void onWheelData1Read(WheelDataServiceCollector.WheelData1Event event) {
    WheelData1 previousData = mWheelData1;
    mWheelData1 = event.getWheelData1();
    // only send the health check on the first wheel data read
    if (previousData == null) {
      resetSendTimerOrSendIfTimerExpired();
    }
  }

  @Subscribe
  public void onBmsHardwareRead(BatteryServiceCollector.BmsHardwareReadEvent event) {
    mBmsHardware = event.getBmsHardwareVersion();
    resetSendTimerOrSendIfTimerExpired();
  }

  @Subscribe
  public void onWheelConfigRead(WheelDataServiceCollector.WheelConfigDataEvent event) {
    mWheelConfig = event.getWheelConfigData();
    resetSendTimerOrSendIfTimerExpired();
  }


  @Subscribe
  public void onBauerHardwareRead(DeviceInfoServiceCollector.BauerHardwareVersionReadEvent event) {
    mBauerHardware = event.getBauerHardwareVersion();
    resetSendTimerOrSendIfTimerExpired();
  }

  @Subscribe
  public void onFirmwareRead(DeviceInfoServiceCollector.FirmwareVersionReadEvent event) {
    mDSP = event.getFirmwareVersion();
    resetSendTimerOrSendIfTimerExpired();
  }

  @Subscribe
  public void onBleRead(DeviceInfoServiceCollector.BluetoothSoftwareVersionUpdateEvent event) {
    mBLE = event.getBluetoothSoftwareVersion();
    resetSendTimerOrSendIfTimerExpired();
  }

  @Subscribe
  public void onBootloaderFirmwareRead(BootloaderServiceDataCollector.BootloaderFirmwareVersionReadEvent event) {
    mBootLoaderFirmware = event.getFirmwareVersion();
    resetSendTimerOrSendIfTimerExpired();
  }

  @Subscribe
  public void onBmsFirmwareRead(BatteryServiceCollector.BmsFirmwareReadEvent event) {
    mBmsFirmware = event.getBmsFirmwareVersion().getStringRepresentation();
    resetSendTimerOrSendIfTimerExpired();
  }

  @Subscribe
  public void onAccessLevelChange(WheelAuthManager.AccessLevelEvent event) {
    // UNAUTHORIZED produces no event; any other level records the raw integer, not the enum.
    if(WheelAccessLevel.UNAUTHORIZED != event.getAccessLevel())
      addAuthSucceededEvent(event.getRawAccessLevel());
  }

  /**
   * On disconnect records an event, sends a health check and clears the wheel data.
   * On connect keeps track of the wheel name.
   *
   * @param event the SpDeviceConnectionManager.WheelUiConnectionStateEvent
   */
  @Subscribe
  public void onWheelConnectionStateEvent(SpDeviceConnectionManager.WheelUiConnectionStateEvent event) {
    switch (event.getState()) {
      // The DISCONNECTED event and the health check are built before the cached values are cleared
      // below, so the health check data describes the wheel that just disconnected.
      case DISCONNECTED:
        // create an event to describe this occurrence
        addWheelEvent(WheelEventType.DISCONNECTED, new HashMap<String, Serializable>());
        // send a health check
        sendHealthCheck();
        // reset the flag
        mHasSentHealthCheck = false;
        // Both flags go back to their start state so the next connection waits the full delay
        // again. A run still pending from this connection is removed here so it cannot fire later.
        mHandler.removeCallbacks(mSendHealthCheckRunnable);
        mSendHealthCheckRunnablePosted = false;
        // clear wheel data
        mCurrentWheel = null;
        mWheelBatteryData = null;
        mBLE = null;
        mDSP = null;
        mBootLoaderFirmware = null;
        mBauerHardware = null;
        mWheelConfig = null;
        mWheelData1 = null;
        mBmsHardware = null;
        mBmsFirmware = null;
        mWheelName = null;
        break;
      // keep track of the wheel name
      case CONNECTED:
        mWheelName = event.getDevice().getName();
        break;
      default:
        break;
    }

  }

  @Subscribe
  public void onFirmwareUpdateComplete(FirmwareUpdater.FirmwareUpdateCompleteEvent event) {
    // data must be serializable to get added to the event data map
    HashMap<String, Serializable> eventData = new HashMap<>();
    eventData.put(DSP_FIRMWARE_EVENT_DATA_STRING, event.getVersion());
    addWheelEvent(WheelEventType.FIRMWARE_UPDATED, eventData);
  }

  @Subscribe
  public void onFirmwareUpdateFailed(FirmwareUpdater.FirmwareUpdateFailedEvent event) {
    addWheelEvent(WheelEventType.FIRMWARE_UPDATE_FAILED, new HashMap<String, Serializable>());
  }

  @Subscribe
  public void onWheelFault(WheelFaultHandler.WheelFaultEvent event) {
    HashMap<String, Serializable> eventData = new HashMap<>();
    // gets the category of the fault
    eventData.put(FAULT_CATEGORY_EVENT_DATA_STRING, event.getCategory());
    eventData.put(FAULT_NUMBER_EVENT_DATA_STRING, event.getFaultNumber());
    addWheelEvent(WheelEventType.FAULT_DETECTED, eventData);
  }

  @Subscribe
  public void onAuthFailure(WheelAuthManager.WheelAuthFailureEvent event) {
    addWheelEvent(WheelEventType.UNAUTHORIZED_CONNECTION_ATTEMPT, new HashMap<String, Serializable>());
  }

  @Subscribe
  public void onSerialRead(DeviceInfoServiceCollector.WheelSerialDiscoveredEvent event) {
    // Events are dropped until mCurrentWheel is set here, so the CONNECTED event is raised only
    // after the serial is known.
    mCurrentWheel = mWheelManager.getWheelForSerial(event.getWheelSerial());
    // only send a connected event after the serial read
    addWheelEvent(WheelEventType.CONNECTED, new HashMap<String, Serializable>());
  }


  @Subscribe
  public void onWheelStateFlagRead(WheelHazardHandler.WheelHazardEvent event) {
    int category = WheelHazardHandler.getFaultCategory(event.getType());
    HashMap<String, Serializable> eventData = new HashMap<>();
    eventData.put(FAULT_CATEGORY_EVENT_DATA_STRING, category);
    eventData.put(HAZARD_NUMBER_EVENT_DATA_STRING, event.getFlag());
    addWheelEvent(WheelEventType.HAZARD_DETECTED, eventData);
  }

  /**
   * Handles when the user attempts to select a new mode.
   *
   * @param event the ModeChangeRequestEvent
   */
  @Subscribe
  public void onModeChangeRequest(ModeSelector.ModeChangeRequestEvent event) {
    HashMap<String, Serializable> eventData = new HashMap<>();
    // This key is "Name" with a capital N, unlike the "name" key used by the health check.
    eventData.put("Name", event.getMode().getName());
    addWheelEvent(WheelEventType.WHEEL_MODE_REQUESTED, eventData);
  }

  @Subscribe
  public void onDetailedLogCollected(DetailedEventLogCollector.DetailedLogCollectedEvent event) {
    HashMap<String, Serializable> eventData = new HashMap<>();
    eventData.put("log", event.data);
    addWheelEvent(WheelEventType.DETAILED_LOG, eventData);
  }
  
  /**
   * Handles when a mode change actually completes.
   *
   * @param event the RidingModeFromWheelEvent
   */
  @Subscribe
  public void onModeValuesFromWheel(WheelDataServiceCollector.RidingModeFromWheelEvent event) {
    HashMap<String, Serializable> eventData = new HashMap<>();
    // The key is the event type's own string and the value is an empty string.
    eventData.put(WheelEventType.WHEEL_MODE_CHANGED.toString(), "");
    addWheelEvent(WheelEventType.WHEEL_MODE_CHANGED, eventData);
  }

  @Subscribe
  public void onNetworkChange(NetworkMonitor.NetworkChangeEvent event) {
    HashMap<String, Serializable> eventData = new HashMap<>();
    // Stays null for any network state not listed, and a null status is then stored.
    String connectionStatus = null;

    switch (event.getNetworkState()){
      case NOT_CONNECTED:
        connectionStatus = EVENT_NOT_CONNECTED_STRING;
        break;
      case WIFI:
        connectionStatus = EVENT_CONNECTED_WIFI_STRING;
        break;
      case CELLULAR_ONLY:
        connectionStatus = EVENT_CELLULAR_ONLY_STRING;
        break;
    }

    eventData.put("status", connectionStatus);
    addWheelEvent(WheelEventType.PHONE_NETWORK_CHANGED, eventData);
  }

  /**
   * starts the 5 second timer for the health check if it hasn't been started yet. If it's
   * already gone off then the health check is sent immediately
   */
  private void resetSendTimerOrSendIfTimerExpired() {

    // After the first health check, every later read sends a full health check at once. Before
    // that, the first read posts one delayed run and further reads within the delay do nothing, so
    // one health check covers everything read in those 5000 ms.
    if(mHasSentHealthCheck){
      sendHealthCheck();
    }
    // otherwise start the 5 second timer if it hasn't already been started
    else if(!mSendHealthCheckRunnablePosted){
      mSendHealthCheckRunnablePosted = true;
      mHandler.removeCallbacks(mSendHealthCheckRunnable);
      mHandler.postDelayed(mSendHealthCheckRunnable, HEALTH_CHECK_DELAY_AFTER_CONNECT_IN_MS);
    }
  }

  /**
   * sends a health check event
   */
  private void sendHealthCheck() {
    // mBmsFirmware goes into both the versions object and the bmsFirmware argument. Both write the
    // firmwareBMS key, and the later put in addHealthCheckEvent wins.
    WheelSoftwareVersions softwareVersions = new WheelSoftwareVersions(
            mBootLoaderFirmware,
            mBLE,
            mBmsFirmware,
            mDSP
    );

    addHealthCheckEvent(
            mWheelName,
            softwareVersions,
            mBauerHardware,
            mWheelBatteryData,
            mWheelConfig,
            mWheelData1,
            mBmsFirmware,
            mBmsHardware);
  }

  private void addAuthSucceededEvent(int accessLevel) {
    HashMap<String, Serializable> eventData = new HashMap<>();
    eventData.put(ACCESS_LEVEL_EVENT_DATA_STRING, accessLevel);
    addWheelEvent(WheelEventType.WHEEL_AUTHENTICATED_CONNECTION, eventData);
  }


  /**
   * Add event HEALTH_CHECK to the event log.
   *
   * @param wheelName        Device name of current connected wheel. Not necessarily unique nor
   *                         identical to serial number.
   * @param wheelFirmware    All firmware versions as gathered from the wheel. If null,
   *                         then they are not added.
   * @param bauerHardware    Wireless module revision number of current connected wheel.
   * @param wheelBatteryData The most recently read battery data structure. If null, the battery
   *                         values are not added
   * @param wheelConfigData  The most recently read wheel config data structure. If null, the
   *                         config values are not added
   * @param wheelData1       The most recently read WheelData1 data structure. If null, then
   *                         totalOdometer is not added
   * @param bmsFirmware      BMS firmware version.
   * @param bmsHardware      BMS hardware revision.
   */
  private void addHealthCheckEvent(String wheelName, WheelSoftwareVersions wheelFirmware,
                                   String bauerHardware, WheelBatteryData wheelBatteryData,
                                   WheelConfigData wheelConfigData,
                                   WheelData1 wheelData1,
                                   String bmsFirmware, String bmsHardware) {
    // sendHealthCheck never passes a null wheelFirmware, so the four firmware keys are always
    // present, possibly with null values.
    HashMap<String, Serializable> eventData = new HashMap<>();

    // handle software versions
    if (wheelFirmware != null) {
      eventData.put(BL_FIRMWARE_EVENT_DATA_STRING, wheelFirmware.getBL());
      eventData.put(BLE_FIRMWARE_EVENT_DATA_STRING, wheelFirmware.getBLE());
      eventData.put(BMS_FIRMWARE_EVENT_DATA_STRING, wheelFirmware.getBMS());
      eventData.put(DSP_FIRMWARE_EVENT_DATA_STRING, wheelFirmware.getDSP());
    }

    // handle battery data read
    if (null != wheelBatteryData) {
      eventData.put(BATTERY_CHARGE_LEVEL_EVENT_DATA_STRING, wheelBatteryData.getBatteryCharge());
      eventData.put(BATTERY_CYCLE_COUNT_EVENT_DATA_STRING, wheelBatteryData.getBatteryCycleCount());
      eventData.put(BATTERY_STATUS_EVENT_DATA_STRING, wheelBatteryData.getBatteryStatus());
    }

    // handle wheel config data
    if (null != wheelConfigData) {
      eventData.put(RADIUS_EVENT_DATA_STRING, wheelConfigData.getWheelRadius());
      eventData.put(ASSIST_POWER_LIMIT_EVENT_DATA_STRING, wheelConfigData.getAssistPowerLimit());
      eventData.put(ASSIST_SPEED_LIMIT_EVENT_DATA_STRING, wheelConfigData.getAssistSpeedLimit());
      // The rim size is stored as the enum ordinal, so reordering that enum's constants changes
      // the recorded numbers.
      eventData.put(RIM_SIZE_EVENT_DATA_STRING, wheelConfigData.getRimSize().ordinal());
    }

    // wheel data 1
    if (null != wheelData1) {
      eventData.put(TOTAL_ODO_EVENT_DATA_STRING, wheelData1.getTotalOdometer());
    }

    // These four keys are always written, with a null value when nothing has been read yet.
    eventData.put(WHEEL_NAME_EVENT_DATA_STRING, wheelName);
    eventData.put(BAUER_HARDWARE_EVENT_DATA_STRING, bauerHardware);
    eventData.put(BMS_FIRMWARE_EVENT_DATA_STRING, bmsFirmware);
    eventData.put(BMS_HARDWARE_EVENT_DATA_STRING, bmsHardware);
    addWheelEvent(WheelEventType.HEALTH_CHECK, eventData);
  }


  /**
   * Add event to the event log of the current wheel.
   *
   * @param eventType Enum of event to add
   * @param eventData Data to include in the event
   */
  private void addWheelEvent(final WheelEventType eventType, final HashMap<String, Serializable> eventData) {

    // do database stuff on a background thread
    final Wheel currentWheel = mCurrentWheel;
    final User currentUser = mCurrentUser;
    new Thread(new Runnable() {
      @Override
      public void run() {
        if (null != currentWheel && null != currentUser) {
          String wheelId = currentWheel.id;
          UUID tripId = mTripMgr.getCurrentTrip() != null ? mTripMgr.getCurrentTrip().id : null;
          String userId = currentUser.getUserId();
          executeEventAdd(eventType, eventData, wheelId, userId, tripId);
        }
      }
    }).start();



  }

  /**
   * Synchronized and blocking on the latch, so the lock is held until the data store answers. That
   * keeps two adds from reading and rewriting the same unfilled log at once. Every callback path
   * must count the latch down; otherwise await never returns and every later add blocks on the
   * lock.
   */
  private synchronized void executeEventAdd(final WheelEventType eventType,
                                            HashMap<String, Serializable> eventData,
                                            String wheelId, String userId,
                                            UUID tripId) {
    String tripResourceUrl = null;
    if(null != tripId){
      // Only set when a trip is active; otherwise the event carries a null trip id and URL.
      tripResourceUrl = mApiClient.getResourcelUrl("trips", tripId.toString());
    }

    final Event event = new Event(userId, UUID.randomUUID(), wheelId, tripId,
            tripResourceUrl, ZonedDateTime.now(), getLocation(),
            eventType.toString(), eventData);

    final CountDownLatch latch = new CountDownLatch(1);
    mDataStore.getOfflineUnfilledEventLog(wheelId, new IResultHandler<List<EventLog>>() {
      @Override
      public void handleResult(List<EventLog> result) {
        // With more than one unfilled log, only the first in the list receives the event.
        if(result.size() == 0) {
          createNewEventLog(event, eventType, latch);
        }else{
          updateEventLog(result.get(0), event, eventType, latch);
        }
      }

      @Override
      public void handleException(Exception exception) {
        SpLog.e(LOG_TAG, "Can't add event, unable to load eventlog", exception);
        latch.countDown();
      }
    });


    // wait for the results of the data store payload
    try {
      // On interrupt this returns while the data store may still be working; the event may or may
      // not be stored.
      latch.await();
    } catch (InterruptedException ex) {
      SpLog.e(LOG_TAG, "interrupted while waiting to add event", ex);
    }
  }

  /**
   * Creates an event log. If the wheel isn't known, tags an event in segment
   * @param event - the event to record
   * @param eventType - the type of event
   * @param latch - countdown after event log is created
   */
  private void createNewEventLog(Event event, WheelEventType eventType, final CountDownLatch latch){
    // A new log holds one event, so count is 1 and start and stop are both that event's time.
    EventLog eventLog = new EventLog();
    eventLog.events.add(event);
    eventLog.start = event.time;
    eventLog.stop = event.time;
    eventLog.count = 1;
    eventLog.id = UUID.randomUUID();
    eventLog.wheel = event.wheelId;
    eventLog.userId = event.userId;
    Wheel wheel = null;
    if(event.wheelId != null){
      wheel = mWheelManager.getWheelForId(event.wheelId);
    }
    if(wheel != null){
      eventLog.wheel_serial = wheel.getSerialNumber();
    }
    else {
      // the wheel doesn't exist, track how often this happens
      Properties properties = new Properties();
      properties.putValue("id", eventLog.id.toString());
      properties.putValue("type", "Event Log Creation");
      SegmentUtils.tagEvent("Wheeless Log", properties, mContext);
    }

    // Only FAULT_DETECTED counts toward faults_count; HAZARD_DETECTED events do not.
    if(WheelEventType.FAULT_DETECTED == eventType) {
      eventLog.faults_count = 1;
    }

    SpLog.e(LOG_TAG, "Creating new eventlog: " + eventLog.id);

    mDataStore.createEventLog(eventLog, new IResultHandler<EventLog>() {
      @Override
      public void handleResult(EventLog result) {
        latch.countDown();
      }

      @Override
      public void handleException(Exception exception) {
        SpLog.e(LOG_TAG, "failed to create eventlog", exception);
        latch.countDown();
      }
    });
  }

  /**
   * Update an existing event log
   * @param eventLog - the eventlog to update
   * @param event - the event to add into the eventlog
   * @param eventType - the type of the event
   * @param latch - countdown after the update finishes
   */
  private void updateEventLog(EventLog eventLog, Event event, WheelEventType eventType, final CountDownLatch latch){

    SpLog.e(LOG_TAG, "Updating existing eventlog: " + eventLog.id);

    eventLog.events.add(event);
    // count and stop must change together with events, or the stored log no longer matches its own
    // contents.
    eventLog.count++;
    eventLog.stop = event.time;

    if(WheelEventType.FAULT_DETECTED == eventType) {
      eventLog.faults_count ++;
    }

    mDataStore.updateEventLog(eventLog, new IResultHandler<EventLog>() {
      @Override
      public void handleResult(EventLog result) {
        latch.countDown();
      }

      @Override
      public void handleException(Exception exception) {
        SpLog.e(LOG_TAG, "failed to update eventlog", exception);
        latch.countDown();
      }
    });
  }

  /**
   * Retrieves the current location of the phone
   *
   * @return the current location of the phone
   */
  private GeoPoint getLocation() {
    SpLocation location = mLocationMgr.getCurrentLocation();
    GeoPoint currentLocation;
    // Without a location fix, the event is recorded at 0.0, 0.0, which cannot be told apart from a
    // real fix at that point.
    if (null == location) {
      currentLocation = new GeoPoint(0.0, 0.0);

    } else {
      currentLocation = location.getLocation();
    }
    return currentLocation;
  }
}
