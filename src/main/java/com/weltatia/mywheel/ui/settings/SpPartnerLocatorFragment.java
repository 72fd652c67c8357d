/*
 * Runs a partner-hub finder screen. It loads hubs from the DataStore, filters them by the two
 * switch states, sorts them by distance from a search location, and shows them both as Mapbox
 * markers and as cards in a view pager whose selection follows the map. Searches by typed text or
 * by device location go through the Mapbox geocoder, and searchByLocation then re-sorts, redraws,
 * rezooms and resets the pager. The first search waits on three separate events: location
 * requested in onCreate, hubs fetched, and map ready. searchByCurrentLocation is called after each
 * of them, so whichever comes last starts the search. mCurrentlySelectedHub, mSearchType,
 * mCanSelectHubs and mCameraIsAnimating are shared between map listeners and pager callbacks to
 * keep the marker highlight and the current card in step.
 */
package com.weltatia.mywheel.ui.settings;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Callback;
import retrofit2.Response;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.MarkerViewOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.services.api.geocoding.v5.models.CarmenFeature;
import com.mapbox.services.api.geocoding.v5.models.GeocodingResponse;
import com.mapbox.services.commons.models.Position;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.CoreServiceActivity;
import com.weltatia.mywheel.service.SpLog;
import com.weltatia.mywheel.service.cloud.api_client.IResultHandler;
import com.weltatia.mywheel.service.cloud.data.DataStore;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.service.cloud.data.SpUserManager;
import com.weltatia.mywheel.service.cloud.data.trips.ServiceAlertManager;
import com.weltatia.mywheel.service.cloud.models.GeoPoint;
import com.weltatia.mywheel.service.cloud.models.PartnerHub;
import com.weltatia.mywheel.service.cloud.thirdparty.SegmentUtils;
import com.weltatia.mywheel.service.phone.LocationMonitor;
import com.weltatia.mywheel.sharedui.common.BadgeManager;
import com.weltatia.mywheel.sharedui.common.RootFragment;
import com.weltatia.mywheel.sharedui.common.SpSearchBar;
import com.weltatia.mywheel.sharedui.common.SpViewPager;
import com.weltatia.mywheel.sharedui.common.UiUtils;
import com.weltatia.mywheel.ui.partners.EmptyPartnerCardFragment;
import com.weltatia.mywheel.ui.partners.PartnerCardClickListener;
import com.weltatia.mywheel.ui.partners.PartnerPagerAdapter;
import com.weltatia.mywheel.ui.partners.SpPartnerDetailsFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

/**
 * The Partner locator screen shows the map and carousel of the partner hub and also controls which
 * filter the user has chosen.
 */
public class SpPartnerLocatorFragment extends RootFragment {

    /**
     * Fallback position, used as the initial search location and as the current location when none
     * is known by the time the first search runs.
     */
    public static final LatLng SP_HQ_COORDS = new LatLng(42.3581761, -71.1085342);
    /**
     * RADIUS_SCALE and MILES_PER_DEGREE turn a hub distance into a half-width in degrees for the
     * camera box in centerOnLocation. MAX_RADIUS caps the distance used, in the same units as
     * PartnerHub.distance.
     */
    private static final double RADIUS_SCALE = 1.5;
    private static final double MILES_PER_DEGREE = 68.99;
    private static final double MAX_RADIUS = 50;
    /**
     * Camera animation length in milliseconds, passed to animateCamera.
     */
    private static final int CAMERA_UPDATE_DURATION = 1500;
    private MapView mMapView = null;
    public MapboxMap mMapboxMap = null;
    public LatLng mCurrentLocation;
    /**
     * Replaced by each searchByLocation call; hub distances and camera bounds are measured from
     * it.
     */
    public LatLng mSearchLocation = SP_HQ_COORDS;
    /**
     * Full list from the DataStore, drawn once as unselected markers. mFilteredPartnerHubList is a
     * new list that filterPartnerHubs builds from it; that list is sorted, paged, and indexed by
     * markers and cards.
     */
    public List<PartnerHub> mPartnerHubList;
    public List<PartnerHub> mFilteredPartnerHubList;

    public View mRootView;

    /**
     * Hub whose marker shows the selected icon. It is null while the placeholder card is showing,
     * and after a marker tap until the pager settles.
     */
    public PartnerHub mCurrentlySelectedHub;
    public Context mContext;
    public FragmentActivity mActivity;
    public PartnerPagerAdapter mPagerAdapter;
    public SpViewPager mPager;
    @Inject
    public FragmentManager mFragmentManager;

    /**
     * Guards card clicks so a second tap is ignored while one is handled. It is reset after 500
     * ms, or at once when only the camera moves.
     */
    private boolean mPartnerHubHasBeenClicked = false;
    /**
     * False between a marker tap and the pager going idle, so page selections caused by
     * animateMarker do not select hubs midway.
     */
    private boolean mCanSelectHubs = true;
    /**
     * Set when any camera move starts and cleared on idle. While it is set, selectPartnerHub
     * refocuses the camera on the new hub.
     */
    private boolean mCameraIsAnimating = false;
    public SpPartnerLocatorUIHelper mSpPartnerLocatorUIHelper;
    /**
     * Tells the next camera idle what caused it: USER_SEARCH logs an analytics event, and NONE
     * means the camera moved without a search.
     */
    public SearchType mSearchType = SearchType.LOCATION_SEARCH;
    @Inject
    public BadgeManager mBadgeManager;
    @Inject
    public SharedPrefUtils mSharedPrefUtils;
    @Inject
    public LocationMonitor mLocationManager;
    @Inject
    public DataStore mDataStore;
    @Bind(R.id.center_on_me_button) ImageButton mCenterOnMeButton;
    @Bind(R.id.ride_a_wheel_filter) SwitchCompat mTestRideFilter;
    @Bind(R.id.filter_options_container) RelativeLayout mFilterOptionsPanel;
    @Bind(R.id.service_filter) SwitchCompat mServiceFilter;
    @Bind(R.id.partner_hub_pager_progress_spinner) ProgressBar mPartnerHubPagerSpinner;
    @Bind(R.id.search_bar) SpSearchBar mSearchBar;
    @Bind(R.id.previous_search_list) RelativeLayout mPreviousSearchList;
    @Bind(R.id.cancel_button) TextView mFilterCancelButton;
    @Bind(R.id.filter_button) TextView mFilterButton;
    @Bind(R.id.partner_hub_details) View mPartnerDetailsPanel;
    @Bind(R.id.partner_locator_title) TextView mPartnerLocatorTitle;
    @Bind(R.id.partner_locator_info) ImageView mPartnerLocatorInfoButton;
    @Bind(R.id.education_tooltip) View mEducationTooltip;
    @Bind(R.id.partner_hub_pager_container) View mPartnerHubPagerContainer;
    @Bind(R.id.hub_pager_section) View mPartnerPagerContainer;
    @Bind(R.id.partner_locator_header) View mPartnerHeader;
    @Bind(R.id.partner_locator_container) View mPartnerLocatorMapContainer;
    @Bind(R.id.partner_detail_title) View mPartnerDetailsTitle;
    @Bind(R.id.exit_button) View mPartnerDetailsExitButton;
    @Inject
    public ServiceAlertManager mServiceAlertManager;
    @Inject
    public SpUserManager mSpUserManager;
    private double mIncrement;
    private String mCurrentLocationText;
    /**
     * mLocationRequested and mHubsAreFetched are two of the three conditions
     * searchByCurrentLocation checks; the third is a non-null mMapboxMap.
     */
    public boolean mLocationRequested = false;
    public boolean mHubsAreFetched = false;
    public List<String> mPreviousSearchesList;

    @OnClick(R.id.center_on_me_button)
    public void onCenterOnMeClick() {
        // USER_SEARCH makes the next camera idle log a search event. mCurrentLocationText is the
        // last reverse-geocoded address and stays null until a geocoding reply sets it.
        mSearchType = SearchType.USER_SEARCH;
        mSearchBar.setText(mCurrentLocationText);
        mSpPartnerLocatorUIHelper.clearSearchFocusAndHideKeyboard();
        searchByCurrentLocation();
    }

    @OnClick(R.id.partner_locator_info)
    public void onPartnerLocatorInfoButtonClick() {
        // Toggles the tooltip: any state other than VISIBLE, whether INVISIBLE or GONE, animates
        // it in.
        if(mEducationTooltip.getVisibility() != View.VISIBLE) {
            mSpPartnerLocatorUIHelper.animateInEducationTooltip();
        } else {
            mSpPartnerLocatorUIHelper.animateOutEducationTooltip();
        }
    }

    @OnClick(R.id.education_tooltip_continue)
    public void onEducationToolTipContinueButtonClick() {
        mSpPartnerLocatorUIHelper.animateOutEducationTooltip();
    }

    @OnClick(R.id.filter_button)
    public void onFilterButtonClick() {
        mSpPartnerLocatorUIHelper.handleFilterButtonClick();
    }

    @OnClick(R.id.apply_filter)
    public void onApplyFilterButtonClick() {
        // Order matters. Filtering rebuilds the list from the switches, sorting orders it by
        // distance from the current search location, and the markers are then redrawn from the
        // sorted list. The same list then goes to the pager, which shows the nearest hub.
        mSpPartnerLocatorUIHelper.handleApplyFilterAnimations();
        filterPartnerHubs();
        updateHubDistancesAndSort();
        updateMap();
        mPagerAdapter.updatePager(mFilteredPartnerHubList);
        mPager.setCurrentItem(0);

    }

    @OnClick(R.id.cancel_button)
    public void onFilterCancelButtonClick() {
        mSpPartnerLocatorUIHelper.handleFilterCancelButtonClick();
    }

    /**
     * Returns the UI helper's answer so the caller can tell whether the back press was consumed.
     * Map taps, map scrolls and the exit button also call it and ignore the result.
     */
    public boolean evaluateBackPressed() {
        return mSpPartnerLocatorUIHelper.evaluateBackPressed();
    }

    @OnClick(R.id.exit_button)
    public void onExitButtonClick() {
        mSpPartnerLocatorUIHelper.evaluateBackPressed();
    }

    public void retrieveHubsFromDb() {
        mDataStore.getPartnerHubs(new IResultHandler<List<PartnerHub>>() {
            @Override
            public void handleResult(final List<PartnerHub> partnerHubs) {
                // Having no hubs at all ends the screen: a long toast is shown and the hosting
                // activity is finished.
                if (partnerHubs == null || partnerHubs.size() < 1) {
                    Toast.makeText(mContext, mContext.getString(R.string.no_partners_found_error), Toast.LENGTH_LONG)
                            .show();
                    mActivity.finish();
                } else {
                    runInitializeMapWithPartnerHubsOnUiThread(partnerHubs);
                }
            }

            @Override
            public void handleException(Exception e) {
                // A failed fetch still initialises the screen with an empty list, so
                // mHubsAreFetched becomes true and the pager is given data. No markers are drawn.
                runInitializeMapWithPartnerHubsOnUiThread(new ArrayList<PartnerHub>());
                SpLog.i(SpPartnerLocatorFragment.class.getSimpleName(), "Failed to draw partner hubs on map");
            }
        });
    }

    public void runInitializeMapWithPartnerHubsOnUiThread(final List<PartnerHub> partnerHubs) {
        // Posts to the UI thread because initialisation changes views, which Android allows only
        // on that thread. runOnUiThread runs the task at once if already on it.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initializeMapWithPartnerHubs(partnerHubs);
            }
        });
    }

    public void initializeMapWithPartnerHubs(final List<PartnerHub> partnerHubs) {
        // Marked as fetched first so the searchByCurrentLocation call at the end can pass its
        // gate. drawAllHubsOnMap gives every hub an unselected marker. updateHubsOnMap then only
        // restyles the filtered hubs, marking the nearest as selected, without adding markers
        // again.
        mHubsAreFetched = true;
        setPartnerHubList(partnerHubs);
        filterPartnerHubs();
        updateHubDistancesAndSort();
        mPagerAdapter.updatePager(mFilteredPartnerHubList);
        mPager.setCurrentItem(0);
        drawAllHubsOnMap();
        updateHubsOnMap();
        searchByCurrentLocation();
    }

    public void filterPartnerHubs() {
        // A null or empty full list leaves mFilteredPartnerHubList as it was, which is null before
        // the first fetch. PartnerHub.Filter receives the two switch states in the order test
        // ride, then service.
        if (mPartnerHubList != null && mPartnerHubList.size() > 0) {
            mFilteredPartnerHubList = Lists.newArrayList(
                    Collections2.filter(mPartnerHubList, new PartnerHub.Filter(mTestRideFilter.isChecked(), mServiceFilter.isChecked())));
        }
    }

    public void updateHubsOnMap() {
        updateHubsAndDraw(false);
    }

    public void drawHubsOnMap() {
        updateHubsAndDraw(true);
    }

    public void updateHubsAndDraw(boolean draw) {
        if (mFilteredPartnerHubList != null && mFilteredPartnerHubList.size() > 0) {
            // Walks from the end, so index 0, the nearest hub after sorting, is handled last. Only
            // that hub gets the selected icon and becomes mCurrentlySelectedHub. With draw false,
            // only icons change and no marker is added.
            for (int i = (mFilteredPartnerHubList.size() - 1); i >= 0; i--) {
                PartnerHub hub = mFilteredPartnerHubList.get(i);
                if (i == 0) {
                    hub.setMarkerIcon(mContext, true);
                    mCurrentlySelectedHub = hub;
                } else {
                    hub.setMarkerIcon(mContext, false);
                }
                if (draw) {
                    addMarkerToMap(hub.mMarker);
                }
            }
        }
    }

    public void drawAllHubsOnMap() {
        if (mPartnerHubList != null && mPartnerHubList.size() > 0) {
            for (int i = (mPartnerHubList.size() - 1); i >= 0; i--) {
                PartnerHub hub = mPartnerHubList.get(i);
                hub.setMarkerIcon(mContext, false);
                addMarkerToMap(hub.mMarker);
            }
        }
    }

    public void requestCurrentLocation() {
        // A null last known location leaves mCurrentLocation unchanged. searchByCurrentLocation
        // substitutes SP_HQ_COORDS if it is still null at that point.
        Location lastKnownLocation = mLocationManager.getLastKnownLocation();

        if (lastKnownLocation != null) {
            mCurrentLocation = new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
        }
        mLocationRequested = true;
        searchByCurrentLocation();
    }

    /**
     * Position.fromCoordinates takes longitude first, the reverse of LatLng, and the address type
     * limits results to addresses. A null body, an empty feature list or a failure leave the
     * search bar text unchanged.
     */
    public void updateSearchBarText(LatLng location) {
        // Reverse geocode the location into an address for the search bar
        new com.mapbox.services.api.geocoding.v5.MapboxGeocoding.Builder<>().setAccessToken(Mapbox.getAccessToken())
                .setCoordinates(Position.fromCoordinates(location.getLongitude(), location.getLatitude()))
                .setGeocodingType("address")
                .build()
                .enqueueCall(new Callback<GeocodingResponse>() {
            @Override
            public void onResponse(retrofit2.Call<GeocodingResponse> call, Response<GeocodingResponse> response) {
                if (response.body() == null) {
                    return;
                }
                List<CarmenFeature> results = response.body().getFeatures();
                if (results.size() > 0) {
                    // Only the first feature is used, shortened by
                    // getFormattedAddressFromPlaceName.
                    mCurrentLocationText = getFormattedAddressFromPlaceName(results.get(0).getPlaceName());
                    mSearchBar.setText(mCurrentLocationText);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<GeocodingResponse> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    public String getFormattedAddressFromPlaceName(String placeName) {
        // Keeps the last three comma-separated parts when there are more than three. For example,
        // "1 A St, Town, Region, Land" splits into four parts and returns " Town, Region, Land",
        // keeping the leading space each part has after the split. Three or fewer parts return the
        // input unchanged, and a null placeName throws.
        String[] placeNameParts = placeName.split(",");
        if (placeNameParts.length > 3) {
            return placeNameParts[placeNameParts.length - 3] + "," + placeNameParts[placeNameParts.length - 2] + ","
                    + placeNameParts[placeNameParts.length - 1];
        } else {
            return placeName;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // MapView needs each host lifecycle event forwarded to it. onCreate is forwarded
        // separately, in onCreateView, together with the saved state.
        mMapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mMapView.onStop();
        UiUtils.hideKeyboard(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        UiUtils.hideKeyboard(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        UiUtils.hideKeyboard(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mActivity is set here because the intent checks below and in updateFilters read it.
        // Injection must happen in onCreate, before onCreateView uses mBadgeManager,
        // mSharedPrefUtils, mFragmentManager and the other injected fields.
        mActivity = getActivity();
        ((CoreServiceActivity) getActivity()).getSpDaggerComponent().inject(this);
        // The service alert notification's id as intent extra cancels the service alert timer.
        // updateFilters checks the same value.
        if (ServiceAlertManager.NOTIFICATION_ID == mActivity.getIntent().getIntExtra("APP_LAUNCHED_FROM_NOTIFICATION_KEY", 0)) {
            mServiceAlertManager.cancelServiceAlertTimer();
        }
        // Sets mLocationRequested. Nothing more happens here, because mMapboxMap is still null and
        // the hubs are not fetched yet.
        requestCurrentLocation();


    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        SegmentUtils.tagScreen("PROFILE_CATEGORY", "Hub Locator", getContext());
        mContext = getActivity();
        mBadgeManager.setPartnerLocatorStatus(false);

        mRootView = inflater.inflate(R.layout.fragment_partner_locator, container, false);
        // Fills the @Bind fields from the inflated layout. They must be set before the UI helper
        // is built below, which receives them as arguments.
        ButterKnife.bind(this, mRootView);

        mMapView = (MapView) mRootView.findViewById(R.id.home_map_container);
        // getMapAsync in setUpMapView later calls setUpMapboxMap once the map is ready, in either
        // order relative to the hub fetch.
        mMapView.onCreate(savedInstanceState);
        setUpMapView();
        mPreviousSearchesList = mSharedPrefUtils.getPreviousSearches();
        // Saved searches may be absent, so an empty list is used instead, and
        // addQueryToPreviousSearchList can always add to it.
        mPreviousSearchesList = mPreviousSearchesList != null ? mPreviousSearchesList : new ArrayList<String>();

        // Each previous-search row is cast to PreviousSearchContainerView. Tapping it reruns that
        // row's text as a new search.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreviousSearchContainerView containerView = (PreviousSearchContainerView) v;
                searchByQuery(containerView.getText());
            }
        };

        mSearchBar.setSpSearchBarKeyboardListener(new SpSearchBarKeyboardListener() {
            @Override
            public void onSearch(String queryString) {
                // Empty or null queries are ignored, leaving focus and keyboard as they are.
                if (queryString == null || queryString.isEmpty()) {
                    return;
                } else {
                    searchByQuery(queryString);
                    mSpPartnerLocatorUIHelper.clearSearchFocusAndHideKeyboard();
                }

            }
        });

        // Built after ButterKnife.bind so every view argument is set. retrieveHubsFromDb,
        // setupPager and updateFilters follow because their code uses the helper.
        mSpPartnerLocatorUIHelper = new SpPartnerLocatorUIHelper(mContext, mActivity, inflater, mPreviousSearchesList, mPartnerLocatorInfoButton, mEducationTooltip, mSearchBar, mCenterOnMeButton, mFilterButton, mFilterOptionsPanel, mPartnerLocatorTitle, mFilterCancelButton, mTestRideFilter, mServiceFilter, mPreviousSearchList, clickListener,mPartnerHubPagerContainer,mPartnerHubPagerSpinner,mPartnerPagerContainer,mPartnerHeader,mPartnerLocatorMapContainer, mPartnerDetailsTitle, mPartnerDetailsExitButton, mPartnerDetailsPanel);
        mSpPartnerLocatorUIHelper.setupSearchBarListeners();
        retrieveHubsFromDb();
        setupPager();
        updateFilters();
        return mRootView;
    }
    protected void updateFilters(){
        // With that extra, only the service filter is on. Otherwise both filters are on.
        if (ServiceAlertManager.NOTIFICATION_ID == mActivity.getIntent().getIntExtra("APP_LAUNCHED_FROM_NOTIFICATION_KEY", 0)) {
            mSpPartnerLocatorUIHelper.setTestRideFilter(false);
            mSpPartnerLocatorUIHelper.setServiceFilter(true);
        } else {
            mSpPartnerLocatorUIHelper.setTestRideFilter(true);
            mSpPartnerLocatorUIHelper.setServiceFilter(true);
        }


    }

    private void setUpMapView() {
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(MapboxMap mapboxMap) {
                setUpMapboxMap(mapboxMap);
            }
        });
    }

    public void setUpMapboxMap(MapboxMap mapboxMap) {
        // The map is stored here and in the helper before listeners are attached. clearMap removes
        // anything already on the map, and the final call starts the first search if hubs and
        // location are already in.
        setMapboxMap(mapboxMap);
        mSpPartnerLocatorUIHelper.setMapboxMap(mapboxMap);
        mSpPartnerLocatorUIHelper.enableUserInteractions();
        clearMap();
        setUpMapScrollListener();
        setupMapOnClickListener();
        setUpMapOnMarkerClickListener();
        setUpMapOnCameraIdleListener();
        setUpMapOnCameraMoveStartedListener();
        searchByCurrentLocation();
    }

    public void setupMapOnClickListener() {
        mMapboxMap.setOnMapClickListener(new MapboxMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                evaluateBackPressed();
            }
        });
    }

    public void setUpMapOnCameraMoveStartedListener() {
        mMapboxMap.setOnCameraMoveStartedListener(new MapboxMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                mCameraIsAnimating = true;
            }
        });
    }

    public void setUpMapOnCameraIdleListener() {
        mMapboxMap.setOnCameraIdleListener(new MapboxMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                if (mMapboxMap.getCameraPosition().target != null) {
                    mCameraIsAnimating = false;
                    // Counts filtered hubs inside the visible bounds. After a plain pan (NONE),
                    // only the previous-search list is hidden. After a search, the spinner is
                    // hidden and mSearchType is reset to NONE, so only the first idle after a
                    // search rebuilds the pager.
                    int visible = numberOfVisibleHubs(mMapboxMap.getProjection().getVisibleRegion().latLngBounds);
                    boolean areHubsVisible = visible > 0;
                    switch (mSearchType) {
                        case NONE:
                            mSpPartnerLocatorUIHelper.animateOutPreviousSearchOptions();
                            return;
                        case USER_SEARCH:
                            SegmentUtils.userSearchOnPartnerLocatorEvent(visible, mContext);
                            break;
                        default:
                            break;
                    }
                    mSpPartnerLocatorUIHelper.hideSpinnerOverPartnerCards();
                    mSearchType = SearchType.NONE;
                    if (mFilteredPartnerHubList == null) {
                        return;
                    }
                    List<PartnerHub> hubsToDisplay = new ArrayList<PartnerHub>(mFilteredPartnerHubList);
                    if (!areHubsVisible) {
                        // When no filtered hub is in view, a null is put in front so page 0 holds
                        // no hub. hubIndexForPage then shifts pages down by one, so page 1 shows
                        // hub 0. The copy keeps mFilteredPartnerHubList itself free of the null.
                        hubsToDisplay.add(0, null);
                    }
                    mPagerAdapter.updatePager(hubsToDisplay);
                }
            }
        });
    }

    public void setUpMapOnMarkerClickListener() {
        mMapboxMap.getMarkerViewManager().setOnMarkerViewClickListener(new MapboxMap.OnMarkerViewClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker, View view, MapboxMap.MarkerViewAdapter adapter) {
                // Marker taps are always consumed by returning true. Taps on markers outside the
                // filtered list, or on the selected hub's marker, change nothing.
                int hubIndex = findHubIndexForMarker(marker);
                if (hubIndex < 0) {
                    return true;
                }
                if (mCurrentlySelectedHub != null) {
                    if (mCurrentlySelectedHub.mMarker.getMarker().equals(marker)) {
                        return true;
                    } else {
                        mCurrentlySelectedHub.setMarkerIcon(mContext, false);
                        mCurrentlySelectedHub = null;
                    }
                }
                // The tapped hub's marker shows as selected at once, but mCurrentlySelectedHub
                // stays null until the pager settles and onPageScrollStateChanged calls
                // selectPartnerHub. That way the pages passed while animateMarker moves the pager
                // are not each selected.
                mCanSelectHubs = false;
                mMapboxMap.selectMarker(marker);
                marker.setIcon(mFilteredPartnerHubList.get(hubIndex)
                        .getSelectedMarkerIcon(mContext));
                mSpPartnerLocatorUIHelper.animateMarker(view,hubIndex);
                return true;
            }
        });
    }

    public void setUpMapScrollListener() {
        mMapboxMap.setOnScrollListener(new MapboxMap.OnScrollListener() {
            @Override
            public void onScroll() {
                evaluateBackPressed();
            }
        });
    }

    public boolean isSelectedHubVisible() {
        return isHubVisible(mCurrentlySelectedHub);
    }

    private boolean isHubAtIndexVisible(final int position) {
        return isHubVisible(mFilteredPartnerHubList.get(position));
    }

    private boolean isHubVisible(PartnerHub hub) {
        // Coordinates hold longitude at index 0 and latitude at index 1, so LatLng gets them
        // swapped. A null hub throws, so isSelectedHubVisible needs a current selection.
        return mMapboxMap.getProjection()
                .getVisibleRegion()
                .latLngBounds
                .contains(new LatLng(hub.geometry.coordinates.get(1), hub.geometry.coordinates.get(0)));
    }

    public void searchByQuery(String queryString) {
        // Marks the search as user-made so the following camera idle logs it. The spinner stays up
        // until that idle, a reply without a body, or a geocoding failure hides it.
        mSearchType = SearchType.USER_SEARCH;
        mSpPartnerLocatorUIHelper.animateOutPreviousSearchOptions();
        mSearchBar.setText(queryString);
        searchBySearchTerm(queryString);
        mSpPartnerLocatorUIHelper.displaySpinnerOverPartnerCards();
    }

    public void searchBySearchTerm(String searchTerm) {
        // Forward-geocodes free text and uses only the first feature. A reply without a body, or a
        // failure, resets mSearchType and hides the spinner; an empty feature list leaves both as
        // they are.
        new com.mapbox.services.api.geocoding.v5.MapboxGeocoding.Builder<>().setAccessToken(Mapbox.getAccessToken()).setLocation(searchTerm).build()
                .enqueueCall(new Callback<GeocodingResponse>() {
            @Override
            public void onResponse(retrofit2.Call<GeocodingResponse> call, Response<GeocodingResponse> response) {
                if (response.body() == null) {
                    mSpPartnerLocatorUIHelper.hideSpinnerOverPartnerCards();
                    mSearchType = SearchType.NONE;
                    return;
                }
                List<CarmenFeature> results = response.body().getFeatures();
                if (results.size() > 0) {
                    CarmenFeature feature = results.get(0);
                    searchByLocation(new LatLng(feature.asPosition().getLatitude(), feature.asPosition().getLongitude()));
                    // The stored entry is the shortened, trimmed place name returned by the
                    // geocoder, not the typed text, so different queries that resolve to one place
                    // share an entry.
                    addQueryToPreviousSearchList(getFormattedAddressFromPlaceName(feature.getPlaceName()).trim());
                }
            }

            @Override
            public void onFailure(retrofit2.Call<GeocodingResponse> call, Throwable throwable) {
                throwable.printStackTrace();
                mSpPartnerLocatorUIHelper.hideSpinnerOverPartnerCards();
                mSearchType = SearchType.NONE;
            }
        });
    }

    public void addQueryToPreviousSearchList(String newQuery) {
        // Keeps three entries at most, newest first, when the list starts with three or fewer.
        // Adding new to [a, b, c] drops c and gives [new, a, b]; repeating b gives [b, a, c]. The
        // list is saved after every call.
        if (!mPreviousSearchesList.contains(newQuery)) {
            if (mPreviousSearchesList.size() > 2) {
                mPreviousSearchesList.remove(2);
            }
        } else {
            mPreviousSearchesList.remove(newQuery);
        }
        mPreviousSearchesList.add(0, newQuery);
        mSharedPrefUtils.savePreviousSearches(mPreviousSearchesList);
    }

    public void searchByCurrentLocation() {
        // Gate for the first automatic search: hubs fetched, map ready and location requested. It
        // is called after each of the three, so it runs when the last one arrives, and again on
        // later calls such as the centre-on-me button.
        if (mHubsAreFetched && mMapboxMap != null && mLocationRequested) {
            if (mCurrentLocation == null) {
                // Because the same object is passed to searchByLocation below, mSearchLocation and
                // mCurrentLocation become identical, and updateMap then skips the separate search
                // marker.
                mCurrentLocation = SP_HQ_COORDS;
            }
            updateSearchBarText(mCurrentLocation);
            searchByLocation(mCurrentLocation);
        }
    }

    public void searchByLocation(LatLng location) {
        // Needs at least two filtered hubs because findZoomForLocation reads index 1. With fewer,
        // the search location and the map stay unchanged.
        if (mFilteredPartnerHubList != null && mFilteredPartnerHubList.size() > 1) {
            mSearchLocation = location;
            updateHubDistancesAndSort();
            // The increment depends on the freshly sorted distances, so it must come after
            // updateHubDistancesAndSort.
            mIncrement = getUpdatedZoomIncrement();
            updateMap();
            mSpPartnerLocatorUIHelper.animateSearchBarTransparency();
            mPagerAdapter.updatePager(mFilteredPartnerHubList);
            mPager.setCurrentItem(0, true);
            centerOnLocation();
        }
    }


    public void updateMap() {
        clearMap();
        drawHubsOnMap();
        // Reference comparison: the plain search marker is added only when the search location is
        // a different object from the current location, as after a text search.
        if (mCurrentLocation != mSearchLocation) {
            updateSearchLocationOnMap();
        }
        placeCurrentUserLocationMarker();
    }

    public void clearMap() {
        if(mMapboxMap != null) {
            mMapboxMap.clear();
        }
    }

    public void centerOnLocation() {
        // Builds a square of plus or minus mIncrement degrees in latitude and longitude around the
        // search location. For example, an increment of 0.2 around (10.0, 20.0) spans (9.8, 19.8)
        // to (10.2, 20.2).
        updateCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds.Builder().include(new LatLng(
                mSearchLocation.getLatitude() - mIncrement, mSearchLocation.getLongitude() - mIncrement))
                .include(new LatLng(mSearchLocation.getLatitude() + mIncrement, mSearchLocation.getLongitude() + mIncrement))
                .build(), MapUtils.MAP_PADDING));
    }

    public void updateCamera(CameraUpdate cameraUpdate) {
        // User input is blocked during the animation and restored whether the animation finishes
        // or is cancelled.
        mSpPartnerLocatorUIHelper.disableUserInteractions();
        mMapboxMap.animateCamera(cameraUpdate, CAMERA_UPDATE_DURATION, new MapboxMap.CancelableCallback() {
            @Override
            public void onCancel() {
                mSpPartnerLocatorUIHelper.enableUserInteractions();
            }

            @Override
            public void onFinish() {
                mSpPartnerLocatorUIHelper.enableUserInteractions();
            }
        });
    }

    public double getUpdatedZoomIncrement() {
        // Example: a second-nearest hub at distance 10 gives 1.5 × 10 / 68.99 ≈ 0.217 degrees.
        return ((RADIUS_SCALE * findZoomForLocation()) / MILES_PER_DEGREE);
    }

    public void placeCurrentUserLocationMarker() {
        // Needs a non-null mCurrentLocation for the marker position.
        MarkerOptions currentUserLocation = new MarkerOptions().position(mCurrentLocation)
                .icon(IconFactory.getInstance(mContext).fromResource((R.drawable.my_location)));
        mMapboxMap.addMarker(currentUserLocation);
    }

    public void updateSearchLocationOnMap() {
        MarkerOptions searchMarker = new MarkerOptions().position(mSearchLocation);
        mMapboxMap.addMarker(searchMarker);
    }

    public void addMarkerToMap(MarkerViewOptions hubMarker) {
        if(mMapboxMap != null) {
            mMapboxMap.addMarker(hubMarker);
        }
    }

    public double findZoomForLocation() {
        // Uses the second-nearest hub's distance if it is under MAX_RADIUS, otherwise the nearest
        // hub's distance if that is under it, otherwise MAX_RADIUS. Distances 3 then 80 give 3,
        // and 70 then 90 give 50. It assumes the list is sorted and has at least two entries.
        return (mFilteredPartnerHubList.get(1).distance < MAX_RADIUS) ? (mFilteredPartnerHubList.get(1).distance)
                : (mFilteredPartnerHubList.get(0).distance < MAX_RADIUS) ? (mFilteredPartnerHubList.get(0).distance) : MAX_RADIUS;
    }

    /**
     * Calculate the distance from the user to the stored list of hubs. Updates the distance variable in the hub.
     * Then sort the list using a comparator based on the distance
     */
    public void updateHubDistancesAndSort() {
        // GeoPoint takes longitude then latitude, matching the order of the hub coordinates below.
        GeoPoint searchPoint = new GeoPoint(mSearchLocation.getLongitude(), mSearchLocation.getLatitude());
        if (mFilteredPartnerHubList != null && mFilteredPartnerHubList.size() > 0) {
            for (PartnerHub hub : mFilteredPartnerHubList) {
                // The haversine result is divided by 1000 and scaled by 0.621371. MAX_RADIUS and
                // MILES_PER_DEGREE are applied to the value stored here.
                hub.distance = 0.621371 * (MapUtils.haversineDistanceBetween(searchPoint,
                        new GeoPoint(hub.geometry.coordinates.get(0), hub.geometry.coordinates.get(1))) / 1000);
            }

            // Sorts in ascending distance, so index 0 is the nearest hub. The list is sorted in
            // place, which is why pager and marker indexes follow this order.
            Collections.sort(mFilteredPartnerHubList, new Comparator<PartnerHub>() {
                @Override
                public int compare(final PartnerHub o1, final PartnerHub o2) {
                    return Double.compare(o1.distance, o2.distance);
                }
            });
        }
    }

    public int numberOfVisibleHubs(LatLngBounds bounds) {
        int count = 0;
        if (mFilteredPartnerHubList == null) {
            return count;
        }
        for (PartnerHub hub : mFilteredPartnerHubList) {
            count = (bounds.contains(new LatLng(hub.geometry.coordinates.get(1), hub.geometry.coordinates.get(0)))) ? count + 1
                    : count;
        }
        return count;
    }


    protected void setupPager() {
        mPager = (SpViewPager) mRootView.findViewById(R.id.partner_view_pager);
        mSpPartnerLocatorUIHelper.setPager(mPager);
        // Keeps four pages on each side alive, and the negative margin lets neighbouring cards
        // show at the edges.
        mPager.setOffscreenPageLimit(4);
        mPager.setPageMargin((int) UiUtils.dpToPx(mContext, -40));
        mPager.setHorizontalFadingEdgeEnabled(true);
        mPager.setFadingEdgeLength(20);
        mPagerAdapter = new PartnerPagerAdapter(mFragmentManager, mActivity, new PartnerCardClickListener() {
            @Override
            public void onClick(View view, int pagerPosition) {
                // The pager position is first turned into a hub index, so a placeholder at page 0
                // is accounted for.
                int position = hubIndexForPage(pagerPosition);
                if (!mPartnerHubHasBeenClicked) {
                    mSpPartnerLocatorUIHelper.animateOutPreviousSearchOptions();
                    mPartnerHubHasBeenClicked = true;
                    // A visible hub opens its detail panel, and the click guard is released after
                    // 500 ms. A hub off screen only moves the camera to it.
                    if (isHubAtIndexVisible(position)) {
                        animateToHubDetailsForHub(view, position);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mPartnerHubHasBeenClicked = false;
                            }
                        }, 500);
                    } else {
                        focusOnHubAtIndex(position);
                        mPartnerHubHasBeenClicked = false;
                    }
                }
            }
        });
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (mCanSelectHubs) {
                    // Landing on the placeholder clears the selection, and any other page selects
                    // its hub. Both are skipped while a marker tap has disabled selection.
                    if (mPagerAdapter.getItem(position) instanceof EmptyPartnerCardFragment) {
                        if (mCurrentlySelectedHub != null) {
                            mCurrentlySelectedHub.setMarkerIcon(mContext, false);
                            mCurrentlySelectedHub = null;
                        }
                    } else {
                        selectPartnerHub(mFilteredPartnerHubList.get(hubIndexForPage(position)));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 0 is the idle scroll state
                if (state == 0) {
                    // When the pager settles after a marker tap, selection is enabled again and
                    // the hub at the current item index is selected.
                    if (!mCanSelectHubs) {
                        mCanSelectHubs = true;
                        selectPartnerHub(mFilteredPartnerHubList.get(mPager.getCurrentItem()));
                    }
                }
            }
        });
        mPager.setAdapter(mPagerAdapter);
        ButterKnife.bind(this, mRootView);
    }

    private void focusOnSelectedHub() {
        focusOnHub(mCurrentlySelectedHub);
    }

    private void focusOnHubAtIndex(int hubIndex) {
        focusOnHub(mFilteredPartnerHubList.get(hubIndex));
    }

    private void focusOnHub(final PartnerHub partnerHub) {
        double increment;
        // Half the visible latitude span, capped at a fixed value, is used as the box half-width
        // in both directions. The camera keeps about the current zoom but never frames a box wider
        // than the cap.
        if (mMapboxMap.getProjection()
                .getVisibleRegion().latLngBounds.getLatitudeSpan() / 2 < 1.0871140745035512) {
            increment = mMapboxMap.getProjection()
                    .getVisibleRegion().latLngBounds.getLatitudeSpan() / 2;
        } else {
            increment = 1.0871140745035512;
        }
        updateCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds.Builder().include(new LatLng(
                partnerHub.geometry.coordinates.get(1) - increment, partnerHub.geometry.coordinates.get(0) - increment))
                .include(new LatLng(partnerHub.geometry.coordinates.get(1) + increment, increment + partnerHub.geometry.coordinates.get(0)))
                .build(), MapUtils.MAP_PADDING));
    }

    public void selectPartnerHub(final PartnerHub partnerHub) {
        // Compared with equals, so re-selecting the current hub does nothing. The camera moves if
        // the hub is off screen or a camera move is in progress.
        if (!partnerHub.equals(mCurrentlySelectedHub)) {
            if (mCurrentlySelectedHub != null) {
                mCurrentlySelectedHub.setMarkerIcon(mContext, false);
            }
            partnerHub.setMarkerIcon(mContext, true);
            mMapboxMap.selectMarker(partnerHub.mMarker.getMarker());
            mCurrentlySelectedHub = partnerHub;
            if (!isSelectedHubVisible()) {
                focusOnSelectedHub();
            }
            if (mCameraIsAnimating) {
                focusOnSelectedHub();
            }
            // If page 0 is a placeholder, the pager is rebuilt from the filtered list without it
            // and jumps to page 0 without animation.
            if (mPagerAdapter.getItem(0) instanceof EmptyPartnerCardFragment) {
                mPagerAdapter.updatePager(mFilteredPartnerHubList);
                mPager.setCurrentItem(0, false);
            }
        }
    }

    public void animateToHubDetailsForHub(View view, int hubIndex) {
        // Replaces whatever fragment is in partner_hub_details with one for this hub. commit is
        // asynchronous, so the fragment is attached after this method returns.
        SpPartnerDetailsFragment fragment = SpPartnerDetailsFragment.newInstance(mFilteredPartnerHubList.get(hubIndex));
        FragmentTransaction transaction =
                mActivity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.partner_hub_details, fragment);
        transaction.commit();
        mSpPartnerLocatorUIHelper.animateHubDetails(view);
    }

    /**
     * Behind a placeholder card at page 0, page k shows hub k - 1; otherwise page k shows hub k.
     */
    private int hubIndexForPage(int page) {
        return mPagerAdapter.getItem(0) instanceof EmptyPartnerCardFragment ? page - 1 : page;
    }

    private int findHubIndexForMarker(Marker marker) {
        // Linear search by marker equality. It returns -1 when the marker belongs to no filtered
        // hub.
        for (int i = 0; i < mFilteredPartnerHubList.size(); i++) {
            if (mFilteredPartnerHubList.get(i).mMarker.getMarker().equals(marker)) {
                return i;
            }
        }
        return -1;
    }

    public void setPartnerHubList(List<PartnerHub> partnerHubList) {
        mPartnerHubList = partnerHubList;
    }

    public void setMapboxMap(MapboxMap mapboxMap) {
        this.mMapboxMap = mapboxMap;
    }

    /**
     * LOCATION_SEARCH is only the initial value. The code itself sets only USER_SEARCH and NONE.
     */
    enum SearchType {LOCATION_SEARCH, USER_SEARCH, NONE}
}
