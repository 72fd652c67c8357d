/*
 * Stand-in for the Mapbox Android SDK's LatLngBounds and its Builder
 * (com.mapbox.mapboxsdk.geometry): the box around the positions included.
 */
package com.mapbox.mapboxsdk.geometry;

import java.util.List;

public class LatLngBounds {

    private final double mLatNorth;
    private final double mLonEast;
    private final double mLatSouth;
    private final double mLonWest;

    public LatLngBounds(double latNorth, double lonEast, double latSouth, double lonWest) {
        mLatNorth = latNorth;
        mLonEast = lonEast;
        mLatSouth = latSouth;
        mLonWest = lonWest;
    }

    public double getLatNorth() {
        return mLatNorth;
    }

    public double getLatSouth() {
        return mLatSouth;
    }

    public double getLonEast() {
        return mLonEast;
    }

    public double getLonWest() {
        return mLonWest;
    }

    public double getLatitudeSpan() {
        return Math.abs(mLatNorth - mLatSouth);
    }

    public double getLongitudeSpan() {
        return Math.abs(mLonEast - mLonWest);
    }

    public LatLng getCenter() {
        return new LatLng((mLatNorth + mLatSouth) / 2, (mLonEast + mLonWest) / 2);
    }

    public boolean contains(LatLng latLng) {
        return latLng.getLatitude() <= mLatNorth && latLng.getLatitude() >= mLatSouth
                && latLng.getLongitude() <= mLonEast && latLng.getLongitude() >= mLonWest;
    }

    public static final class Builder {

        private double mLatNorth = -90;
        private double mLonEast = -180;
        private double mLatSouth = 90;
        private double mLonWest = 180;

        public Builder include(LatLng latLng) {
            mLatNorth = Math.max(mLatNorth, latLng.getLatitude());
            mLatSouth = Math.min(mLatSouth, latLng.getLatitude());
            mLonEast = Math.max(mLonEast, latLng.getLongitude());
            mLonWest = Math.min(mLonWest, latLng.getLongitude());
            return this;
        }

        public Builder includes(List<LatLng> latLngs) {
            for (LatLng latLng : latLngs) {
                include(latLng);
            }
            return this;
        }

        /**
         * Mapbox's builder throws InvalidLatLngBoundsException for fewer than two positions. This
         * one builds from any count: one position gives a zero-size box, and none leaves north at
         * -90 below south at 90.
         */
        public LatLngBounds build() {
            return new LatLngBounds(mLatNorth, mLonEast, mLatSouth, mLonWest);
        }
    }
}
