/*
 * Computes a trip's duration, distance and average speed in the background, then writes them into
 * the card values and draws the trip path on the map, fitting the camera to the trip's bounds. The
 * constructor stores its inputs only when the map, the trip and its points are non-null.
 * doInBackground fills the duration, distance, speed and mCanLoadMap fields, and onPostExecute
 * passes them to loadDistanceDurationSpeed and then loadMapInfo. The optional handler receives
 * handleResult(null) on success or handleException when the map can't be shown.
 */
package com.weltatia.mywheel.sharedui.trips;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;

import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.weltatia.mywheel.R;
import com.weltatia.mywheel.service.SpLog;
import com.weltatia.mywheel.service.cloud.api_client.IResultHandler;
import com.weltatia.mywheel.service.cloud.data.DataStore;
import com.weltatia.mywheel.service.cloud.data.trips.MapInfo;
import com.weltatia.mywheel.service.cloud.models.Trip;
import com.weltatia.mywheel.service.cloud.models.TripDataPoint;

import java.util.List;

/**
 * Asynchronous task to populate the map of a {@link Trip}:
 * Calculation of duration, distance and average speed of the trip.
 * Drawing of the trip path.
 * Zoom the camera to cover the area of the trip
 */

public class PopulateTripMapAsync extends AsyncTask<Void, Void, Void> {

    private static final String LOG_TAG = PopulateTripMapAsync.class.getSimpleName();

    private MapboxMap mMap;
    private List<TripDataPoint> mPoints;
    private Trip mTrip;
    private Fragment mFragment;
    private TripCardValues mCardValues;

    private View mCardContainer;
    private Double mDurationInSeconds;
    private Double mDistanceInKm;
    private Double mAvgSpeedKmh;

    private DataStore mDataStore;
    private Context mContext;

    /**
     * Becomes true only after the point count check passes, and is reset to false when there is no
     * context; loadMapInfo hides the map while it is false.
     */
    private boolean mCanLoadMap = false;
    private IResultHandler<Void> mResultHandler;

    /**
     * An early return leaves mFragment null, so onPostExecute then does nothing.
     */
    public PopulateTripMapAsync(MapboxMap map, Trip trip, TripCardValues cardValues, View cardContainer, Fragment fragment,
            DataStore dataStore, IResultHandler<Void> handler) {
        super();

        if (map == null) {
            SpLog.i(LOG_TAG, "Map cannot be null");
            return;
        }
        if (trip == null) {
            SpLog.i(LOG_TAG, "Trip cannot be null");
            return;
        }

        if (trip.getPoints() == null) {
            SpLog.i(LOG_TAG, "Points cannot be null");
            return;
        }

        this.mMap = map;
        this.mTrip = trip;
        mPoints = mTrip.getPoints();
        this.mFragment = fragment;
        this.mDataStore = dataStore;
        this.mCardValues = cardValues;
        this.mContext = mFragment.getContext();
        this.mCardContainer = cardContainer;

        this.mResultHandler = handler;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (mPoints == null || 2 > mPoints.size()) {
            SpLog.i(LOG_TAG, "trip only has 1 or 0 point");
            return null;
        }
        mCanLoadMap = true;

        // Newly generated MapInfo is also saved through the data store, so later loads can reuse
        // it.
        if (mTrip.mapInfo == null) {
            mTrip.mapInfo = MapInfo.generateMapInfo(mPoints);
            mDataStore.updateTrip(mTrip, null);
        }


        // Example: 1,800,000 ms gives 1800 s, which is 0.5 hours, and 10 km over that time gives
        // 20 km/h.
        mDurationInSeconds = mTrip.getDurationInMs() / 1000.0;
        mDistanceInKm = mTrip.distance;
        // Without a context the map isn't loaded and the average speed is left unset.
        if(mContext == null) {
            mCanLoadMap = false;
        } else if (mDistanceInKm != null) {
            //unit conversion
            double hours = (mDurationInSeconds / 60.0) / 60.0;
            mAvgSpeedKmh = mDistanceInKm / hours;
        } else {
            mAvgSpeedKmh = 0d;
        }

        return null;
    }
    @Override
    protected void onPostExecute(Void aVoid) {
        if (mFragment != null && mFragment.isAdded()) {
            // Card values are written before the map, so they show even when loadMapInfo gives up
            // on the map.
            mFragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadDistanceDurationSpeed();
                    loadMapInfo();
                }
            });
        }
    }

    private void loadDistanceDurationSpeed() {

        mCardValues.setDuration(mDurationInSeconds);
        // Calories come from MapInfo when it exists; otherwise null is passed.
        mCardValues.setCalories(mTrip.mapInfo != null ? mTrip.mapInfo.caloriesBurned : null);

        // Average speed and distance are written only when a distance exists, while duration and
        // calories are always written.
        if (mDistanceInKm != null) {
            mCardValues.setAverageSpeed(mAvgSpeedKmh);
            mCardValues.setDistance(mDistanceInKm);
        }

    }

    private void loadMapInfo() {

        View mapContainer = mCardContainer.findViewById(R.id.home_map_container);
        // The card is made visible before the checks, so a failure hides only the inner map
        // container.
        mCardContainer.setVisibility(View.VISIBLE);
        MapInfo mapInfo = mTrip.mapInfo;
        // mCanLoadMap is tested first, so mapInfo isn't read when doInBackground stopped before
        // generating it.
        if (!mCanLoadMap || !mapInfo.hasLocations) {
            mapContainer.setVisibility(View.GONE);
            if(mResultHandler != null) {
                mResultHandler.handleException(new Exception("Unable to load map"));
            }
            return;
        }

        LatLng southWest = new LatLng(mapInfo.southWest.getLatitude(),
                mapInfo.southWest.getLongitude());
        LatLng northEast = new LatLng(mapInfo.northEast.getLatitude(),
                mapInfo.northEast.getLongitude());

        // Identical corners mean all locations coincide, which is reported as
        // OnlyOneTripPointException; with no handler, the code goes on to build the bounds.
        if (southWest.equals(northEast) && mResultHandler != null) {
            mResultHandler.handleException(new OnlyOneTripPointException());
            return;
        }

        //bounds to control the camera
        LatLngBounds bounds = new LatLngBounds.Builder()
                .include(southWest)
                .include(northEast)
                .build();

        final int padding = 30;
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        // Clearing first keeps a reload from stacking a second path on the map.
        mMap.clear();
        mMap.addPolyline(MapInfo.getPolyLineOptions(mPoints, mContext));
        mMap.moveCamera(cameraUpdate);

        if(mResultHandler != null) {
            mResultHandler.handleResult(null);
        }
    }

    /**
     * Signals that the trip's southwest and northeast corners are the same point.
     */
    public class OnlyOneTripPointException extends Exception {

    }
}
