/*
 * Shows the user's trips as a list grouped under sticky date headers, with a totals summary and a
 * map of the first trip in the fetched list. onCreate injects dependencies and starts a trip
 * download. onCreateView inflates the layout, binds views, configures the map, and on the first
 * layout pass either starts mapping the current trip or calls populateTrips. A fetch result flows
 * through handleFetchTripsResults to the list and totals, then through checkIfTripNeedsDownloading
 * and getSampledPointsForMap to drawTripOnMap, which ends in onMapDrawFinish or onMapDrawFail.
 * Event-bus subscribers reset the shared flags and list, then refetch. Callbacks that may run off
 * the UI thread touch views only through runOnUiThread.
 */
package com.weltatia.mywheel.ui.trips;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.CoreServiceActivity;
import com.weltatia.mywheel.service.SpLog;
import com.weltatia.mywheel.service.cloud.api_client.IResultHandler;
import com.weltatia.mywheel.service.cloud.data.DataStore;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.service.cloud.data.TripCountForUserFetchTask;
import com.weltatia.mywheel.service.cloud.data.TripsForUserFetchTask;
import com.weltatia.mywheel.service.cloud.data.trips.TripRecordManager;
import com.weltatia.mywheel.service.cloud.data.trips.TripSyncer;
import com.weltatia.mywheel.service.cloud.data.trips.TripTotal;
import com.weltatia.mywheel.service.cloud.data.trips.TripUtils;
import com.weltatia.mywheel.service.cloud.models.Trip;
import com.weltatia.mywheel.service.cloud.models.shared.User;
import com.weltatia.mywheel.service.cloud.thirdparty.SegmentUtils;
import com.weltatia.mywheel.sharedui.common.RootActivity;
import com.weltatia.mywheel.sharedui.common.RootFragment;
import com.weltatia.mywheel.sharedui.common.SpSettingsHelper;
import com.weltatia.mywheel.sharedui.common.UiUtils;
import com.weltatia.mywheel.sharedui.progress.ProgressView;
import com.weltatia.mywheel.sharedui.trips.PopulateTripMapAsync;
import com.weltatia.mywheel.sharedui.trips.TripCardValues;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

@SuppressWarnings("SpellCheckingInspection")
public class TripListFragment extends RootFragment {
    public static final String LOG_TAG = TripListFragment.class.getSimpleName();
    /**
     * The scroll position is read under this key from the "SP_PREFS" preferences when the list is
     * filled. This class only reads the key.
     */
    public static final String PREF_KEY_TRIP_LIST_POSITION = "PREF_KEY_TRIP_LIST_POSITION";

    @Inject protected DataStore mDataStore;
    @SuppressWarnings("unused") @Inject public ProgressView mProgressView;
    @SuppressWarnings("unused") @Inject protected TripSyncer mTripSyncer;
    @SuppressWarnings("unused") @Inject public SpUserManager mSpUserManager;

    @Bind(R.id.trip_list) protected RecyclerView mTripsRecyclerView;
    @Bind(R.id.all_trips_summary_trip_number)  protected TextView mTotalNumberOfTrips;
    @Bind(R.id.all_trips_summary_trips) protected TextView mTrips;
    @Bind(R.id.all_trips_summary_distance) protected TextView mTotalDistance;
    @Bind(R.id.all_trips_summary_time) protected TextView mTotalTime;
    @Bind(R.id.all_trips_summary_time_units) protected TextView mTotalTimeUnits;
    @Bind(R.id.all_trips_summary_distance_label) protected TextView mTotalDistanceLabel;
    @Bind(R.id.trip_card_share_region) protected View mMapContainer;
    @Bind(R.id.no_gps_data_container_with_gps_off) protected View mNoGPSDataErrorContainer;
    @Bind(R.id.trip_no_points_container) protected View mNoPointsDataContainer;
    @Bind(R.id.trip_details_progress_spinner) protected View mTripLoadingProgress;
    @Bind(R.id.not_trips_container) protected View mNoTripContainer;
    @Bind(R.id.loading_trips) protected View mLoadingTripsContainer;
    @Bind(R.id.trip_list_content_container) protected View mTripListContainer;
    @Bind(R.id.trip_list_last_trip_text) protected TextView mLastTripLabel;

    /**
     * Created once per fragment instance and reused: populateTripsSuccess clears and refills it
     * rather than replacing it.
     */
    protected SampleArrayHeadersAdapter mAdapter = new SampleArrayHeadersAdapter();
    public MapView mMapView = null;
    /**
     * Kept so the old sticky header decoration can be removed before a new one is added. Without
     * that, each refill would stack another set of headers.
     */
    private StickyRecyclerHeadersDecoration mDecorator = null;
    private View mRootView;
    private LayoutInflater mInflater;
    private MapboxMap mMapboxMap;
    private int mSpRed;

    TripsForUserFetchTask mTripsForUserFetchTask;
    TripCountForUserFetchTask mTripCountForUserFetchTask;

    /**
     * Set in populateTrips and cleared only in the fetch task's onFinally, so a second fetch
     * cannot start while one is running.
     */
    boolean mIsLoadingTrips = false;
    /**
     * True from the start of a map draw until onMapDrawFinish or onMapDrawFail. While it is set,
     * drawTripOnMap refreshes only the click handlers and skips the label and the map task.
     */
    protected boolean mMapIsLoading = false;
    /**
     * Flips to true once, on the MapView's first layout pass. Until then, handleFetchTripsResults
     * leaves starting the map pipeline to the layout listener.
     */
    protected boolean mLayoutRendered = false;
    /**
     * Set only after the trip's sampled points number at least two. onResume redraws it, and
     * onTripDeleted clears it when that trip is deleted.
     */
    private Trip mCurrentTripForMap;
    /**
     * Element 0 of the last non-empty fetch result, which is the trip fed to the map pipeline.
     */
    protected Trip mCurrentTrip;
    protected TripCardValues mTripCardValues;
    protected TripTotal mCurrentTotals;
    /**
     * Null means the list must be fetched: populateTrips does nothing while this holds a list.
     */
    List<Trip> mTripList = null;
    protected boolean mTripSyncComplete = false;
    /**
     * Starts at -1 so that a first count of zero or more differs from it and causes a full reload
     * in updateTripListIfNeeded.
     */
    protected Long mNumberOfTrips = -1L;
    protected boolean mUpdatingTripList = false;
    private Context mContext;
    protected FragmentActivity mActivity;

    @Override
    public void onStart() {
        super.onStart();
        // MapView needs the fragment's lifecycle calls forwarded to it. mMapView is assigned in
        // onCreateView.
        mMapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mMapView.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();

        // A trip that already had enough points is drawn again when the screen comes back.
        if (mCurrentTripForMap != null) {
            drawTripOnMap();
        }

        // The trip count is only rechecked after a sync has completed.
        if (mTripSyncComplete) {
            updateTripListIfNeeded();
        }
    }

    /**
     * Fetches only the trip count, not the trips. A full reload happens only when the count
     * differs from mNumberOfTrips; for example, a stored 5 and a returned 6 clear the adapter,
     * reset the flags, store 6 and call populateTrips. mUpdatingTripList blocks overlapping checks
     * until onFinally runs.
     */
    protected void updateTripListIfNeeded() {
        if (!mUpdatingTripList) {
            mUpdatingTripList = true;

            if (mTripCountForUserFetchTask == null) {
                mTripCountForUserFetchTask =
                        TripCountForUserFetchTask.newInstance(mDataStore, new IResultFinallyHandler<Long>() {
                    @Override
                    public void handleResult(Long numberOfTrips) {
                        // The values are boxed Longs, so they are compared with equals rather than
                        // by reference.
                        if (!mNumberOfTrips.equals(numberOfTrips)) {
                            // change in trips
                            mAdapter.clear();
                            mTripList = null;
                            // The flags are reset so that populateTrips passes its guard, and so
                            // the new first trip can start a map draw even if an earlier one left
                            // mMapIsLoading set.
                            mIsLoadingTrips = false;
                            mTripSyncComplete = false;
                            mMapIsLoading = false;
                            mNumberOfTrips = numberOfTrips;
                            populateTrips();
                        }
                    }

                    @Override
                    public void handleException(Exception e) {
                        // ignore
                    }

                    @Override
                    public void onFinally() {
                        // Runs after both success and failure: the task is dropped so the next
                        // call builds a new one, and the guard is released.
                        mTripCountForUserFetchTask = null;
                        mUpdatingTripList = false;
                    }
                });
            }

            // Prevents executing a task that is already running.
            if (!mTripCountForUserFetchTask.isExecuting()) {
                mTripCountForUserFetchTask.execute();
            }
        }
    }

    @Override
    public void onPause() {
        // The map is paused before the fragment's own pause, mirroring onResume, where it resumes
        // after super.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection must come first: mTripSyncer, mDataStore and the other @Inject fields are null
        // until then.
        super.onCreate(savedInstanceState);
        ((CoreServiceActivity) getActivity()).getSpDaggerComponent().inject(this);

        // start downloading trips right away
        mTripSyncer.startDownloadingTrips();
    }

    @OnClick(R.id.enable_gps_button)
    public void onEnableGPSClick() {
        SpSettingsHelper.promptUserToEnableGPS(mActivity);
    }

    @Subscribe
    public void onUserChanged(final SpUserManager.NewUserEvent event) {
        mCurrentUser = event.getUser();
    }

    @Subscribe
    public synchronized void onTripsFragmentRequested(final RequestTripDetailsEvent event) {
        // Starting the details activity needs a host activity, so the request is dropped when the
        // fragment is not attached.
        if (isAdded()) {
            startTripDetailsActivity(event.getTripId());
        }
    }

    @Subscribe
    public void onTripEndedEvent(final TripRecordManager.TripEndedEvent tripEndedEvent) {
        updateTripListIfNeeded();
    }

    @Subscribe
    public void onTripSyncCompleteEvent(final TripSyncer.TripSyncCompleteEvent tripSyncCompleteEvent) {
        // Clearing the list makes populateTrips refetch, and setting the flag enables the count
        // check in onResume.
        mTripSyncComplete = true;
        mTripList = null;
        populateTrips();
    }

    @Subscribe
    public void onTripUploadedEvent(final TripSyncer.TripUploadedEvent event) {
        // An upload clears the sync flag, so onResume skips the count check until the next sync
        // completes.
        mTripSyncComplete = false;
        mTripList = null;
        populateTrips();
    }

    @Subscribe
    public void onUserUpdate(final SpUserManager.UserPropertyChangedEvent userUpdateEvent) {
        updateTripCardValues();
        populateTotals();
    }

    @Subscribe
    public void onTripDeleted(final TripSyncer.TripDeletedEvent event) {
        // Resets the same state as a count change, except mMapIsLoading, and then refetches.
        mAdapter.clear();
        mTripList = null;
        mIsLoadingTrips = false;
        mTripSyncComplete = false;
        populateTrips();

        // Forgets the mapped trip when it is the deleted one, matched by id, so onResume does not
        // redraw it.
        if (mCurrentTripForMap != null && mCurrentTripForMap.id.equals(event.trip.id)) {
            mCurrentTripForMap = null;
        }
    }

    /**
     * An empty list hides the list, shows the no-trips panel, and runs onMapDrawFail so a map
     * error panel appears. A non-empty list is stored, shown, and its first element becomes the
     * current trip. Mapping starts here only if the layout has already rendered; otherwise the
     * layout listener starts it.
     */
    public void handleFetchTripsResults(final List<Trip> tripList) {
        mLoadingTripsContainer.setVisibility(View.GONE);

        if (tripList.size() > 0) {
            mTripList = tripList;

            populateTripsSuccess(tripList);

            mCurrentTrip = tripList.get(0);

            if (mLayoutRendered) {
                checkIfTripNeedsDownloading(mCurrentTrip);
            }
        } else {
            mTripListContainer.setVisibility(View.GONE);
            mNoTripContainer.setVisibility(View.VISIBLE);
            onMapDrawFail();
        }
    }

    /**
     * Runs downloadTripIfNeeded off the UI thread. On success, the downloaded trip goes on to
     * point sampling. On failure, generateMapInfoInDB is tried, and if that also fails the map
     * draw fails. The anonymous AsyncTask keeps a reference to this fragment, hence the lint
     * suppression.
     */
    @SuppressLint("StaticFieldLeak")
    public void checkIfTripNeedsDownloading(final Trip trip) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                mDataStore.downloadTripIfNeeded(trip, mBus, new IResultHandler<Trip>() {
                    @Override
                    public void handleResult(Trip result) {
                        getSampledPointsForMap(result);
                    }

                    @Override
                    public void handleException(Exception e) {
                        mDataStore.generateMapInfoInDB(trip, new IResultHandler<Trip>() {
                            @Override
                            public void handleResult(Trip result) {
                                // Samples the trip passed in, not the handler's result.
                                getSampledPointsForMap(trip);
                            }

                            @Override
                            public void handleException(Exception e) {
                                onMapDrawFail();
                            }
                        });
                    }
                });
            return null;
            }
        }.execute();
    }

    public void getSampledPointsForMap(final Trip trip) {
        mDataStore.getSampledPointsForMap(trip, new IResultHandler<Trip>() {
            @Override
            public void handleResult(Trip result) {
                // A route needs at least two points: with 0 or 1 points the comparison is true and
                // the map draw fails, while with 2 or more the trip is drawn.
                boolean minimumNumberPointsForMapNotAvailable = 1 >= result.getPoints().size();
                if (minimumNumberPointsForMapNotAvailable) {
                    // this trip needs points
                    onMapDrawFail();
                } else {
                    mCurrentTripForMap = result;
                    drawTripOnMap();
                }
            }

            @Override
            public void handleException(Exception ex) {
                onMapDrawFail();
                SpLog.i(LOG_TAG, "Error: unexpected exception while attempting to get quick points", ex);
            }
        });
    }

    /**
     * Work is posted to the UI thread because callers may be on background threads. The card click
     * handlers are reinstalled on every call. The label and map task run only when no draw is in
     * progress, and mCurrentTripForMap is read when the runnable runs, not when it is posted.
     */
    public synchronized void drawTripOnMap() {
        if (isAdded()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SpLog.i(LOG_TAG, "Drawing trip on map " + mCurrentTripForMap.id);

                    // click listener for last trip info
                    View.OnClickListener tripCardClickHandler = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reads mCurrentTripForMap at click time, so the click opens whichever
                            // trip is mapped then.
                            startTripDetailsActivity(mCurrentTripForMap.id);
                            SegmentUtils.userOpenedMostRecentTripEvent(mContext);
                        }
                    };

                    mRootView.findViewById(R.id.trips_button_layout).setOnClickListener(tripCardClickHandler);
                    mRootView.findViewById(R.id.bottom_map_overlay).setOnClickListener(tripCardClickHandler);

                    if (!mMapIsLoading) {
                        mMapIsLoading = true;

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(mCurrentTripForMap.start);

                        // Calendar.MONTH counts from zero, so one is added: a trip in March gives
                        // 2 + 1 = 3.
                        int month = calendar.get(Calendar.MONTH) + 1;
                        int day = calendar.get(Calendar.DAY_OF_MONTH);
                        int year = calendar.get(Calendar.YEAR);

                        // Month, day and year fill the placeholders of the last-trip title string
                        // in that order.
                        mLastTripLabel.setText(mActivity.getString(R.string.last_trip_title, month, day, year));

                        // draw the trip on the map
                        PopulateTripMapAsync mapTask =
                                new PopulateTripMapAsync(
                                        mMapboxMap,
                                        mCurrentTripForMap,
                                        mTripCardValues,
                                        mRootView,
                                        TripListFragment.this,
                                        mDataStore,
                                        new IResultHandler<Void>() {
                            @Override
                            public void handleResult(Void result) {
                                onMapDrawFinish();
                            }

                            @Override
                            public void handleException(final Exception ex) {
                                onMapDrawFail();
                            }
                        });
                        // The task's handler routes to onMapDrawFinish or onMapDrawFail, and both
                        // clear mMapIsLoading.
                        mapTask.execute();
                    }
                }
            });
        }
    }

    /**
     * The trip id travels as a serializable extra under "TRIP_UUID". The request is started
     * through the host activity, so its result is delivered to the activity with
     * TRIP_DETAILS_REQUEST, not to this fragment.
     */
    private void startTripDetailsActivity(final UUID tripId) {
        Bundle b = new Bundle();
        b.putSerializable("TRIP_UUID", tripId);
        Intent intent = new Intent(mActivity, TripDetailsActivity.class);
        intent.putExtras(b);
        mActivity.startActivityForResult(intent, RootActivity.TRIP_DETAILS_REQUEST);
    }

    /**
     * Hides the spinner and fades in the map container, then shows one of two error panels.
     * Clearing mMapIsLoading lets a later draw proceed.
     */
    protected void onMapDrawFail() {
        if (isAdded()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTripLoadingProgress.setVisibility(View.GONE);
                    UiUtils.fadeInView(mMapContainer, mActivity);

                    // With GPS on, the problem is reported as missing points. With GPS off, the
                    // GPS panel, which holds the enable button, is shown instead.
                    if (SpSettingsHelper.isGPSEnabled(mActivity)) {
                        mNoPointsDataContainer.setVisibility(View.VISIBLE);
                        UiUtils.fadeInView(mNoPointsDataContainer, mActivity);
                        mNoGPSDataErrorContainer.setVisibility(View.GONE);
                    } else {
                        mNoGPSDataErrorContainer.setVisibility(View.VISIBLE);
                        UiUtils.fadeInView(mNoGPSDataErrorContainer, mActivity);
                        mNoPointsDataContainer.setVisibility(View.GONE);
                    }

                    mMapIsLoading = false;
                }
            });
        }
    }

    protected void onMapDrawFinish() {
        if (isAdded()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTripLoadingProgress.setVisibility(View.GONE);
                    mNoGPSDataErrorContainer.setVisibility(View.GONE);
                    // A panel left by an earlier failed draw (such as the empty list) goes too
                    mNoPointsDataContainer.setVisibility(View.GONE);
                    UiUtils.fadeInView(mMapContainer, mActivity);

                    mMapIsLoading = false;
                }
            });
        }
    }

    /**
     * Totals are computed before the list is shown. Everything runs on the UI thread because fetch
     * results may arrive on another thread.
     */
    protected void populateTripsSuccess(final List<Trip> result) {
        if (isAdded()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateTotals(result);

                    mTripListContainer.setVisibility(View.VISIBLE);
                    mNoTripContainer.setVisibility(View.GONE);
                    // Clearing first makes the result replace the list rather than append to it.
                    mAdapter.clear();
                    mAdapter.addAll(result);
                    mTripsRecyclerView.setAdapter(mAdapter);

                    // replace any previous sticky header decoration
                    if (mDecorator != null) {
                        mTripsRecyclerView.removeItemDecoration(mDecorator);
                    }

                    mDecorator = new StickyRecyclerHeadersDecoration(mAdapter);
                    mTripsRecyclerView.addItemDecoration(mDecorator);

                    // get the previous viewed position (if any)
                    SharedPreferences prefs = mInflater.getContext().getSharedPreferences(
                            "SP_PREFS", 0);
                    // Restores the saved scroll position, defaulting to 0, which is the top of the
                    // list.
                    mTripsRecyclerView.scrollToPosition(prefs.getInt(PREF_KEY_TRIP_LIST_POSITION, 0));
                }
            });
        }
    }

    /**
     * Fetches only when no list is held and no fetch is running. A failed or throwing fetch starts
     * a trip download instead, and the sync event that download produces calls back into this
     * method.
     */
    protected void populateTrips() {

        if (mTripList == null && !mIsLoadingTrips) {
            SpLog.i(LOG_TAG, "Populating the Trip List");
            mIsLoadingTrips = true;
            if (mTripsForUserFetchTask == null) {
                mTripsForUserFetchTask =
                        TripsForUserFetchTask.newInstance(mDataStore, 0L, 0L,
                                new IResultFinallyHandler<HandlerResponseWrapper<List<Trip>>>() {
                    @Override
                    public void handleResult(final HandlerResponseWrapper<List<Trip>> result) {
                        if (result.isSuccess()) {
                            handleFetchTripsResults(result.getResponse());
                        } else {
                            // the fetch failed, start downloading trips
                            mTripSyncer.startDownloadingTrips();
                        }
                    }

                    @Override
                    public void handleException(final Exception e) {
                        SpLog.i(LOG_TAG, "Error: unexpected exception while fetching trips", e);
                        // the fetch failed, start downloading trips
                        mTripSyncer.startDownloadingTrips();
                    }

                    // Runs after both success and failure, releasing the guard and discarding the
                    // task.
                    @Override public void onFinally() {
                        mIsLoadingTrips = false;
                        mTripsForUserFetchTask = null;
                    }
                });
            }

            if (!mTripsForUserFetchTask.isExecuting()) {
                mTripsForUserFetchTask.execute();
            }
        }
    }

    /**
     * Sums the whole list into a fresh TripTotal. Duration is in milliseconds: trips of 30 and 90
     * minutes give 7,200,000 ms, which populateTotals shows as 2.
     */
    private void updateTotals(final List<Trip> result) {
        mCurrentTotals = new TripTotal();
        for (Trip trip : result) {
            mCurrentTotals.duration += trip.getDurationInMs();
            mCurrentTotals.distance += trip.getDistance();
            mCurrentTotals.numberOfTrips++;
        }

        populateTotals();
    }

    protected void populateTotals() {
        // populate totals
        if (mCurrentTotals != null && isAdded()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTotalNumberOfTrips.setText(String.valueOf(mCurrentTotals.numberOfTrips));
                    mTrips.setText(getResources().
                            getQuantityString(R.plurals.trips_parameter, mCurrentTotals.numberOfTrips));
                    // Integer division truncates: 5,399,999 ms shows as 1 hour, and the plural
                    // unit is chosen from the same truncated value.
                    mTotalTime.setText(String.valueOf(mCurrentTotals.duration / 3600000L));
                    mTotalTimeUnits.setText(getResources().getQuantityString(R.plurals.time_unit,
                            (int) (mCurrentTotals.duration / 3600000L)));

                    // Falls back to metric when there is no current user.
                    User.Units units = User.Units.METRIC;
                    User currentUser = mSpUserManager.getCurrentUser();
                    if (currentUser != null) {
                        units = currentUser.getUnits();
                    }

                    // The distance is converted for the user's units, and the int cast drops the
                    // fraction, so 12.9 shows as 12.
                    mTotalDistance.setText(String.valueOf((int) TripUtils.getConvertedDistanceKmToMiles(
                            mCurrentTotals.distance,
                            units)));

                    mTotalDistanceLabel.setText(UiUtils.getStringForDistanceUnits(units, mActivity));
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every method that uses mActivity or mContext relies on this assignment having run.
        mContext = mActivity = getActivity();
        mInflater = inflater;

        mRootView = mInflater.inflate(R.layout.fragment_trip_list, container, false);

        // The @Bind fields are null until this call, and TripCardValues and the RecyclerView setup
        // below need them.
        ButterKnife.bind(this, mRootView);

        mTripCardValues = new TripCardValues(mRootView, mActivity);

        updateTripCardValues();

        mMapView = (MapView) mRootView.findViewById(R.id.home_map_container);
        mMapView.onCreate(savedInstanceState);

        // The map is configured asynchronously, and mMapboxMap stays null until this callback
        // runs.
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap mapboxMap) {
                mMapboxMap = mapboxMap;

                mMapboxMap.clear();

                mMapboxMap.getUiSettings().setAllGesturesEnabled(true);
                mMapboxMap.setStyleUrl(mActivity.getString(R.string.style_mapbox_streets));
                mMapboxMap.getUiSettings().setAttributionGravity(Gravity.BOTTOM | Gravity.END);
                mSpRed = mActivity.getResources().getColor(R.color.sp_red);
                mMapboxMap.getUiSettings().setAttributionTintColor(mSpRed);
            }
        });

        mMapView.addOnLayoutChangeListener(
                new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(final View v,
                                               final int left,
                                               final int top,
                                               final int right,
                                               final int bottom,
                                               final int oldLeft,
                                               final int oldTop,
                                               final int oldRight,
                                               final int oldBottom) {
                        // only react to the first layout pass
                        if (!mLayoutRendered) {
                            mLayoutRendered = true;
                            if (mCurrentTrip != null) {
                                if (mCurrentTrip.stop == null) {
                                    SpLog.i(LOG_TAG, "Not drawing trip, there is no end timestamp");
                                    onMapDrawFail();
                                } else {
                                    checkIfTripNeedsDownloading(mCurrentTrip);
                                }
                            } else {
                                populateTrips();
                            }
                        }
                    }
                });

        // The RecyclerView needs a layout manager before it can show the adapter's items.
        mTripsRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        return mRootView;
    }

    /**
     * Units change only when a current user exists; otherwise mTripCardValues keeps the units it
     * already has.
     */
    private void updateTripCardValues() {
        User currentUser = mSpUserManager.getCurrentUser();
        if (currentUser != null) {
            User.Units units = currentUser.getUnits();
            mTripCardValues.setUnits(units);
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // clear the support fragment's child fragment manager via reflection
        try {
            // Uses reflection to set the support Fragment's private mChildFragmentManager field to
            // null. If the field cannot be found or set, a RuntimeException is thrown.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Item rows and sticky headers both use TripListHolder. Headers are grouped by the ids that
     * getHeaderId returns.
     */
    protected class SampleArrayHeadersAdapter
            extends RecyclerArrayAdapter<Trip, TripListHolder>
            implements com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter<TripListHolder> {

        @Override
        public TripListHolder onCreateViewHolder(final ViewGroup parent,
                                                           final int viewType) {
            View v = mInflater.inflate(R.layout.list_item_trips, parent, false);

            // The units are read each time a holder is created, defaulting to metric when there is
            // no user.
            User currentUser = mSpUserManager.getCurrentUser();
            User.Units units = User.Units.METRIC;
            if (currentUser != null) {
                units = currentUser.getUnits();
            }

            return new TripListHolder(v, mProgressView, mBus, units, mActivity, this, mTripSyncer);
        }

        @Override
        public void onBindViewHolder(final TripListHolder viewholder, final int position) {
            final Trip trip = getItem(position);
            viewholder.bindTrip(trip);
        }

        /**
         * Combines day and zero-based month into one id: March 5 gives 5 + 100 × 2 = 205. The year
         * is not part of the id, so equal dates in different years share an id.
         */
        @Override
        public long getHeaderId(final int position) {
            Calendar cal = Calendar.getInstance();
            final Trip trip = getItem(position);
            cal.setTime(trip.start);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int month = cal.get(Calendar.MONTH);
            return day + 100 * month;
        }

        @Override
        public TripListHolder onCreateHeaderViewHolder(final ViewGroup parent) {
            View view = mInflater.inflate(R.layout.list_item_trip_header, parent, false);

            User currentUser = mSpUserManager.getCurrentUser();
            User.Units units = User.Units.METRIC;
            if (currentUser != null) {
                units = currentUser.getUnits();
            }

            return new TripListHolder(view, mProgressView, mBus, units, mActivity, this, mTripSyncer);
        }

        @Override
        public void onBindHeaderViewHolder(final TripListHolder viewholder, final int position) {
            final Trip trip = getItem(position);
            // The header binder receives the trip, its position, this fragment and the holder
            // itself.
            viewholder.bindHeader(trip, position, TripListFragment.this, viewholder);
        }
    }

    /**
     * Carries the id of the trip whose details are requested. onTripsFragmentRequested handles it
     * by opening the details activity.
     */
    static class RequestTripDetailsEvent {
        private final UUID mTripId;

        RequestTripDetailsEvent(final UUID tripId) {
            mTripId = tripId;
        }

        public UUID getTripId() {
            return mTripId;
        }
    }
}
