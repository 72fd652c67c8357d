/*
 * Stand-in for the Mapbox Android SDK's LatLng (com.mapbox.mapboxsdk.geometry): a position in
 * degrees.
 */
package com.mapbox.mapboxsdk.geometry;

/**
 * Unlike the Mapbox class, holds no altitude and has no setters.
 */
public class LatLng {

    private final double mLatitude;
    private final double mLongitude;

    public LatLng(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LatLng)) {
            return false;
        }
        LatLng other = (LatLng) o;
        return Double.compare(mLatitude, other.mLatitude) == 0
                && Double.compare(mLongitude, other.mLongitude) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Double.valueOf(mLatitude).hashCode() + Double.valueOf(mLongitude).hashCode();
    }

    @Override
    public String toString() {
        return "LatLng [latitude=" + mLatitude + ", longitude=" + mLongitude + "]";
    }
}
