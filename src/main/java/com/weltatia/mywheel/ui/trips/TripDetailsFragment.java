/*
 * Shows the details of one trip: a static map, a card of trip values, a graph, and panels for
 * missing GPS data or a missing storage permission. newInstance stores the trip id as an argument.
 * onCreate injects dependencies and parses that id. onCreateView binds the views and requests the
 * map. Once the map is ready a chain of callbacks runs: look up the trip, download it if needed,
 * fetch sampled points, then start the map and graph drawing tasks. Any failure along the chain
 * ends in displayNoPointsText. Bus events refresh the card's units and the download progress text.
 */
package com.weltatia.mywheel.ui.trips;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.CoreServiceActivity;
import com.weltatia.mywheel.service.SpLog;
import com.weltatia.mywheel.service.cloud.api_client.FullS3TripDownloader;
import com.weltatia.mywheel.service.cloud.api_client.IResultHandler;
import com.weltatia.mywheel.service.cloud.data.DataStore;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.service.cloud.models.Trip;
import com.weltatia.mywheel.service.cloud.thirdparty.SegmentUtils;
import com.weltatia.mywheel.sharedui.common.RootFragment;
import com.weltatia.mywheel.sharedui.common.SpSettingsHelper;
import com.weltatia.mywheel.sharedui.common.UiUtils;
import com.weltatia.mywheel.sharedui.trips.PopulateTripGraphAsync;
import com.weltatia.mywheel.sharedui.trips.PopulateTripMapAsync;
import com.weltatia.mywheel.sharedui.trips.ShareTrips;
import com.weltatia.mywheel.sharedui.trips.TripCardValues;

import java.util.UUID;

import javax.inject.Inject;

public class TripDetailsFragment extends RootFragment
{
    private static final String LOG_TAG = TripDetailsFragment.class.getSimpleName();

    /**
     * Bundle key shared by newInstance, which writes the trip id as a string, and onCreate, which
     * reads it back.
     */
    private static final String ARG_KEY_LOCAL_TRIP_ID = "ARG_KEY_LOCAL_TRIP_ID";
    /**
     * Set first by the local lookup and then replaced by the result of downloadTripIfNeeded;
     * getSampledPointsForMap reads the replaced value.
     */
    private Trip mTrip;

    @Inject public Bus mBus;
    @Inject public DataStore mDataStore;
    @Inject public SharedPrefUtils mSharedPrefUtils;

    private UUID mTripId;

    /**
     * Created in onCreateView; the lifecycle overrides below forward to it and assume it is
     * already set.
     */
    public MapView mapView = null;
    /**
     * Stays null until onMapReady runs; it is then passed to the drawing tasks and to the share
     * card.
     */
    private MapboxMap mapboxMap = null;

    @Bind(R.id.trip_detail_trip_container) protected View mCardContainer;
    @Bind(R.id.trip_details_no_points_container) protected View mNoPointsContainer;
    @Bind(R.id.trip_details_progress_spinner) protected View mTripLoadingProgress;

    protected TripCardValues mTripCardValues;

    /**
     * Guards drawTripOnMap. Nothing in this class resets it, so each instance starts the load
     * chain at most once and later calls only log.
     */
    private boolean mIsLoadingMap = false;
    /**
     * Makes the spinner-to-card swap happen once, even if the map task reports success more than
     * once.
     */
    private boolean mIsCardVisible = false;

    @Inject
    public SpUserManager mSpUserManager;
    /**
     * Set by displayNoPointsText; onResume uses it to choose between the two no-data panels again,
     * after GPS may have been switched while the fragment was paused.
     */
    private boolean mNoDataAvailable = false;
    /**
     * Kept so that onDestroyView can cancel the load task.
     */
    private AsyncTask<Void, Void, Void> tripDetailsAsyncTask;

    private int mSpRed;
    @Bind(R.id.no_gps_data_container_with_gps_off) protected View mNoGPSDataWithGPSOffContainer;
    @Bind(R.id.map_container) protected View mMapContainer;
    @Bind(R.id.trip_details_graph_progress_spinner) public ProgressBar mTripDetailsGraphProgressSpinner;
    @Bind(R.id.trip_graph_container) public View mTripGraphContainer;
    @Bind(R.id.progress_text) public TextView progressTextView;

    @Bind(R.id.slide_up_permissions_layout) protected View mPermissionsPanel;
    @Bind(R.id.permission_image) protected ImageView mPermissionImage;
    @Bind(R.id.permission_message) protected TextView mPermissionMessage;
    @Bind(R.id.enable_permission_button)
    protected Button mEnablePermissionButton;


    /**
     * After the user returns from the GPS prompt, onResume updates the panel if no data was found.
     */
    @OnClick(R.id.enable_gps_button)
    public void onEnableGPSClick()
    {
        SpSettingsHelper.promptUserToEnableGPS(mActivity);
    }

    /**
     * Finishes the whole host activity rather than only removing this fragment.
     */
    @OnClick(R.id.back)
    public void onCancel()
    {
        getActivity().finish();
    }

    /**
     * The request code comes from TripDetailsActivity, and the result is delivered to that
     * activity's permission callback, not to this fragment.
     */
    @OnClick(R.id.enable_permission_button)
    public void onEnableStoragePermissionsClick()
    {
        ActivityCompat.requestPermissions(getActivity(), new String[] {WRITE_EXTERNAL_STORAGE}, TripDetailsActivity.STORAGE_PERMISSION_REQUEST_CODE);
    }

    /**
     * The share button goes through the permission check instead of calling shareTrip directly.
     */
    @OnClick(R.id.share_button)
    public void onSharePermissionsClick()
    {
        checkForStoragePermissions();
    }

    /**
     * The UUID is stored as a string because that is how onCreate reads it. A null id throws at
     * toString.
     */
    public static TripDetailsFragment newInstance(UUID localTripId)
    {
        TripDetailsFragment fragment = new TripDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KEY_LOCAL_TRIP_ID, localTripId.toString());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Any user property change refreshes the card's units, not only a change of units.
     */
    @Subscribe
    public void onUserUpdate(SpUserManager.UserPropertyChangedEvent event)
    {
        updateMapUnits();
    }

    /**
     * When the download stops the text is also cleared, so it does not show stale text if it is
     * made visible again.
     */
    @Subscribe
    public void onDownloadingTripPointsEvent(FullS3TripDownloader.DownloadingTripPointsEvent downloadingTripPointsEvent)
    {
        if (!downloadingTripPointsEvent.isDownloading())
        {
            progressTextView.setVisibility(View.GONE);
            progressTextView.setText("");
        }
        else
        {
            progressTextView.setVisibility(View.VISIBLE);
            progressTextView.setText(getActivity().getString(R.string.downloading_trip));
        }
    }

    /**
     * The MapView must receive each host lifecycle call to manage its rendering and resources, so
     * every override here forwards to it.
     */
    @Override public void onStart()
    {
        super.onStart();
        mapView.onStart();
    }

    @Override public void onStop()
    {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mapView.onResume();

        if (mNoDataAvailable)
        {
            updateNoDataText();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        mapView.onPause();
    }

    /**
     * Injection requires the host to be a CoreServiceActivity. Arguments exist only when the
     * fragment was built with newInstance; without them the id lookup throws.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ((CoreServiceActivity) getActivity()).getSpDaggerComponent()
                                             .inject(this);

        mTripId = UUID.fromString(getArguments().getString(ARG_KEY_LOCAL_TRIP_ID));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState)
    {

        SegmentUtils.tagScreen("RIDE_CATEGORY", "Trip Detail", getContext());

        View view = inflater.inflate(R.layout.fragment_trip_detail, container, false);
        // Binding must come before TripCardValues is built, because it takes mCardContainer, which
        // stays null until bound.
        ButterKnife.bind(this, view);

        // mActivity is kept because the map callback and updateNoDataText use it rather than
        // calling getActivity.
        mActivity = getActivity();

        mTripCardValues = new TripCardValues(mCardContainer, mActivity);
        mTripCardValues.setUnits(mSpUserManager.getCurrentUser()
                                               .getUnits());

        mapView = (MapView) view.findViewById(R.id.home_map_container);
        // The MapView must get onCreate, with the saved state, before getMapAsync is called.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new OnMapReadyCallback()
        {
            @Override
            public void onMapReady(MapboxMap map)
            {
                // The trip load waits for this callback because the drawing tasks need a non-null
                // mapboxMap. Gestures are turned off so the map acts as a fixed picture of the
                // trip.
                mapboxMap = map;
                mapboxMap.clear();

                mapboxMap.getUiSettings()
                         .setAllGesturesEnabled(false);
                mapboxMap.getUiSettings()
                         .setAttributionGravity(Gravity.BOTTOM | Gravity.END);
                mSpRed = mActivity.getResources()
                                  .getColor(R.color.sp_red);
                mapboxMap.getUiSettings()
                         .setAttributionTintColor(mSpRed);

                mapboxMap.setStyleUrl(mActivity.getString(R.string.style_mapbox_streets));


                populateMap();
            }
        });

        // The slide-up panel always carries storage permission content; only
        // checkForStoragePermissions shows it.
        mPermissionImage.setImageResource(R.drawable.storage_permission_image);
        mPermissionMessage.setText(R.string.storage_permission_message);
        mEnablePermissionButton.setText(R.string.enable_storage_permissions);


        return view;
    }

    /**
     * The map callback can arrive after the fragment is detached; isAdded stops the load in that
     * case.
     */
    public void populateMap()
    {
        if (isAdded())
        {
            drawTripOnMap();
        }
    }

    /**
     * With write permission the shared item is an image of the card region, including the map;
     * without it, a text version built from mTripCardValues is shared. The share is tracked either
     * way.
     */
    public void shareTrip()
    {
        if (ActivityCompat.checkSelfPermission(getActivity(), WRITE_EXTERNAL_STORAGE) ==
            PackageManager.PERMISSION_GRANTED)
        {
            ShareTrips.shareTripCard(mCardContainer.findViewById(R.id.trip_card_share_region), getActivity(), mapboxMap);
        }
        else
        {
            ShareTrips.shareTripText(getActivity(), mTripCardValues);
        }
        SegmentUtils.userSharedTrip(getActivity());
    }

    /**
     * Outcomes: if the flag is set, share at once. If it is unset and permission is missing, slide
     * the panel up and do not share. If it is unset and permission is granted, hide the panel and
     * share. The flag is only read here.
     */
    private void checkForStoragePermissions()
    {
        boolean askedAlready = mSharedPrefUtils.getBool("HAS_ASKED_STORAGE", false);

        // Once the user has been asked, share without showing the permissions panel again
        if (askedAlready)
        {
            shareTrip();
        }
        else
        {
            if (ActivityCompat.checkSelfPermission(getActivity(), WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED)
            {
                animatePermissionsScreenUp();
            }
            else
            {
                animatePermissionsScreenDown();
                shareTrip();
            }
        }
    }

    /**
     * Hides the bottom navigation, then grows the panel's height over 500 ms, speeding up toward
     * the end.
     */
    private void animatePermissionsScreenUp()
    {
        int animationDuration = 500;
        ((TripDetailsActivity) getActivity()).animateBottomNavOut();
        mPermissionsPanel.setVisibility(View.VISIBLE);

        // getSize gives the display size in pixels, and its y value is the target height of the
        // panel.
        Display display = getActivity().getWindowManager()
                                       .getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        // Grow the panel from its measured height up to the full screen height
        ValueAnimator slideAnimator = ValueAnimator.ofInt(mPermissionsPanel.getMeasuredHeight(), height);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                // Each frame writes the animated value into the layout height. For example, going
                // from 0 to 1920 on a 1920-pixel display, the last frame sets a height of 1920.
                Integer value = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = mPermissionsPanel.getLayoutParams();
                layoutParams.height = value;
                mPermissionsPanel.setLayoutParams(layoutParams);
            }
        });
        slideAnimator.setInterpolator(new AccelerateInterpolator());
        slideAnimator.setDuration(animationDuration);
        slideAnimator.start();

    }

    /**
     * The panel stays in the layout during the 500 ms fade and becomes GONE only when the fade
     * ends.
     */
    public void animatePermissionsScreenDown()
    {
        ((TripDetailsActivity) getActivity()).animateBottomNavIn();
        mPermissionsPanel.animate()
                         .alpha(0f)
                         .setDuration(500)
                         .setListener(new AnimatorListenerAdapter()
                         {
                             @Override
                             public void onAnimationEnd(Animator animation)
                             {
                                 mPermissionsPanel.setVisibility(View.GONE);
                             }
                         });
    }

    /**
     * The bus delivers events on the thread that posted them, so the unit change is moved to the
     * UI thread. isAdded is checked first because getActivity returns null after detach.
     */
    public void updateMapUnits()
    {
        if (isAdded())
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    mTripCardValues.setUnits(mSpUserManager.getCurrentUser()
                                                           .getUnits());

                }
            });
        }
    }

    /**
     * synchronized together with mIsLoadingMap makes the check and the set of the flag a single
     * step, so two callers cannot both start the task.
     */
    public synchronized void drawTripOnMap()
    {
        if (mIsLoadingMap)
        {
            SpLog.e(LOG_TAG, "Unable to populate map, task already in progress");
        }
        else
        {
            mIsLoadingMap = true;

            tripDetailsAsyncTask = new AsyncTask<Void, Void, Void>()
            {
                @Override
                protected Void doInBackground(Void... voids)
                {
                    // doInBackground only issues the lookup and returns. The rest of the chain
                    // runs in the result handlers, which is why every later UI change goes through
                    // runOnUiThread.
                    mDataStore.getTripForLocalTripId(mTripId, new IResultHandler<Trip>()
                    {
                        @Override
                        public void handleResult(Trip trip)
                        {
                            mTrip = trip;

                            checkIfTripNeedsDownloading();
                        }

                        @Override
                        public void handleException(Exception e)
                        {
                            displayNoPointsText();
                            SpLog.i(LOG_TAG, "Error: unexpected exception when getting trips", e);
                        }
                    });
                    return null;
                }
            };

            tripDetailsAsyncTask.execute();
        }
    }


    /**
     * The bus is passed to the download; onDownloadingTripPointsEvent listens on that same bus for
     * download progress events.
     */
    public void checkIfTripNeedsDownloading()
    {
        mDataStore.downloadTripIfNeeded(mTrip, mBus, new IResultHandler<Trip>()
        {
            @Override
            public void handleResult(Trip trip)
            {
                mTrip = trip;
                getSampledPointsForMap();
            }

            @Override
            public void handleException(Exception e)
            {
                displayNoPointsText();
                SpLog.i(LOG_TAG, "Error: unexpected exception when downloading trip", e);
            }
        });
    }

    /**
     * On success, two drawing tasks are started from the same sampled trip: one for the map and
     * one for the graph. A failure in either one, or in fetching the points, ends in
     * displayNoPointsText.
     */
    public void getSampledPointsForMap()
    {
        mDataStore.getSampledPointsForMap(mTrip, new IResultHandler<Trip>()
        {
            @Override
            public void handleResult(Trip trip)
            {
                new PopulateTripMapAsync(mapboxMap, trip, mTripCardValues, mCardContainer, TripDetailsFragment.this, mDataStore, new IResultHandler<Void>()
                {
                    @Override
                    public void handleResult(Void result)
                    {
                        // The task may finish after the fragment is detached, and getActivity
                        // would then be null.
                        if (isAdded())
                        {
                            getActivity().runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    mapView.setVisibility(View.VISIBLE);
                                    if (mIsCardVisible == false)
                                    {
                                        mIsCardVisible = true;
                                        mTripLoadingProgress.setVisibility(View.GONE);
                                        mCardContainer.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void handleException(Exception e)
                    {
                        displayNoPointsText();
                        SpLog.i(LOG_TAG, "unexpected error when drawing map", e);
                    }
                })
                        .execute();

                // A false result means no graph could be built, and it is handled the same way as
                // an exception.
                new PopulateTripGraphAsync(trip, mCardContainer, new IResultHandler<Boolean>()
                {
                    @Override
                    public void handleResult(Boolean result)
                    {
                        if (!result)
                        {
                            displayNoPointsText();
                        }
                        else
                        {

                            if (isAdded())
                            {
                                getActivity().runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        mTripDetailsGraphProgressSpinner.setVisibility(View.GONE);
                                        mTripGraphContainer.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        }

                    }

                    @Override
                    public void handleException(Exception e)
                    {
                        displayNoPointsText();
                        SpLog.i(LOG_TAG, "unexpected error when drawing graph", e);
                    }
                }, TripDetailsFragment.this, mTripCardValues, mapboxMap, getActivity())
                        .execute();
            }

            @Override
            public void handleException(Exception e)
            {
                displayNoPointsText();
                SpLog.i(LOG_TAG, "Error: unexpected exception when getting points", e);
            }
        });
    }

    /**
     * cancel(true) affects only the AsyncTask itself; handlers that run later still check isAdded
     * before touching views.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        if (tripDetailsAsyncTask != null)
        {
            tripDetailsAsyncTask.cancel(true);
        }

    }

    /**
     * This can run more than once, for example when both the map and the graph fail; each call
     * applies the same state again.
     */
    private void displayNoPointsText()
    {

        if (isAdded())
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    mNoDataAvailable = true;
                    mTripLoadingProgress.setVisibility(View.GONE);
                    progressTextView.setVisibility(View.GONE);
                    updateNoDataText();
                }
            });
        }

    }

    /**
     * Shrinks the map container to a fixed 150 dp, shows the card, and picks a panel by GPS state:
     * the no-points panel when GPS is on, or the GPS-off panel, which has the enable button, when
     * it is off.
     */
    protected void updateNoDataText()
    {

        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) UiUtils.dpToPx(mActivity, 150));
        mMapContainer.setLayoutParams(linearParams);

        mCardContainer.setVisibility(View.VISIBLE);
        if (SpSettingsHelper.isGPSEnabled(mActivity))
        {
            mNoPointsContainer.setVisibility(View.VISIBLE);
            mNoGPSDataWithGPSOffContainer.setVisibility(View.GONE);
        }
        else
        {
            mNoPointsContainer.setVisibility(View.GONE);
            mNoGPSDataWithGPSOffContainer.setVisibility(View.VISIBLE);
        }
    }
}
