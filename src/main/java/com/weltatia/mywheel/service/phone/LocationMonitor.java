/*
 * Wraps the Google Play services fused location API and turns each fix into an `SpLocation` for
 * one listener. `beginLocationRequests` stores the listener and connects the `GoogleApiClient`.
 * `onConnected` then calls `startUpdatingLocation`, which posts `mLocationRequestRunnable` to the
 * main thread at most once while the listening flag is set. The runnable requests high-accuracy
 * updates every second, or reconnects if the client has dropped. `onLocationChanged` converts each
 * fix, stores it as the last known location and forwards it. `stopListening` undoes the whole
 * chain.
 */
package com.weltatia.mywheel.service.phone;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.weltatia.mywheel.service.SpLog;
import com.weltatia.mywheel.service.cloud.models.GeoPoint;

import java.util.Date;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class LocationMonitor implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Milliseconds, passed to `setInterval`, so a fix is requested about once per second.
     */
    private static final int UPDATE_TIME = 1000;
    public Context mContext;
    /**
     * Guards against posting the request runnable twice. It is set before posting and cleared by
     * `stopListening` or when the runnable finds the client disconnected.
     */
    boolean locationListening = false;
    LocationMonitorListener mLocationMonitorListener;
    Handler mHandler;
    GoogleApiClient mGoogleApiClient;
    /**
     * Null until the first fix arrives; `getCurrentLocation` returns it as is.
     */
    SpLocation mLastKnownLocation;

    @Inject
    public LocationMonitor(Context context) {

        mContext = context;
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // Bound to the main looper, so `mLocationRequestRunnable` runs on the main thread
        // whichever thread `onConnected` is called on.
        mHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void onConnected(Bundle bundle) {
        startUpdatingLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Only logs; the listening flag and the listener are left unchanged.
        SpLog.d(LocationMonitor.class.getSimpleName(), "Connection Suspended " + i);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only logs the error code; no reconnect is attempted here.
        SpLog.d(LocationMonitor.class.getSimpleName(), "Connection Failed " + connectionResult.getErrorCode());
    }

    @Override
    public void onLocationChanged(Location location) {
        // A new object for each fix, as listeners keep earlier fixes (TripRecordManager's buffer).
        mLastKnownLocation = new SpLocation();

        // `GeoPoint` takes longitude first and latitude second here, so the argument order
        // matters.
        mLastKnownLocation.setLocation(new GeoPoint(location.getLongitude(), location.getLatitude()));
        mLastKnownLocation.setAltitude(location.getAltitude());
        // Converts metres per second to km/h, so 5 m/s is stored as 18.0.
        mLastKnownLocation.setSpeed(location.getSpeed() * 3.6);
        mLastKnownLocation.setAccuracy(location.getAccuracy());
        // The fix time in epoch milliseconds, wrapped as a `Date`.
        mLastKnownLocation.setTime(new Date(location.getTime()));

        // Without a listener the fix is still stored, so `getCurrentLocation` stays up to date.
        if (mLocationMonitorListener != null) {
            mLocationMonitorListener.onLocationUpdate(mLastKnownLocation);
        }
    }

    /**
     * Clears the listening flag. The rest does nothing when mGoogleApiClient.isConnected() is false, so
     * the listener stays as it was.
     */
    public void stopListening(){
        setLocationListening(false);
        if (mGoogleApiClient.isConnected()){
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            setLocationMonitorListener(null);
            // The listener was cleared above, so a later restart must pass a listener to
            // `beginLocationRequests` again.
            mGoogleApiClient.disconnect();
        }
    }

    void setLocationListening(boolean listening) {
        locationListening = listening;
    }

    void setLocationMonitorListener(LocationMonitorListener listener) {
        mLocationMonitorListener = listener;
    }

    boolean getLocationListening() {
        return locationListening;
    }

    Runnable mLocationRequestRunnable = new Runnable() {
        @Override
        public void run() {
            // Built on every run, with high accuracy and the one-second interval.
            LocationRequest locationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(UPDATE_TIME);

            // Either fine or coarse permission is enough. With neither, nothing is requested and
            // the listening flag stays true, so `startUpdatingLocation` will not post again until
            // the flag is cleared.
            if ((ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
                    (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                // When mGoogleApiClient.isConnected() is false, the client is started again with the current
                // listener instead of requesting updates.
                if (!mGoogleApiClient.isConnected()) {
                    // Cleared first so that, once the reconnect succeeds, `onConnected` reaches
                    // `startUpdatingLocation` and its guard lets the runnable post again.
                    setLocationListening(false);
                    beginLocationRequests(mLocationMonitorListener);
                } else {
                    // Passes this object as the callback, so fixes arrive in `onLocationChanged`.
                    LocationServices.FusedLocationApi.requestLocationUpdates(
                            mGoogleApiClient, locationRequest, LocationMonitor.this);
                }
            }
        }
    };

    public void beginLocationRequests(LocationMonitorListener listener){
        setLocationMonitorListener(listener);
        // Connection is asynchronous; updates start only after `onConnected` is called back.
        mGoogleApiClient.connect();
    }

    void startUpdatingLocation() {
        // Posts only when a listener is set and no request is already pending. A second
        // `onConnected` while listening does nothing.
        if (mLocationMonitorListener != null && !getLocationListening()) {
            setLocationListening(true);
            mHandler.post(mLocationRequestRunnable);
        }
    }

    public SpLocation getCurrentLocation(){
        return mLastKnownLocation;
    }

    /**
     * Reads the platform `LocationManager` cache instead of the fused client. It returns null
     * without location permission, when no provider is enabled, or when the chosen provider has no
     * cached fix.
     */
    public Location getLastKnownLocation(){
        Location l = null;
        if ((ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
                (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            // The `true` argument limits the choice to enabled providers; empty `Criteria` sets no
            // requirement.
            String provider = locationManager.getBestProvider(new Criteria(), true);
            if (provider != null) {
                l = locationManager.getLastKnownLocation(provider);
            }
        }
        return l;
    }

}
