/*
 * Keeps the current user's trips in step between the local data store and the server. Downloading
 * starts from startDownloadingTrips: the local trip count is fetched, server summary pages are
 * stored as SYNCED, and this repeats page by page until the counts agree or the pages run out.
 * Uploading starts from loadAndSyncOfflineTrips. Each offline trip moves through the SyncStatus
 * steps in performSyncAction, and its new status is saved before the next step, so an interrupted
 * trip resumes where it stopped. A shared countdown latch tracks unfinished trips. Once it opens,
 * new server trips are pulled, queued deletions are replayed, and completion is posted on the Bus.
 */
package com.weltatia.mywheel.service.cloud.data.trips;

import android.content.Context;

import retrofit2.Response;

import com.segment.analytics.Properties;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.service.SpLog;
import com.weltatia.mywheel.service.cloud.api_client.AndroidApiClient;
import com.weltatia.mywheel.service.cloud.api_client.IAndroidApiClient;
import com.weltatia.mywheel.service.cloud.api_client.IResultHandler;
import com.weltatia.mywheel.service.cloud.api_client.SpCallback;
import com.weltatia.mywheel.service.cloud.data.DataStore;
import com.weltatia.mywheel.service.cloud.data.DateUtils;
import com.weltatia.mywheel.service.cloud.data.OrmLiteDatabaseHelper;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.service.cloud.data.WheelManager;
import com.weltatia.mywheel.service.cloud.models.ApiV2ListResponse;
import com.weltatia.mywheel.service.cloud.models.GeoJsonPoint;
import com.weltatia.mywheel.service.cloud.models.GeoJsonPolygon;
import com.weltatia.mywheel.service.cloud.models.GeoPoint;
import com.weltatia.mywheel.service.cloud.models.S3UploadUrl;
import com.weltatia.mywheel.service.cloud.models.Trip;
import com.weltatia.mywheel.service.cloud.models.TripDataPoint;
import com.weltatia.mywheel.service.cloud.models.TripSummary;
import com.weltatia.mywheel.service.cloud.models.shared.User;
import com.weltatia.mywheel.service.cloud.models.wheel.Wheel;
import com.weltatia.mywheel.service.cloud.thirdparty.SegmentUtils;
import com.weltatia.mywheel.service.phone.NetworkMonitor;
import com.weltatia.mywheel.ui.trips.IResultFinallyHandler;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class TripSyncer {

    private static final String LOG_TAG = TripSyncer.class.getSimpleName();
    // trips whose last valid map point index is below this are discarded
    private static final int MIN_VALID_TRIP_POINTS = 30;
    /**
     * Path segments passed to getResourcelUrl when uploadTripSummary builds the user and wheel
     * references for a summary.
     */
    private static final String USERS_ENDPOINT = "users";
    private static final String WHEELS_ENDPOINT = "wheels";
    /**
     * Guards against a second upload run. While it is set, deleteTrip queues deletions instead of
     * calling the server. It is cleared by broadcastFinishTripSync, onCompleteFailure and
     * deletePendingTrips.
     */
    boolean mIsSyncingOfflineTrips = false;
    /**
     * Set on every NewUserEvent. While it is null, startDownloadingTrips and
     * loadAndSyncOfflineTrips both return without doing anything.
     */
    protected User mCurrentUser = null;
    /**
     * Deletions requested during an upload run. They are replayed, then emptied, by
     * deletePendingTrips.
     */
    private List<PendingDelete> mTripsPendingDelete = new ArrayList<>();
    /**
     * Starts at count zero, so awaiting it before any upload run returns at once. Each upload run
     * replaces it with a latch sized to that run's trip count. Every terminal path for a trip must
     * count it down exactly once, or the run never finishes.
     */
    CountDownLatch mTripSyncCountdownLatch = new CountDownLatch(0);
    /**
     * Recreated for each non-null user. onNewUser blocks on it until the reset or the table clear
     * has finished.
     */
    CountDownLatch mTripResetCountdownLatch;
    /**
     * Local trip count taken before each download page and compared with the server's total count.
     */
    Integer mDataBaseTripCount = 0;
    /**
     * Non-null while a count fetch exists. onFinally nulls it, so the next page creates a fresh
     * task.
     */
    TripsCountFetchTask mTripsCountFetchTask;
    /**
     * Guards against overlapping download runs. It stays set even when the download hands over to
     * the upload flow, until a completion broadcast clears it.
     */
    boolean mIsDownloadingTrips = false;
    public DataStore mDataStore;
    public IAndroidApiClient mAndroidApiClient;
    public Context mContext;
    public Bus mBus;
    public TripRecordManager mTripRecordManager;
    public WheelManager mWheelManager;
    public OrmLiteDatabaseHelper mOrmLiteDatabaseHelper;
    public NetworkMonitor mNetworkMonitor;
    public SharedPrefUtils mSharedPrefUtils;

    /**
     * Bus registration comes last so that any event delivered to the subscriber methods finds
     * every collaborator field already assigned.
     */
    @Inject
    public TripSyncer(Context context, AndroidApiClient androidApiClient, DataStore dataStore,
                      TripRecordManager tripRecordManager, Bus bus,
                      WheelManager wheelManager, OrmLiteDatabaseHelper ormLiteDatabaseHelper,
                      NetworkMonitor networkMonitor, SharedPrefUtils sharedPrefUtils) {
        mContext = context;
        mAndroidApiClient = androidApiClient;
        mDataStore = dataStore;
        mTripRecordManager = tripRecordManager;
        mBus = bus;
        mWheelManager = wheelManager;
        mOrmLiteDatabaseHelper = ormLiteDatabaseHelper;
        mNetworkMonitor = networkMonitor;
        mSharedPrefUtils = sharedPrefUtils;
        mBus.register(this);
    }

    /**
     * Only a reconnect starts a download; disconnect events are ignored.
     */
    @Subscribe
    public void onNetworkChange(NetworkMonitor.NetworkChangeEvent event) {
        if (event.isConnected()) {
            startDownloadingTrips();
        }
    }

    /**
     * For the same user as last time, trips left in a broken state are reset. For a different
     * user, the user tables are wiped. Either way this thread waits on the reset latch before
     * starting a download, so the download never runs against tables still being reset. A null
     * user is stored as-is, which stops later syncs.
     */
    @Subscribe
    public void onNewUser(SpUserManager.NewUserEvent event) {
        mCurrentUser = event.getUser();
        if (mCurrentUser != null) {
            mTripResetCountdownLatch = new CountDownLatch(1); //so you can't load trips until reset is done
            // A missing previous user counts as a different user, so the tables are cleared.
            if (mSharedPrefUtils.getPreviousUser() != null &&
                    event.getUser()._id.equals(mSharedPrefUtils.getPreviousUser()._id)) {
                resetBrokenTrips();
            } else {
                try {
                    // A failed clear is only logged. The latch is still counted down, so the
                    // download goes ahead.
                    mOrmLiteDatabaseHelper.clearUserTables();
                } catch (SQLException e) {
                    SpLog.i(LOG_TAG, "Clear Database failed: ", e);
                }
                mTripResetCountdownLatch.countDown();
            }
            try {
                mTripResetCountdownLatch.await();
            } catch (InterruptedException e) {
                SpLog.i(LOG_TAG, "On user change latch failed: " + e);
            }
            startDownloadingTrips();
        }
    }

    /**
     * Every finished recording triggers an upload run. loadAndSyncOfflineTrips itself refuses to
     * start while a trip is still recording.
     */
    @Subscribe
    public void onTripEnded(TripRecordManager.TripEndedEvent event) {
        loadAndSyncOfflineTrips();
    }

    /**
     * Trips the data store reports as broken are put back to UNSYNCED with a zero try count. The
     * next upload run then restarts them from finalization. The reset latch is counted down on
     * every path, including an empty list or a failed query, so onNewUser never waits forever.
     */
    void resetBrokenTrips() {
        mDataStore.getBrokenTrips(new IResultHandler<List<Trip>>() {
            @Override
            public void handleResult(final List<Trip> trips) {
                if (trips.size() == 0) {
                    mTripResetCountdownLatch.countDown();
                } else {
                    // One count per trip. Each update callback counts down on both success and
                    // failure, so the await below returns once every trip has been saved or has
                    // failed.
                    final CountDownLatch latch = getNewCountdownLatch(trips.size());
                    for (final Trip trip : trips) {
                        trip.syncStatus = SyncStatus.UNSYNCED;
                        trip.isTripSynced = false;
                        trip.tryCount = 0;
                        mDataStore.updateTrip(trip, new IResultHandler<Void>() {
                            @Override
                            public void handleResult(Void _void) {
                                latch.countDown();
                            }

                            @Override
                            public void handleException(Exception e) {
                                latch.countDown();
                                SpLog.i(LOG_TAG, "Failed to reset sync status for trip: " + trip, e);
                            }
                        });
                    }
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        SpLog.e(LOG_TAG, "Get trips latch failed", e);
                    }
                    mTripResetCountdownLatch.countDown();
                }
            }

            @Override
            public void handleException(Exception e) {
                mTripResetCountdownLatch.countDown();
            }
        });
    }

    /**
     * The check and the flag set happen together under the lock, so two callers cannot both start
     * a download. A null page URL means the first page.
     */
    public void startDownloadingTrips() {
        synchronized (this) {
            if (!mNetworkMonitor.isConnected() || mIsDownloadingTrips || mCurrentUser == null) {
                return;
            }
            mIsDownloadingTrips = true;
        }
        mBus.post(new TripSyncBeginEvent());
        updateDataBaseCountAndDownloadTrips(null);
    }

    /**
     * The local count is fetched again before every page because the previous page's inserts
     * changed it. When offline, broadcastFinishTripSync clears the flags and ends the run.
     */
    public void updateDataBaseCountAndDownloadTrips(final String tripSummaryPageUrl) {
        if (!mNetworkMonitor.isConnected()) {
            broadcastFinishTripSync();
        } else {
            if (mTripsCountFetchTask == null) {
                mTripsCountFetchTask = TripsCountFetchTask.newInstance(mDataStore, new IResultFinallyHandler<Integer>() {
                    @Override
                    public void handleResult(Integer integer) {
                        mDataBaseTripCount = integer;
                        downloadTrips(tripSummaryPageUrl);
                    }

                    @Override
                    public void handleException(Exception e) {
                        onCompleteFailure("Unable to get local trip count", e);
                    }

                    @Override
                    public void onFinally() {
                        mTripsCountFetchTask = null;
                    }
                });
            }
            // An existing task that is still running is not started a second time.
            if (!mTripsCountFetchTask.isExecuting()) {
                mTripsCountFetchTask.execute(new Void[0]);
            }
        }
        }

    /**
     * A null URL asks for the first page of trip summaries; otherwise the server's next-page link
     * is followed.
     */
    void downloadTrips(String tripSummaryPageUrl) {
        if (!mNetworkMonitor.isConnected()) {
            broadcastFinishTripSync();
        } else {
            SpLog.i(LOG_TAG, "Downloading all trips");
            SpCallback<ApiV2ListResponse<TripSummary>> callback = new SpCallback<ApiV2ListResponse<TripSummary>>(false) {
                @Override
                public void onActualSuccess(Response<ApiV2ListResponse<TripSummary>> response) {
                    handleTripDownloadResponse(response.body());
                }

                @Override
                public void onActualFailure(Throwable t) {
                    onCompleteFailure("exception when attempting to download trips from api", t);
                }
            };
            if (tripSummaryPageUrl == null) {
                mAndroidApiClient.getTrips(callback);
            } else {
                mAndroidApiClient.getTrips(tripSummaryPageUrl, callback);
            }
        }
    }

    /**
     * The server's total count is compared with the local count. Server lower: local trips are
     * missing from the server, so the upload flow takes over. Equal: done. Server higher: this
     * page is stored and the next page follows. For example, server 40 and local 40 finishes;
     * server 30 and local 35 switches to uploading.
     */
    void handleTripDownloadResponse(final ApiV2ListResponse<TripSummary> response) {
        if (response.count < mDataBaseTripCount) {
            loadAndSyncOfflineTrips();
        } else if (response.count == mDataBaseTripCount) {
            broadcastFinishTripSync();
        } else {
            List<Trip> trips = new ArrayList<>(response.results.length);
            for (TripSummary summary : response.results) {
                trips.add(new Trip(summary));
            }

            // Stored as SYNCED so the upload pipeline treats them as already on the server.
            mDataStore.createTrips(trips, SyncStatus.SYNCED, new IResultHandler<List<Trip>>() {
                @Override
                public void handleResult(List<Trip> result) {
                    // After the insert, the count is taken again before the next page, so the loop
                    // stops as soon as the counts meet.
                    if (response.next != null) {
                        updateDataBaseCountAndDownloadTrips(response.next);
                    } else {
                        broadcastFinishTripSync();
                    }
                }

                @Override
                public void handleException(Exception e) {
                    onCompleteFailure("Unable to store downloaded trips", e);
                }
            });
        }
    }

    /**
     * Same check-and-set pattern as startDownloadingTrips. It also refuses while a trip is
     * recording, so a trip still gaining points is not uploaded.
     */
    void loadAndSyncOfflineTrips() {
        synchronized (this) {
            if (!mNetworkMonitor.isConnected() || mTripRecordManager.isRecordingTrip() ||
                    mIsSyncingOfflineTrips || mCurrentUser == null) {
                return;
            }
            mIsSyncingOfflineTrips = true;
        }
        mBus.post(new TripSyncBeginEvent());
        SpLog.i(LOG_TAG, "Syncing offline trips.");
        mDataStore.getOfflineTrips(5L, 0L, new IResultFinallyHandler<List<Trip>>() {
            @Override
            public void handleResult(List<Trip> trips) {
                SpLog.i(LOG_TAG, "Found offline trips: " + trips.size());
                if (trips.size() == 0) {
                    broadcastFinishTripSync();
                } else {
                    // Sized to this run's trips. Each trip then runs its own chain of callbacks,
                    // and its terminal step counts this latch down.
                    mTripSyncCountdownLatch = new CountDownLatch(trips.size());
                    for (Trip trip : trips) {
                        checkNumberOfTriesForTrip(trip);
                    }
                }
            }

            @Override
            public void handleException(Exception e) {
                onCompleteFailure("Exception while getting unfinished trips for user", e);
            }

            @Override
            public void onFinally() {
                // Waits for every trip's chain to finish. It then fetches the first page of server
                // trips, whose handling ends in deletePendingTrips and the completion broadcast.
                try {
                    mTripSyncCountdownLatch.await();
                    checkForNewTrips(mCurrentUser.getUserId(), null);
                    SpLog.i(LOG_TAG, "Upload complete, checking for new trips");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each upload attempt increments the try count. The attempt that brings the count to 6 or more
     * marks the trip RETRY_LATER, so performSyncAction only counts it down and makes no network
     * call. A trip reset to 0 is parked on its sixth attempt. The status is saved before any
     * action.
     */
    void checkNumberOfTriesForTrip(Trip trip) {
        trip.incrementTryCount();
        if (trip.getTryCount() >= 6) {
            trip.setSyncStatus(SyncStatus.RETRY_LATER);
        }
        updateTripInDBAndContinueSync(trip);
    }

    /**
     * Dispatches on the saved status. Each step saves its new status and then calls back here, so
     * the normal chain runs UNSYNCED, FINALIZED, URL_RECEIVED, DETAILS_UPLOADED, SYNCED.
     * NEEDS_URL_REFRESH reloads the points and re-enters at FINALIZED to get a fresh URL.
     */
    void performSyncAction(final Trip trip) {
        switch (trip.getSyncStatus()) {
            case UNSYNCED:
                finishTripAndFetchURL(trip);
                break;
            case NEEDS_URL_REFRESH:
                getAllPointsFromDBForUploading(trip);
                break;
            case FINALIZED:
                getUrlForTrip(trip);
                break;
            case URL_RECEIVED:
                uploadTripPointsToS3(trip);
                break;
            case DETAILS_UPLOADED:
                uploadTripSummary(trip);
                break;
            // SYNCED and RETRY_LATER are the two statuses whose dispatch ends here by counting the
            // latch down directly.
            case SYNCED:
                mTripSyncCountdownLatch.countDown();
                mBus.post(new TripUploadedEvent());
                break;
            case RETRY_LATER:
                mTripSyncCountdownLatch.countDown();
                break;
        }
    }

    /**
     * Reattaches the stored points to a trip whose upload had to be retried before it goes back to
     * FINALIZED. A trip whose map info has too few valid points is deleted locally instead and
     * counted as done.
     */
    void getAllPointsFromDBForUploading(final Trip trip) {
        SpLog.i(LOG_TAG, "Fetching points prior to uploading trip: " + trip.id);
        mDataStore.getAllPointsForTrip(trip, new IResultHandler<List<TripDataPoint>>() {
            @Override
            public void handleResult(List<TripDataPoint> points) {
                MapInfo mapInfo = MapInfo.generateMapInfo(points);
                // With a last valid index of 29 the trip is dropped; with 30 it is kept.
                if (MIN_VALID_TRIP_POINTS > mapInfo.lastValidIndex) {
                    mDataStore.deleteTrip(trip.id, null);
                    mTripSyncCountdownLatch.countDown();
                } else {
                    trip.setPoints(points);
                    trip.setSyncStatus(SyncStatus.FINALIZED);
                    updateTripInDBAndContinueSync(trip);
                }
            }

            @Override
            public void handleException(Exception e) {
                onIndividualTripSyncFailure("Exception while getting points for trip", e);
            }
        });
    }

    /**
     * When offline, the server check is skipped and the run goes straight to the pending deletions
     * and the completion broadcast.
     */
    void checkForNewTrips(final String userId, String url) {
        if (!mNetworkMonitor.isConnected()) {
            deletePendingTrips();
        } else {
            SpLog.i(LOG_TAG, "Checking for new trips");
            SpCallback<ApiV2ListResponse<TripSummary>> callback = new SpCallback<ApiV2ListResponse<TripSummary>>(false) {
                @Override
                public void onActualSuccess(Response<ApiV2ListResponse<TripSummary>> response) {
                    addNewTripsThenCompareCount(userId, response.body());
                }

                @Override
                public void onActualFailure(Throwable t) {
                    onCompleteFailure("unable to check for new trips", t);
                }
            };
            if (url == null) {
                mAndroidApiClient.getTrips(callback);
            } else {
                mAndroidApiClient.getTrips(url, callback);
            }
        }
    }

    /**
     * New summaries are stored as SYNCED, then the local count is compared with the server total.
     * The next page is followed only while the server still has more trips and a next link exists.
     * For example, server 50, local 45 with a next link fetches again; local 50 finishes.
     */
    void addNewTripsThenCompareCount(final String userId, final ApiV2ListResponse<TripSummary> newTrips) {
        List<Trip> trips = new ArrayList<>(newTrips.results.length);
        for (TripSummary summary : newTrips.results) {
            trips.add(new Trip(summary));
        }

        mDataStore.createTrips(trips, SyncStatus.SYNCED, new IResultHandler<List<Trip>>() {
            @Override
            public void handleResult(List<Trip> ignore) {
                mDataStore.getTripCount(new IResultHandler<Long>() {
                    @Override
                    public void handleResult(Long localTripCount) {
                        SpLog.i(LOG_TAG, "Local trip count: " + localTripCount + "API trip count: " + newTrips.count);
                        if (newTrips.count > localTripCount && newTrips.next != null) {
                            checkForNewTrips(userId, newTrips.next);
                        } else {
                            deletePendingTrips();
                        }
                    }

                    @Override
                    public void handleException(Exception e) {
                        onCompleteFailure("Unable to get trip count", e);
                    }
                });
            }

            @Override
            public void handleException(Exception e) {
                onCompleteFailure("Unable to store new trips", e);
            }
        });
    }

    /**
     * Both flags are cleared after the event is posted, so a new download or upload run may start.
     * Both flows end here.
     */
    void broadcastFinishTripSync() {
        SpLog.i(LOG_TAG, "Trip Sync Complete");
        mBus.post(new TripSyncCompleteEvent());
        mIsSyncingOfflineTrips = false;
        mIsDownloadingTrips = false;
    }

    /**
     * Builds the summary fields from the stored points. Stop time and distance come from the last
     * point's timestamp and trip odometer. Bounds and endpoints come from the map info, and the
     * averages are computed from the points. The trip is then marked FINALIZED and saved before it
     * moves on to the URL request.
     */
    void finishTripAndFetchURL(final Trip trip) {
        SpLog.i(LOG_TAG, "Finalizing trip: " + trip.id);
        mDataStore.getAllPointsForTrip(trip, new IResultHandler<List<TripDataPoint>>() {
            @Override
            public void handleResult(List<TripDataPoint> tripDataPoints) {
                MapInfo mapInfo = MapInfo.generateMapInfo(tripDataPoints);
                if (MIN_VALID_TRIP_POINTS > mapInfo.lastValidIndex) {
                    mDataStore.deleteTrip(trip.id, null);
                    mTripSyncCountdownLatch.countDown();
                } else {
                    TripDataPoint latestTripDataPoint = tripDataPoints.get(tripDataPoints.size() - 1);
                    trip.setStop(latestTripDataPoint.getTime());
                    trip.distance = latestTripDataPoint.getWheelData().getTripOdometer();
                    trip.setPoints(tripDataPoints);
                    trip.mapInfo = mapInfo;
                    trip.bounding_box = new GeoJsonPolygon(mapInfo.southWest, mapInfo.northEast);
                    trip.start_location = new GeoJsonPoint(mapInfo.start_location);
                    trip.stop_location = new GeoJsonPoint(mapInfo.stop_location);
                    TripAverages.generateAverages(tripDataPoints, trip);
                    trip.setSyncStatus(SyncStatus.FINALIZED);
                    mBus.post(new TripFinalizedEvent());
                    updateTripInDBAndContinueSync(trip);
                }
            }

            @Override
            public void handleException(Exception e) {
                onIndividualTripSyncFailure("Exception while getting points for trip", e);
            }
        });
    }

    /**
     * When offline, the trip is saved unchanged as FINALIZED and counted as done, so the next run
     * resumes at the URL request.
     */
    void getUrlForTrip(final Trip trip) {
        if (!mNetworkMonitor.isConnected()) {
            updateTripInDBAndEndSync(trip);
        } else {
            mAndroidApiClient.getUploadUrl("trips", trip.id, trip.user_id, new SpCallback<S3UploadUrl>(false) {
                @Override
                public void onActualSuccess(Response<S3UploadUrl> response) {
                    trip.setSyncStatus(SyncStatus.URL_RECEIVED);
                    trip.s3UploadUrl = response.body();
                    updateTripInDBAndContinueSync(trip);
                }

                @Override
                public void onActualFailure(Throwable t) {
                    onIndividualTripSyncFailure("Unable to get upload url", t);
                }
            });
        }
    }

    /**
     * Saving before each step is what lets an interrupted trip resume at its last status. A failed
     * save ends this trip's chain through onIndividualTripSyncFailure.
     */
    void updateTripInDBAndContinueSync(final Trip trip) {
        mDataStore.updateTrip(trip, new IResultHandler<Void>() {
            @Override
            public void handleResult(Void ignore) {
                performSyncAction(trip);
            }

            @Override
            public void handleException(Exception e) {
                onIndividualTripSyncFailure("Unable to save trip locally in state: " + trip.getSyncStatus().toString(), e);
            }
        });
    }

    /**
     * Saves the trip and counts it as done for this run without further steps. Used when offline
     * or after a failed upload.
     */
    void updateTripInDBAndEndSync(final Trip trip) {
        mDataStore.updateTrip(trip, new IResultHandler<Void>() {
            @Override
            public void handleResult(Void ignore) {
                mTripSyncCountdownLatch.countDown();
            }

            @Override
            public void handleException(Exception e) {
                onIndividualTripSyncFailure("Unable to save trip locally in state: " + trip.getSyncStatus().toString(), e);
            }
        });
    }

    /**
     * Sends the trip to the URL obtained in the URL_RECEIVED step. When offline, or when the
     * upload fails, the trip is marked NEEDS_URL_REFRESH, so the next run reloads the points and
     * gets a new URL rather than reusing this one.
     */
    void uploadTripPointsToS3(final Trip trip) {
        if (!mNetworkMonitor.isConnected()) {
            trip.setSyncStatus(SyncStatus.NEEDS_URL_REFRESH);
            updateTripInDBAndEndSync(trip);
        } else {
            mAndroidApiClient.uploadTripToS3(trip.s3UploadUrl.url, trip, new SpCallback<Void>(false) {
                @Override
                public void onActualSuccess(Response<Void> response) {
                    trip.setSyncStatus(SyncStatus.DETAILS_UPLOADED);
                    updateTripInDBAndContinueSync(trip);
                }

                @Override
                public void onActualFailure(Throwable t) {
                    trip.setSyncStatus(SyncStatus.NEEDS_URL_REFRESH);
                    updateTripInDBAndEndSync(trip);
                }
            });
        }
    }

    /**
     * Builds and posts the summary. When the trip has no map info, the bounds and endpoints are
     * sent as (0,0) points. When no wheel is found, the serial number stays null and an analytics
     * event records the trip id. On failure, the trip keeps its saved DETAILS_UPLOADED status, so
     * the next run retries only the summary.
     */
    void uploadTripSummary(final Trip trip) {
        String serialNumber = null;
        if (!mNetworkMonitor.isConnected()) {
            // When offline, the trip is saved as DETAILS_UPLOADED and the summary is tried on a
            // later run.
            updateTripInDBAndEndSync(trip);
        } else {
            SpLog.i(LOG_TAG, "Uploading trip summary for: " + trip.id);
            GeoPoint southWest = new GeoPoint(0.0, 0.0);
            GeoPoint northEast = new GeoPoint(0.0, 0.0);
            GeoPoint start = new GeoPoint(0.0, 0.0);
            GeoPoint stop = new GeoPoint(0.0, 0.0);
            if (trip.mapInfo != null) {
                southWest = trip.mapInfo.southWest;
                northEast = trip.mapInfo.northEast;
                start = trip.mapInfo.start_location;
                stop = trip.mapInfo.stop_location;
            }
            String wheelId = trip.wheel_id;
            Wheel wheel = null;
            if (wheelId != null) wheel = mWheelManager.getWheelForId(wheelId);
            if (wheel != null) serialNumber = wheel.getSerialNumber();
            else {
                Properties properties = new Properties();
                properties.putValue("id", trip.id.toString());
                properties.putValue("type", "Trip Upload");
                SegmentUtils.tagEvent("Wheeless Log", properties, mContext);
            }
            TripSummary summary = new TripSummary(
                    mAndroidApiClient.getResourcelUrl(USERS_ENDPOINT, trip.user_id),
                    mAndroidApiClient.getResourcelUrl(WHEELS_ENDPOINT, wheelId),
                    serialNumber,
                    DateUtils.getZoned(trip.start),
                    DateUtils.getZoned(trip.getStop()), southWest, northEast, start, stop, trip);
            mAndroidApiClient.createTripSummary(summary, new SpCallback<Void>(false) {
                @Override
                public void onActualSuccess(Response<Void> response) {
                    // Saving SYNCED routes the trip back through performSyncAction, which counts
                    // it down and posts TripUploadedEvent.
                    trip.isTripSynced = true;
                    trip.setSyncStatus(SyncStatus.SYNCED);
                    updateTripInDBAndContinueSync(trip);
                }

                @Override
                public void onActualFailure(Throwable t) {
                    onIndividualTripSyncFailure("Unable to create trip summary", t);
                }
            });
        }
    }

    /**
     * Aborts the whole run. Both flags are cleared, and deletePendingTrips replays the queued
     * deletions and still posts the completion event, so listeners are told the sync ended.
     */
    void onCompleteFailure(String errorMessage, Throwable t) {
        mIsSyncingOfflineTrips = false;
        mIsDownloadingTrips = false;
        deletePendingTrips();
        SpLog.i(LOG_TAG, "Failed to sync trips: " + errorMessage, t);
    }

    /**
     * Ends only this trip's chain. The trip keeps its last saved status for the next run, and the
     * other trips continue.
     */
    void onIndividualTripSyncFailure(String errorMessage, Throwable t) {
        mTripSyncCountdownLatch.countDown();
        SpLog.i(LOG_TAG, "Failed to sync trips: " + errorMessage, t);
    }

    /**
     * The upload flag is cleared before the loop, so each replayed deleteTrip calls the server
     * instead of re-queuing. Both methods lock this object, so no deletion is added to the list
     * mid-loop.
     */
    synchronized void deletePendingTrips() {
        mIsSyncingOfflineTrips = false;
        for (PendingDelete tripDelete : mTripsPendingDelete) {
            deleteTrip(tripDelete.trip, tripDelete.handler);
        }
        mTripsPendingDelete.clear();
        broadcastFinishTripSync();
    }

    /**
     * The server copy is deleted first and the local copy only after that succeeds, so a failed
     * server call leaves the trip on the device. When offline, the handler fails at once. The
     * handler is called directly, so it must not be null.
     */
    public synchronized void deleteTrip(final Trip trip, final IResultHandler<Void> handler) {
        if (!mNetworkMonitor.isConnected()) {
            handler.handleException(new Exception());
        } else if (mIsSyncingOfflineTrips) {
            mTripsPendingDelete.add(new PendingDelete(trip, handler));
        } else {
            mAndroidApiClient.deleteTripSummary(trip.id, new SpCallback<Void>(false) {
                @Override
                public void onActualSuccess(Response<Void> response) {
                    mDataStore.deleteTrip(trip.id, new IResultHandler<Void>() {
                        @Override
                        public void handleResult(Void result) {
                            mBus.post(new TripDeletedEvent(trip));
                            handler.handleResult(null);
                        }

                        @Override
                        public void handleException(Exception e) {
                            handler.handleException(e);
                        }
                    });
                }

                @Override
                public void onActualFailure(Throwable t) {
                    handler.handleException(new Exception(t));
                }
            });
        }
    }

    /**
     * Factory for the per-reset latch used by resetBrokenTrips. It is protected so a subclass can
     * supply its own latch.
     */
    protected CountDownLatch getNewCountdownLatch(int count) {
        return new CountDownLatch(count);
    }

    /**
     * A deletion deferred during an upload run, with the handler that later receives its result.
     */
    private static class PendingDelete {
        public final Trip trip;
        public final IResultHandler<Void> handler;

        PendingDelete(Trip trip, IResultHandler<Void> handler) {
            this.trip = trip;
            this.handler = handler;
        }
    }

    /**
     * Posted only after both the server and the local deletion succeed.
     */
    public static class TripDeletedEvent {
        public final Trip trip;

        TripDeletedEvent(Trip trip) {
            this.trip = trip;
        }
    }

    /**
     * Posted when either the download run or the upload run starts.
     */
    static class TripSyncBeginEvent {
    }

    /**
     * Posted by broadcastFinishTripSync, after both completed and aborted runs.
     */
    public static class TripSyncCompleteEvent {
    }

    /**
     * Posted once a trip's stop, distance, bounds and averages have been computed from its points.
     */
    public static class TripFinalizedEvent {
    }

    /**
     * Posted for each trip that reaches SYNCED during an upload run.
     */
    public static class TripUploadedEvent {
    }

    /**
     * Upload state saved with each trip. performSyncAction decides the next step from it, and a
     * trip resumes from its saved status on the next upload run.
     */
    public enum SyncStatus {
        UNSYNCED, FINALIZED, URL_RECEIVED, DETAILS_UPLOADED,
        SYNCED, RETRY_LATER, NEEDS_URL_REFRESH
    }
}
