/*
 * Stand-in for Google Play services' FusedLocationProviderApi (com.google.android.gms.location).
 * Only the members the app calls. It hands on to the platform's LocationManager (high accuracy asks
 * the GPS provider, anything else the network provider), so the locations are whatever the run
 * feeds to that provider; they arrive on the main looper.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> mListeners =
            new HashMap<>();

    FusedLocationProviderApi() {
    }

    @SuppressWarnings("MissingPermission")
    public synchronized PendingResult<Status> requestLocationUpdates(GoogleApiClient client,
            LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener platformListener =
                new android.location.LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        listener.onLocationChanged(location);
                    }
                };
        String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        locationManager(client).requestLocationUpdates(provider, request.getInterval(), 0f,
                platformListener, Looper.getMainLooper());
        mListeners.put(listener, platformListener);
        return new PendingResult<>(new Status(LocationSettingsStatusCodes.SUCCESS));
    }

    public synchronized PendingResult<Status> removeLocationUpdates(GoogleApiClient client,
            LocationListener listener) {
        android.location.LocationListener platformListener = mListeners.remove(listener);
        if (platformListener != null) {
            locationManager(client).removeUpdates(platformListener);
        }
        return new PendingResult<>(new Status(LocationSettingsStatusCodes.SUCCESS));
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
