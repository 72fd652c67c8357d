package com.weltatia.mywheel.service.cloud.data.trips;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.service.ServiceUtils;
import com.weltatia.mywheel.service.SpLog;
import com.weltatia.mywheel.service.bluetooth.DeviceInfoServiceCollector;
import com.weltatia.mywheel.service.bluetooth.SpDeviceConnectionManager;
import com.weltatia.mywheel.service.bluetooth.WheelDataServiceCollector;
import com.weltatia.mywheel.service.bluetooth.models.WheelBatteryData;
import com.weltatia.mywheel.service.bluetooth.models.WheelConfigData;
import com.weltatia.mywheel.service.bluetooth.models.WheelData1;
import com.weltatia.mywheel.service.bluetooth.models.WheelData2;
import com.weltatia.mywheel.service.bluetooth.models.WheelState;
import com.weltatia.mywheel.service.cloud.api_client.AndroidApiClient;
import com.weltatia.mywheel.service.cloud.api_client.IResultHandler;
import com.weltatia.mywheel.service.cloud.data.DataStore;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.service.cloud.data.WheelManager;
import com.weltatia.mywheel.service.cloud.models.GeoPoint;
import com.weltatia.mywheel.service.cloud.models.SensorData;
import com.weltatia.mywheel.service.cloud.models.Trip;
import com.weltatia.mywheel.service.cloud.models.TripDataPoint;
import com.weltatia.mywheel.service.cloud.models.WheelDataPoint;
import com.weltatia.mywheel.service.cloud.models.wheel.Wheel;
import com.weltatia.mywheel.service.phone.LocationMonitor;
import com.weltatia.mywheel.service.phone.LocationMonitorListener;
import com.weltatia.mywheel.service.phone.NetworkMonitor;
import com.weltatia.mywheel.service.phone.PhoneBatteryMonitor;
import com.weltatia.mywheel.service.phone.SpLocation;
import com.weltatia.mywheel.ui.settings.MapUtils;
import com.weltatia.mywheel.ui.trips.IResultFinallyHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Used to grab snapshot of current realtime stats. Collects realtime data into objects, averages it etc. Does the actual work.
 */
@Singleton
public class TripRecordManager implements LocationMonitorListener {

    public AndroidApiClient mAndroidApiClient;
    public DataStore mDataStore;
    public Bus mBus;
    public WheelManager mWheelManager;
    public SpUserManager mSpUserManager;
    public Context mContext;
    public NetworkMonitor mNetworkMonitor;

    /**
     * Wheel samples are at least a second apart, so a full wheel buffer spans at least a minute.
     */
    static final int RECENT_DATA_BUFFER_SIZE = 60;
    private static final int ONE_SECOND = 1000;
    private static final int MAX_SPEED_FOR_AVERAGE = 53; // in kph
    /**
     * 3 × 60 × 1000 = 180,000 ms.
     */
    private static final int END_TRIP_DELAY = 3 * 60 * 1000; // in millis
    private static final double END_TRIP_SPEED_THRESHOLD = 1.3; // in kph
    private static final Double TRIP_START_TRIGGER_SPEED = 8.0; // in kph
    private static final double METERS_PER_MS_CONVERSION_TO_KPH = 3600.0;
    private static final double MAX_CELL_VOLTAGE_CONVERSION_FACTOR = 142.222;
    private static final double MAX_CELL_VOLTAGE_OFFSET = 2.9;
    private static final double MIN_CELL_VOLTAGE_CONVERSION_FACTOR = 116.3636;
    private static final double MIN_CELL_VOLTAGE_OFFSET = 2.0;

    private WheelDataPoint mWheelDataPoint;
    private String mWheelSerial;
    private Wheel mCurrentWheel;
    private Trip mCurrentTrip;
    TripDataPoint mLastTripDataPoint;
    private WheelData1 mWheelData1;
    private WheelData2 mWheelData2;
    private WheelBatteryData mWheelBatteryData;
    private WheelState mWheelState;
    private WheelConfigData mWheelConfigData;
    private String mRidingMode;
    private double mSumOfRiderPower;
    private double mSumOfWheelPower;
    private double mSumOfSpeed;
    private List<SpLocation> recentLocationsBuffer = new ArrayList<>();
    private List<Double> recentWheelDataSpeedBuffer = new ArrayList<>();
    private SpLocation mSpLocation = null;
    private boolean speedForLastMin = false;
    private boolean speedForLastMinWheel = false;
    private Date mLastWheelDataPointUpdateTime;
    private RecordingState mRecordingState = RecordingState.STOPPED;
    private List<TripDataPoint> mTripPoints = new ArrayList<>();
    private CalorieCalculator mCalorieCalculator = new CalorieCalculator();
    private PhoneBatteryMonitor mPhoneBatteryMonitor;
    private Timer mPauseTimer;
    private PowerManager.WakeLock mWakeLock;

    private LocationMonitor mLocationMonitor;

    public static final String LOG_TAG = TripRecordManager.class.getSimpleName();

    @Inject
    public TripRecordManager(Context context,
                             AndroidApiClient androidApiClient,
                             DataStore dataStore,
                             LocationMonitor locationMonitor,
                             WheelManager wheelManager,
                             Bus bus,
                             NetworkMonitor networkMonitor,
                             PhoneBatteryMonitor phoneBatteryMonitor,
                             SpUserManager spUserManager) {

        mContext = context;
        mAndroidApiClient = androidApiClient;
        mDataStore = dataStore;
        mLocationMonitor = locationMonitor;
        mWheelManager = wheelManager;
        mBus = bus;
        mNetworkMonitor = networkMonitor;
        mPhoneBatteryMonitor = phoneBatteryMonitor;
        mSpUserManager = spUserManager;
        mBus.register(this);
    }

    @Subscribe
    public void onWheelSerialUpdate(DeviceInfoServiceCollector.WheelSerialDiscoveredEvent wheelSerialDiscoveredEvent) {
        mWheelSerial = wheelSerialDiscoveredEvent.getWheelSerial();
        //related local wheel
        for (Wheel wheel : mWheelManager.getWheelsForCurrentUser(false)) {
            // The last wheel with a matching serial wins. If none matches, mCurrentWheel keeps its
            // previous value.
            if (wheel.getSerialNumber().equals(mWheelSerial))
                mCurrentWheel = wheel;
        }
    }

    @Subscribe
    public void onLogout(SpUserManager.UserLogoutEvent event) {
        // Logging out ends any trip that is not STOPPED.
        forceEndCurrentTrip();
    }

    @Subscribe
    public void onWheelUiConnectionState(SpDeviceConnectionManager.WheelUiConnectionStateEvent wheelUiConnectionStateEvent) {
        switch (wheelUiConnectionStateEvent.getState()) {
            case DISCONNECTED:
                // A disconnect (the state the connection manager posts) pauses a recording trip.
                // It ends three minutes later unless the speed goes above 8 kph again before then.
                if (isRecordingTrip()) {
                    pauseCurrentTrip();
                }
                break;
        }
    }

    /**
     * @param event wheelupdateevent
     */
    @Subscribe
    public void onWheelUpdateEvent(WheelDataServiceCollector.WheelUpdateEvent event) {
        // Store the updated value according to its type
        switch (event.getType()) {
            case WHEEL_DATA1:
                wheelData1Update(event.getWheelData1());
                break;
            case WHEEL_DATA2:
                wheelData2Update(event.getWheelData2());
                break;
            case WHEEL_BATTERY:
                wheelBatteryDataUpdate(event.getWheelBatteryData());
                break;
            case WHEEL_STATE:
                wheelStateChange(event.getWheelState());
                break;
            case WHEEL_CONFIG:
                wheelConfigUpdate(event.getWheelConfigData());
                break;
            case WHEEL_MODES:
                modeValuesFromWheelChange(event.getRidingMode());
                break;
        }
        // Runs after every wheel update, whatever its type, so whichever value arrives last
        // completes the set.
        checkAllWheelData();
    }

    private void wheelData1Update(WheelData1 wheelData) {
        mWheelData1 = wheelData;
        // Only a speed strictly above 8.0 kph starts or resumes recording. recordTripData ignores
        // the call unless the state is STOPPED or PAUSED, so calling it on every fast sample is
        // harmless.
        if (TRIP_START_TRIGGER_SPEED < mWheelData1.getSpeed()) {
            recordTripData();
        }
    }

    private void wheelData2Update(WheelData2 wheelData) {
        mWheelData2 = wheelData;
    }

    private void wheelBatteryDataUpdate(WheelBatteryData wheelBatteryData) {
        mWheelBatteryData = wheelBatteryData;
    }

    private void wheelStateChange(WheelState wheelState) {
        mWheelState = wheelState;
    }

    private void wheelConfigUpdate(WheelConfigData wheelConfig) {
        mWheelConfigData = wheelConfig;
    }

    private void modeValuesFromWheelChange(String ridingMode) {
        mRidingMode = ridingMode;
    }

    /**
     * Check to see if all the Wheel Data exists. If so, and a trip is recording and at least a second has passed
     * since the last update, build a new wheel data point and add it to the current trip
     */
    private synchronized void checkAllWheelData() {
        // A wheel point is built only once each of the six wheel values has arrived at least once
        // and the state is RECORDING. Points are also spaced at least one second apart, so wheel
        // samples reach the speed buffer no faster than once a second.
        if (mWheelData1 != null &&
                mWheelData2 != null &&
                mWheelBatteryData != null &&
                mWheelState != null &&
                mWheelConfigData != null &&
                mRidingMode != null &&
                mRecordingState == RecordingState.RECORDING &&
                !areLessThanOneSecondApart(mLastWheelDataPointUpdateTime, new Date())) {
            // All info present. Set into live WheelData object
            mWheelDataPoint = constructWheelDataPoint(mWheelData1, mWheelData2, mWheelState, mWheelConfigData, mRidingMode, mWheelBatteryData);
            mLastWheelDataPointUpdateTime = new Date();
            // The wheel speed goes into its own 60-entry buffer. This flag is combined with the
            // GPS flag in addNewDataPointToCurrentTrip.
            speedForLastMinWheel = speedForLastMinuteIsBelowThreshold(mWheelDataPoint != null ? mWheelDataPoint.getSpeed() : null);
            addNewDataPointToCurrentTrip();
        }
    }

    public void forceEndCurrentTrip() {
        // Does nothing when STOPPED. endCurrentTrip also returns on its own when no trip is set.
        if (!mRecordingState.equals(RecordingState.STOPPED)) {
            endCurrentTrip();
        }
    }

    @SuppressLint({"Wakelock", "WakelockTimeout"})
    private synchronized void recordTripData() {
        if (mSpUserManager.getCurrentUser() == null) {
            SpLog.e(LOG_TAG, "Unable to start trip without active user");
            return;
        }

        // The STARTING states block a second start while the trip is being stored. The state only
        // becomes RECORDING in the store callback or on the resume path.
        if (mRecordingState == RecordingState.STOPPED || mRecordingState == RecordingState.PAUSED) {
            if (mRecordingState == RecordingState.PAUSED) {
                mRecordingState = RecordingState.STARTING_FROM_PAUSED;
            } else {
                mRecordingState = RecordingState.STARTING;
            }
            // Cancel the pending end timer so a ride resumed within the pause window is not ended
            // three minutes after it paused.
            if (mPauseTimer != null) {
                mPauseTimer.cancel();
                mPauseTimer = null;
            }
            // Release any earlier lock before creating a new one, so this class holds at most one
            // lock.
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            PowerManager powerMgr = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            if (powerMgr != null) {
                // This partial wake lock has no timeout. It is released only when the next start
                // replaces it, when the trip ends or when its store fails; pausing keeps it held.
                mWakeLock = powerMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
                if (mWakeLock != null)
                    mWakeLock.acquire();
            }
            determineIfNewTripShouldBeCreated(mSpUserManager.getCurrentUser().getUserId());
        }

    }

    /**
     * If a trip exists and recording is resuming from a pause, continue that trip, otherwise create a new trip
     *
     * @param user_id of the current logged in user
     */
    void determineIfNewTripShouldBeCreated(String user_id) {
        SpLog.d(LOG_TAG, "Should New Trip Be Created");

        // Resuming keeps the same trip, its stored points, calorie calculator and power/speed
        // sums. Only a fresh trip resets them.
        if (getCurrentTrip() != null && mRecordingState == RecordingState.STARTING_FROM_PAUSED) {
            mLocationMonitor.beginLocationRequests(this);
            mRecordingState = RecordingState.RECORDING;
        } else {
            createNewTrip(user_id);
        }
    }

    /**
     * Creates a new Trip for the logged in user. Starts location requests once the trip is stored
     *
     * @param user_id of the current logged in user
     */

    void createNewTrip(final String user_id) {

        SpLog.i(LOG_TAG, "Creating New Trip");

        // Any trip still set is ended first. That posts its TripEndedEvent and sets the state to
        // STOPPED, before the fields for the new trip are reset.
        if (mCurrentTrip != null)
            endCurrentTrip();

        // The point list and calorie calculator are replaced here, so getTripOdometer,
        // getTripDuration and getCalories report only the new trip.
        mTripPoints = new ArrayList<>();
        mCalorieCalculator = new CalorieCalculator();

        final Trip trip = new Trip(UUID.randomUUID());
        // The id is a random UUID made on the device. Its resource URL is built before the trip is
        // stored.
        trip.url = mAndroidApiClient.getResourcelUrl("trips", trip.id.toString());
        trip.user = mAndroidApiClient.getResourcelUrl("users", user_id);
        trip.user_id = user_id;
        trip.start = new Date();
        trip.wheel_serial = mWheelSerial;
        if (mCurrentWheel != null) {
            trip.wheel = mAndroidApiClient.getResourcelUrl("wheels", mCurrentWheel.id);
            trip.wheel_id = mCurrentWheel.id;
        }

        // A failed store leaves mCurrentTrip unchanged. The state goes back to STOPPED and the wake
        // lock is released, so the next start can try again.
        mDataStore.createTrip(trip, TripSyncer.SyncStatus.UNSYNCED, new IResultFinallyHandler<Trip>() {
            @Override
            public void handleResult(Trip trip) {

                mCurrentTrip = trip;

                mBus.post(new TripStartedEvent(trip));

                // The sums are reset only after the store confirms the trip, just before recording
                // begins.
                mSumOfRiderPower = 0;
                mSumOfWheelPower = 0;
                mSumOfSpeed = 0;
                mLocationMonitor.beginLocationRequests(TripRecordManager.this);
                mRecordingState = RecordingState.RECORDING;

            }

            @Override
            public void handleException(Exception e) {
                SpLog.i(LOG_TAG, "Exception while creating trip: ", e);
                if (mWakeLock != null && mWakeLock.isHeld()) {
                    mWakeLock.release();
                }
                mRecordingState = RecordingState.STOPPED;
            }

            @Override
            public void onFinally() {
                // no-op
            }
        });

    }

    /**
     * Add the current wheel data point into the API Storage.
     * If the speed for the past minute is below the threshold speed, the trip is paused instead
     */
    void addNewDataPointToCurrentTrip() {
        if (mWheelDataPoint != null) {
            // Points are added only while RECORDING. Both paths into RECORDING set mCurrentTrip
            // first, so getId below has a trip.
            if (mRecordingState == RecordingState.RECORDING) {

                final TripDataPoint tripDataPoint = new TripDataPoint();
                tripDataPoint.setTime(new Date());
                tripDataPoint.tripId = mCurrentTrip.getId();
                tripDataPoint.setWheelData(mWheelDataPoint);

                // The sums take in this sample before the pause decision below, so a sample that
                // triggers a pause still counts.
                updateAverages(mWheelDataPoint);
                if (mCurrentWheel != null) {
                    tripDataPoint.setBauerVersion(mCurrentWheel.getBauerComponent().firmware_version);
                }

                // Set location data if available.
                SensorData sensorData = new SensorData();
                if (mSpLocation != null) {
                    tripDataPoint.setLocation(mSpLocation.getLocation());
                    sensorData.setPhoneData("altitude", mSpLocation.getAltitude());
                    sensorData.setPhoneData("speed", mSpLocation.getSpeed());
                    sensorData.setPhoneData("gpsHorizontalAccuracy", (double) mSpLocation.getAccuracy());
                }
                sensorData.setPhoneData("batteryLevel", (double) mPhoneBatteryMonitor.getBatteryPercent());
                sensorData.setPhoneData("networkState", mNetworkMonitor.getState().ordinal());

                tripDataPoint.setSensorData(sensorData);

                // This becomes the last point even when it is not stored. endCurrentTrip reads its
                // trip odometer.
                mLastTripDataPoint = tripDataPoint;
                // If either the GPS average or the wheel average over the last 60 samples is below
                // 1.3 kph, the trip pauses and this point is not stored.
                if (!speedForLastMin && !speedForLastMinWheel) {
                    mDataStore.createPoint(tripDataPoint, new IResultHandler<TripDataPoint>() {
                        @Override
                        public void handleResult(TripDataPoint point) {
                            SpLog.d(LOG_TAG, "Successfully Created a Point");
                            // Only points the store accepted count toward odometer, duration and
                            // calories. A failed store is logged and dropped.
                            mTripPoints.add(tripDataPoint);
                            mCalorieCalculator.addPoint(tripDataPoint);
                        }

                        @Override
                        public void handleException(Exception e) {
                            SpLog.i(LOG_TAG, "Point Creation Failed", e);
                        }
                    });
                } else {
                    pauseCurrentTrip();
                }
            }
        }

    }

    @Override
    public void onLocationUpdate(SpLocation spLocation) {
        setLocation(spLocation);
        // Each location feeds the location speed buffer and tries to add a point. The point reuses
        // the most recent wheel data point, and this path does not wait a second between points.
        speedForLastMin = speedForLastMinuteIsBelowThreshold(mSpLocation);
        addNewDataPointToCurrentTrip();
    }

    void pauseCurrentTrip() {
        SpLog.i(LOG_TAG, "Pausing");
        mLocationMonitor.stopListening();
        mRecordingState = RecordingState.PAUSED;
        // The buffers and their flags are cleared on pause. A resumed trip needs 60 new samples
        // before it can pause again.
        recentLocationsBuffer = new ArrayList<>();
        recentWheelDataSpeedBuffer = new ArrayList<>();
        speedForLastMin = false;
        speedForLastMinWheel = false;

        // If riding does not pick up again within END_TRIP_DELAY (180,000 ms), the trip ends. The
        // task runs on the Timer's own thread, and endCurrentTrip is synchronized.
        mPauseTimer = new Timer();
        mPauseTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                endCurrentTrip();
            }
        }, END_TRIP_DELAY);
    }

    /**
     * Called when a trip ends. Stops requesting location, cancels the pause timer, releases the wake lock and posts a TripEndedEvent
     */
    synchronized void endCurrentTrip() {

        if (mCurrentTrip == null) {
            SpLog.i(LOG_TAG, "Error: call to end trip when there is no trip currently running");
            return;
        } else {
            SpLog.i(LOG_TAG, "Ending");
        }

        // Capture the end location and total odometer before any state is cleared.
        final GeoPoint endLocation = mSpLocation != null ? mSpLocation.getLocation() : null;
        final Double totalOdo = mWheelData1 != null ? mWheelData1.getTotalOdometer() : null;

        if (mPauseTimer != null) {
            mPauseTimer.cancel();
            mPauseTimer = null;
        }

        // mCurrentTrip is cleared early, so a second call, such as a late pause timer, logs and
        // returns.
        mCurrentTrip = null;
        mLocationMonitor.stopListening();
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        recentLocationsBuffer = new ArrayList<>();
        recentWheelDataSpeedBuffer = new ArrayList<>();
        speedForLastMin = false;
        speedForLastMinWheel = false;
        mRecordingState = RecordingState.STOPPED;
        // The trip odometer comes from the last built point, or 0 when no point was built.
        if (mLastTripDataPoint == null) {
            mBus.post(new TripEndedEvent(endLocation, totalOdo, 0d));
        } else {
            mBus.post(new TripEndedEvent(endLocation, totalOdo, mLastTripDataPoint.getWheelData().getTripOdometer()));
        }
    }

    /**
     * method to check if 1000ms have elapsed since last gps/trip update
     *
     * @param previous Date object 1
     * @param current  Date object 2
     * @return boolean if less than
     */
    boolean areLessThanOneSecondApart(Date previous, Date current) {
        return ServiceUtils.timesDifferByLessThanDuration(previous, current, ONE_SECOND);
    }

    /**
     * given that the recent wheel speed buffer is full, return true if average speed is less than 1.3
     *
     * @param speed current wheel speed
     * @return true if wheel speed for last min is below threshold
     */
    boolean speedForLastMinuteIsBelowThreshold(Double speed) {
        if (speed != null) {
            if (recentWheelDataSpeedBuffer.size() >= RECENT_DATA_BUFFER_SIZE) {
                recentWheelDataSpeedBuffer.remove(0);
            }
            recentWheelDataSpeedBuffer.add(speed);
        }
        // The average is computed only when the buffer holds exactly 60 samples. With fewer
        // samples this always returns false. Example: 60 samples summing 60 kph give an average of
        // 1.0, which is below 1.3, so it returns true.
        if (recentWheelDataSpeedBuffer.size() == RECENT_DATA_BUFFER_SIZE) {
            double averageSpeed = 0d;
            for (Double speedDouble : recentWheelDataSpeedBuffer) {
                averageSpeed += speedDouble;
            }
            averageSpeed = averageSpeed / RECENT_DATA_BUFFER_SIZE;

            if (averageSpeed < END_TRIP_SPEED_THRESHOLD) {
                return true;
            }
        }
        return false;
    }

    /**
     * method that checks to see if your speed over the last minute was below threshold
     *
     * @param spLocation current spLocation
     * @return true if average locations speed is less than 1.3
     */
    boolean speedForLastMinuteIsBelowThreshold(SpLocation spLocation) {
        if (spLocation != null) {
            // The oldest entry is dropped first, so the buffer keeps the newest 60. A null
            // location leaves the buffer unchanged but still re-checks it.
            if (recentLocationsBuffer.size() >= RECENT_DATA_BUFFER_SIZE) {
                recentLocationsBuffer.remove(0);
            }
            recentLocationsBuffer.add(spLocation);
        }
        if (recentLocationsBuffer.size() == RECENT_DATA_BUFFER_SIZE) {
            double averageSpeed = 0d;
            // 60 locations give 59 intervals, hence the divisor of 59 below. Metres per
            // millisecond times 3600 gives kph. Example: 10 m over 5000 ms is 0.002 × 3600 = 7.2
            // kph.
            for (int i = 1; i < recentLocationsBuffer.size(); i++) {
                SpLocation previous = recentLocationsBuffer.get(i - 1);
                SpLocation current = recentLocationsBuffer.get(i);
                double previousToCurrent = MapUtils.haversineDistanceBetween(previous.getLocation(), current.getLocation());
                long timeBetween = ServiceUtils.getTimeInterval(previous.getTime(), current.getTime());

                double calculatedSpeed = 0;
                // A pair with no time between them counts as 0 kph but stays in the divisor.
                if (0 != timeBetween) {
                    calculatedSpeed = (previousToCurrent / timeBetween) * METERS_PER_MS_CONVERSION_TO_KPH;
                    // Each interval is capped at 53 kph, so a single GPS jump cannot lift the
                    // average above the pause threshold.
                    if (calculatedSpeed > MAX_SPEED_FOR_AVERAGE) {
                        calculatedSpeed = MAX_SPEED_FOR_AVERAGE;
                    }
                }

                averageSpeed += calculatedSpeed;
            }
            averageSpeed = averageSpeed / (RECENT_DATA_BUFFER_SIZE - 1);
            if (averageSpeed < END_TRIP_SPEED_THRESHOLD) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps track of the wheelDataPoint averages for battery power, rider power and speed
     *
     * @param wheelDataPoint the points to get data from
     */
    private void updateAverages(WheelDataPoint wheelDataPoint) {
        if (wheelDataPoint.getBatteryPower() != null) {
            mSumOfWheelPower += wheelDataPoint.getBatteryPower();
        }
        if (wheelDataPoint.getRiderPower() != null) {
            mSumOfRiderPower += wheelDataPoint.getRiderPower();
        }
        if (wheelDataPoint.getSpeed() != null) {
            mSumOfSpeed += wheelDataPoint.getSpeed();
        }
    }

    /**
     * Combine the information from all of the possible wheel interfaces available to the wheeldatapoint
     *
     * @param wheelData1       data 1 from the wheel
     * @param wheelData2       data 2 from the wheel
     * @param wheelState       the system & app state of the wheel
     * @param wheelConfigData  the torque sensor configuration of the wheel
     * @param ridingMode       the current riding mode
     * @param wheelBatteryData the battery data of the wheel
     * @return a constructed wheel data point @WheelDataPoint
     */

    private static WheelDataPoint constructWheelDataPoint(WheelData1 wheelData1,
                                                          WheelData2 wheelData2,
                                                          WheelState wheelState,
                                                          WheelConfigData wheelConfigData,
                                                          String ridingMode,
                                                          WheelBatteryData wheelBatteryData) {

        WheelDataPoint dataPoint = new WheelDataPoint();

        if (wheelData1 != null) {
            populateWheelData1(dataPoint, wheelData1);
        }

        if (wheelData2 != null) {
            populateWheelData2(dataPoint, wheelData2);
        }

        if (wheelState != null) {
            dataPoint.setSystemResponse(wheelState.getSystemResponses());
            dataPoint.setApplicationState(wheelState.getApplicationState());
        }

        if (wheelConfigData != null) {
            populateWheelConfig(dataPoint, wheelConfigData);
        }

        if (ridingMode != null) {
            dataPoint.setRidingMode(ridingMode);
        }

        if (wheelBatteryData != null) {
            populateBatteryData(dataPoint, wheelBatteryData);
        }

        return dataPoint;
    }

    /**
     * Populate the wheel config data
     *
     * @param dataPoint  the point to populate
     * @param wheelCData the wheel config data to get data from
     */
    private static void populateWheelConfig(WheelDataPoint dataPoint, WheelConfigData wheelCData) {

        if (wheelCData != null && dataPoint != null) {
            dataPoint.setTorqueScaleFactor(wheelCData.getTorqueSensorScaleFactor());
            dataPoint.setTorqueSensorOffset(wheelCData.getTorqueSensorOffset());
            dataPoint.setTorqueSensorMax(wheelCData.getTorqueSensorMaxVoltage());
            dataPoint.setTorqueSensorMin(wheelCData.getTorqueSensorMinVoltate());
        }

    }

    /**
     * Populate the wheel data point based on information from wheeldata1
     *
     * @param dataPoint the point to populate
     * @param wheeldata the wheel data to get data from
     */
    private static void populateWheelData1(WheelDataPoint dataPoint, WheelData1 wheeldata) {
        if (wheeldata != null && dataPoint != null) {
            dataPoint.setSpeed(wheeldata.getSpeed());
            dataPoint.setSlope(wheeldata.getSlope());
            dataPoint.setEnergyEfficiency(wheeldata.getEnergyEfficiency());
            dataPoint.setTotalOdometer(wheeldata.getTotalOdometer());
            dataPoint.setTripOdometer(wheeldata.getTripOdometer());
            dataPoint.setTripAverageSpeed(wheeldata.getTripAverageSpeed());
            dataPoint.setTripEnergyEfficiency(wheeldata.getTripEnergyEfficiency());
            dataPoint.setMotorTemperature(wheeldata.getMotorTemperature());
            dataPoint.setMotorDriveTemperature(wheeldata.getMotorDriveTemperature());
        }
    }

    /**
     * Populate the wheel data point based on information from wheeldata2
     *
     * @param dataPoint the point to populate
     * @param wheeldata the wheel data to get data from
     */
    private static void populateWheelData2(WheelDataPoint dataPoint, WheelData2 wheeldata) {
        if (dataPoint != null && wheeldata != null) {
            dataPoint.setRiderTorque(wheeldata.getRiderTorque());
            dataPoint.setRiderPower(wheeldata.getRiderPower());
            dataPoint.setMotorCurrent(wheeldata.getMotorCurrent());
            dataPoint.setCassetteSpeed(wheeldata.getCassetteSpeed());
            dataPoint.setTorqueCalibrationMin(wheeldata.getCalibrationMin());
            dataPoint.setTorqueCalibrationMax(wheeldata.getCalibrationMax());
            dataPoint.setRsuMv(wheeldata.getCalibrationMax(), wheeldata.getCalibrationMax());
            dataPoint.setCalState(wheeldata.getCalibrationMin());
            dataPoint.setTorqueCalibrationOffset(wheeldata.getCalibrationOffset());
        }
    }

    /**
     * Populate the wheelbatterydata point
     *
     * @param dataPoint   the point to populate
     * @param batteryData batteryData wrapper for the battery meta data
     */
    private static void populateBatteryData(WheelDataPoint dataPoint, WheelBatteryData batteryData) {
        if (dataPoint != null && batteryData != null) {
            dataPoint.setBatteryVoltage(batteryData.getBatteryVoltage());
            dataPoint.setBatteryCurrent(batteryData.getBatteryCurrent());
            dataPoint.setBatteryPower(batteryData.getBatteryPower());
            dataPoint.setBatteryHealth(batteryData.getBatteryHealth());
            dataPoint.setBatteryCharge(batteryData.getBatteryCharge());
            dataPoint.setBatteryMaxCellTemperature(batteryData.getBatteryMaxCellTemperature());
            dataPoint.setBatteryMinCellTemperature(batteryData.getBatteryMinCellTemperature());
            dataPoint.setBatteryCycleCount(batteryData.getBatteryCycleCount());
            dataPoint.setBatteryTimeToFull(batteryData.getBatteryTimeToFull());
            dataPoint.setBatteryRange(batteryData.getBatteryRange());
            // Raw cell readings are scaled to volts. Example: raw 100 gives 100 / 142.222 + 2.9 ≈
            // 3.603 for the max cell, and 100 / 116.3636 + 2.0 ≈ 2.859 for the min cell.
            dataPoint.setBatteryMaxCellVoltage(batteryData.getBatteryMaxCellVoltage() / MAX_CELL_VOLTAGE_CONVERSION_FACTOR + MAX_CELL_VOLTAGE_OFFSET);
            dataPoint.setBatteryMinCellVoltage(batteryData.getBatteryMinCellVoltage() / MIN_CELL_VOLTAGE_CONVERSION_FACTOR + MIN_CELL_VOLTAGE_OFFSET);
        }
    }

    boolean isRecordingTrip() {
        return mRecordingState == RecordingState.RECORDING;
    }

    /**
     * The STARTING states count as not in progress until the trip is stored or resumed.
     */
    public boolean isTripInProgress() {
        return mRecordingState == RecordingState.RECORDING || mRecordingState == RecordingState.PAUSED;
    }

    enum RecordingState {
        RECORDING,
        PAUSED,
        STARTING,
        STARTING_FROM_PAUSED,
        STOPPED
    }

    /**
     * Package-private setters write state directly and skip the transitions and cleanup done
     * above.
     */
    void setCurrentTrip(Trip trip) {
        mCurrentTrip = trip;
    }

    void setLastWheelDataUpdateTime(Date time) {
        mLastWheelDataPointUpdateTime = time;
    }

    void setRecordingState(RecordingState recordingState) {
        mRecordingState = recordingState;
    }

    void setWheelDataPoint(WheelDataPoint wheelDataPoint) {
        mWheelDataPoint = wheelDataPoint;
    }

    void setRecentLocationsBuffer(List<SpLocation> locationsBuffer) {
        recentLocationsBuffer = locationsBuffer;
    }

    void setRecentWheelDateSpeedBuffer(List<Double> speedBuffer) {
        recentWheelDataSpeedBuffer = speedBuffer;
    }

    public void setLocation(SpLocation location) {
        mSpLocation = location;
    }

    public Trip getCurrentTrip() {
        return mCurrentTrip;
    }

    public Double getTripOdometer() {
        // Odometer of the last stored point, or 0.0 before any point is stored.
        return mTripPoints.size() > 0 ? mTripPoints.get(mTripPoints.size() - 1).getWheelData().getTripOdometer() : Double.valueOf(0.0);
    }

    public int getCalories() {
        return mCalorieCalculator.getCalories().intValue();
    }

    public int getTripDuration() {
        // Minutes across the stored points, or 0 when none are stored.
        return mTripPoints.size() > 0 ? (int) TripUtils.getTripDurationInMinutes(mTripPoints, mTripPoints.size() - 1) : 0;
    }

    public static class TripEndedEvent {

        private final GeoPoint lastLocation;
        private final Double totalOdo;
        private final Double tripOdo;

        public TripEndedEvent(GeoPoint lastLocation, Double totalOdo, Double tripOdo) {
            this.lastLocation = lastLocation;
            this.totalOdo = totalOdo;
            this.tripOdo = tripOdo;

        }

        public GeoPoint getLastLocation() {
            return lastLocation;
        }

        public Double getTotalOdo() {
            return totalOdo;
        }

        public Double getTripOdo() {
            return tripOdo;
        }

    }

    public static class TripStartedEvent {


        public final Trip trip;

        TripStartedEvent(Trip trip) {
            this.trip = trip;
        }

    }

}
