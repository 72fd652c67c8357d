/*
 * Static helpers that read the device's location and airplane-mode settings and lead the user
 * toward turning location on. promptUserToEnableGPS goes straight to the system location settings
 * screen when airplane mode is on. Otherwise it connects a Play services client and asks whether
 * the current settings satisfy a high-accuracy location request. When the answer needs user
 * action, it shows the resolution dialog, whose outcome returns to the calling activity under
 * REQUEST_CHECK_SETTINGS.
 */
package com.weltatia.mywheel.sharedui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

public class SpSettingsHelper {

    /**
     * Request code that the resolution dialog's result carries back to the calling activity's
     * onActivityResult.
     */
    private static final int REQUEST_CHECK_SETTINGS = 175;

    public static boolean isAirplaneModeOn(Context context) {
        // A missing setting reads as 0, so it counts as off.
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public static boolean isGPSEnabled(Context context) {
        boolean isGPSEnabled;
        // From KitKat on, any location mode other than off counts as enabled, not only
        // high-accuracy GPS. Before KitKat, any non-empty list of allowed providers counts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationModeCode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                    Settings.Secure.LOCATION_MODE_OFF);
            isGPSEnabled = locationModeCode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            isGPSEnabled = !TextUtils.isEmpty(locationProviders);
        }

        return isGPSEnabled;
    }

    public static void sendUserToGPSSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(intent);
    }

    @SuppressWarnings("MissingPermission")
    public static void promptUserToEnableGPS(final Activity callingActivity) {
        // In airplane mode the settings check is skipped and the user lands on the location
        // settings screen directly.
        if (isAirplaneModeOn(callingActivity.getApplicationContext())) {
            sendUserToGPSSettings(callingActivity);
            return;
        }
        // The client is disconnected in the result callback, so it lives only for this one
        // settings check.
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(callingActivity)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();

        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Ten-second interval with a five-second fastest interval. These only shape the request
        // being checked, and no location updates are started here.
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(
                googleApiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult result) {
                final Status status = result.getStatus();
                googleApiClient.disconnect();

                switch (status.getStatusCode()) {
                    // Only RESOLUTION_REQUIRED leads to a dialog. Every other status, success
                    // included, falls to default and does nothing.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            status.startResolutionForResult(callingActivity, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException ignored) {
                            // Ignore the error.
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

}
